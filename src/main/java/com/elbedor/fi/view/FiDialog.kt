/*
 * Builds and shows a custom AlertDialog whose content is laid out in code with Anko. The caller
 * sets the supertitle, image, image-frame hook, title, message and button labels and actions, then
 * calls show(). At that moment createView reads those fields once, so changes made afterwards do
 * not reach the open dialog. The stored dialog reference and isShowing are set by show() and
 * cleared by the dismiss listener, and the button click handlers close the dialog through that
 * same reference.
 */
package com.elbedor.fi.view

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FiDialog(val context: Context) {
    var isShowing: Boolean = false
        private set

    /**
     * Renaming the generated Java setter to title(...) avoids a JVM signature clash with the
     * explicit setTitle(String?) below, which takes the same argument.
     */
    @set:JvmName("title")
    var title: String? = null
    fun setTitle(title: String?) { this.title = title }
    var supertitle: String? = null
    /**
     * Same renaming as for title, so the setter does not collide with setMessage.
     */
    @set:JvmName("message")
    var message: CharSequence? = null
    fun setMessage(message: CharSequence?) { this.message = message }

    @DrawableRes
    var imageRes: Int? = null

    /**
     * Receives the image FrameLayout after the optional image is added, so the caller can add or
     * adjust views there; the frame exists even when imageRes is null.
     */
    var onInitImageFrame: ((FrameLayout) -> Unit)? = null

    /**
     * The positive button is always rendered, labelled "Ok" unless setPositiveButton changes it.
     */
    private var positiveButton = "Ok"
    private var positiveAction: (() -> Unit)? = null

    /**
     * While null, no negative button is rendered and the positive one fills the whole row.
     */
    private var negativeButton: String? = null
    private var negativeAction: (() -> Unit)? = null

    /**
     * Non-null only from show() until dismissal; the button handlers dismiss through it.
     */
    private var dialog: AlertDialog? = null

    fun setPositiveButton(title: String, action: (() -> Unit)? = null) {
        this.positiveButton = title
        this.positiveAction = action
    }

    fun setNegativeButton(title: String, action: (() -> Unit)? = null) {
        this.negativeButton = title
        this.negativeAction = action
    }

    fun show() {
        val builder = AlertDialog.Builder(context)
        builder.setView(createView())
        // The dismiss listener also runs when the dialog is cancelled, so the state resets however
        // the dialog closes.
        builder.setOnDismissListener {
            dialog = null
            isShowing = false
        }
        dialog = builder.create().apply { show() }
        isShowing = true
    }

    private fun createView() = AnkoContext.create(context).verticalLayout {
        backgroundColor = context.getColor(R.color.white)
        topPadding = dip(32)
        gravity = Gravity.CENTER_HORIZONTAL

        // Copying the mutable property into a local allows the smart cast to non-null; the same
        // pattern recurs below.
        val supertitle = supertitle
        if (supertitle != null) {
            textView {
                horizontalPadding = dip(32)
                gravity = Gravity.CENTER
                dinNarrowDemi(14f)

                text = supertitle
            }.lparams(wrapContent, wrapContent) {
                bottomMargin = dip(16)
            }
        }

        frameLayout {
            bottomPadding = dip(16)

            val imageRes = imageRes
            if (imageRes != null) {
                imageView {
                    setImageResource(imageRes)
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }

            // Inside the Anko block, this is the frame, so the dialog instance must be qualified
            // to reach its hook.
            this@FiDialog.onInitImageFrame?.invoke(this)
        }

        val title = title
        if (title != null) {
            textView {
                horizontalPadding = dip(32)
                gravity = Gravity.CENTER
                dinNarrowLight(26f)

                text = title
            }.lparams(wrapContent, wrapContent) {
                bottomMargin = dip(16)
            }
        }

        val message = message
        if (message != null) {
            textView {
                horizontalPadding = dip(32)
                gravity = Gravity.CENTER
                setLineSpacing(0f, 1.2f)
                dinNarrowLight(18f)

                text = message
            }.lparams(wrapContent, wrapContent) {
                bottomMargin = dip(16)
            }
        }

        // The 1dp top padding leaves the background's top border visible as a divider above the
        // buttons.
        linearLayout {
            backgroundResource = R.drawable.border_top_white_bg
            topPadding = dip(1)

            val negativeButton = negativeButton
            if (negativeButton != null) {
                textView {
                    gravity = Gravity.CENTER
                    // This right border separates the negative button from the positive one.
                    backgroundResource = R.drawable.border_right_white_bg
                    foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
                    dinNarrowDemi(18f, R.color.black50)

                    // The action runs before dismiss, so it executes while the dialog is still on
                    // screen.
                    setOnClickListener {
                        negativeAction?.invoke()
                        dialog?.dismiss()
                    }

                    text = negativeButton
                }.lparams(0, matchParent) {
                    weight = 1f
                }
            }

            textView {
                gravity = Gravity.CENTER
                foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
                dinNarrowDemi(18f)

                setOnClickListener {
                    positiveAction?.invoke()
                    dialog?.dismiss()
                }

                text = positiveButton
            }.lparams(0, matchParent) {
                weight = 1f
            }
        }.lparams(matchParent, dimen(R.dimen.button_height)) {
            topMargin = dip(16)
        }
    }
}
