/*
 * Shows a full-screen blocking page with a description, an image and one action button, where each
 * subclass supplies the text, image and click action. The companion launcher reads a per-subclass
 * timestamp from shared preferences and starts the screen only if that timestamp is more than one
 * minute old. Leaving with back writes that timestamp, so a dismissed blocker stays away for a
 * minute. Setting isLoading swaps the button for a loading view, and it works only after onCreate
 * has built the layout.
 */
package com.elbedor.fi.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.core.text.HtmlCompat

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.minutesToMs
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView

import java.util.Date

import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

abstract class PermissionBlockerActivity : BaseActivity() {
    companion object {
        val TAG = "PermissionBlockerActivity"
        /**
         * The launcher builds its key from T::class.simpleName and onBackPressed builds it from
         * javaClass.simpleName, so both give the same key for a given subclass.
         */
        const val lastDismissedKeySuffix = ".lastDismissed"

        // Starts the blocker for T unless it was dismissed within the last minute.
        inline fun <reified T : PermissionBlockerActivity> launchBlockerActivity(context: Context) {
            val lastDismissedKey = "${T::class.simpleName}$lastDismissedKeySuffix"
            // A default of 0 means a blocker that was never dismissed always passes the time
            // check.
            val lastDismissed = Utils.sharedPreferences.getLong(lastDismissedKey, 0)
            val currentTime = Date().time

            // For example, if the screen was dismissed 30 seconds ago, the difference is about
            // 30000 ms, which is not more than one minute, so nothing starts.
            if (currentTime - lastDismissed > 1.minutesToMs()) {
                FiLogger.i(TAG, "Launching blocker: ${T::class.simpleName}")

                // Only these three subclasses map to a starter, so any other T passes the check
                // but launches nothing.
                when (T::class) {
                    BluetoothBlockerActivity::class -> BluetoothBlockerActivityStarter.start(context)
                    LocationBlockerActivity::class -> LocationBlockerActivityStarter.start(context)
                    BackgroundRestrictionBlockerActivity::class -> BackgroundRestrictionBlockerActivityStarter.start(context)
                }
            }
        }
    }

    /**
     * The button is made INVISIBLE rather than GONE, so the image laid out above it keeps its
     * size. The setter reaches lateinit views, so it must not run before onCreate.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value

            if (value) {
                button.visibility = View.INVISIBLE
                loadingView.show()
            } else {
                button.visibility = View.VISIBLE
                loadingView.hide()
            }
        }

    private lateinit var button: Button
    private lateinit var loadingView: LoadingView

    /**
     * These abstract members are read once, while onCreate builds the layout.
     */
    abstract val toolbarTitle: String
    abstract val blockerDescription: String
    abstract val buttonTitle: String
    abstract val imageDrawable: Drawable

    abstract fun onActionButtonClicked()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        relativeLayout {
            backgroundColor = getColor(R.color.fiYellow)

            ankoView({ GenericToolbar(it, toolbarTitle) }, theme = 0) {
                leftImageButton.apply {
                    visibility = View.VISIBLE
                    imageResource = R.drawable.ic_back
                    setOnClickListener { onBackPressed() }
                }

                backgroundColor = getColor(R.color.fiYellow)
            }

            // The description goes through HtmlCompat in legacy mode, so subclasses can put HTML
            // markup in it.
            textView(HtmlCompat.fromHtml(blockerDescription, 0)) {
                id = R.id.description
                dinNarrowLight(20.0f)
                setLineSpacing(0.0f, 1.2f)
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent) {
                // This placement relies on the toolbar view having the id R.id.toolbar.
                below(R.id.toolbar)
                margin = dip(16)
                bottomMargin = 0
            }

            imageView(imageDrawable) {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.lparams(matchParent, matchParent) {
                margin = dip(32)
                below(R.id.description)
                above(R.id.button)
            }

            button = button(buttonTitle) {
                id = R.id.button
                useSecondaryStyle()
                setOnClickListener {
                    onActionButtonClicked()
                }
            }.lparams {
                alignParentBottom()
                height = dimen(R.dimen.button_height)
                width = matchParent
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }

            // The loading view is added after the button at the same bottom position, so it is
            // drawn over the button's area.
            loadingView = ankoView({ LoadingView(it) }, theme = 0) {
                backgroundColor = getColor(R.color.fiYellow)
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
                bottomMargin = dip(16)
            }
        }
    }

    /**
     * The toolbar's back arrow also calls this method, so both ways out record the dismissal time
     * that the launcher checks.
     */
    override fun onBackPressed() {
        Utils.sharedPreferences
                .edit()
                .putLong("${javaClass.simpleName}$lastDismissedKeySuffix", Date().time)
                .apply()

        super.onBackPressed()
    }
}
