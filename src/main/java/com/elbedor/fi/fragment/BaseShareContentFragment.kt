/*
 * A bottom sheet that shows a content preview drawn by a subclass, a list of share targets and a
 * Cancel row. onCreateView builds the layout with Anko, adds the stories row and the
 * com.facebook.katana row only when those packages are installed, and always adds a general share
 * row. Tapping a row records an analytics event and then launches a main-dispatcher coroutine that
 * awaits the subclass's suspend bitmap getters, builds an intent through ShareUtils and starts it
 * only if some activity resolves it. The job behind these coroutines is created in onCreateView
 * and cancelled in onDestroyView, so pending shares stop when the view goes away.
 */
package com.elbedor.fi.fragment

import activitystarter.ActivityStarter
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.text.toSpanned
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.ShareUtils
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._FrameLayout
import kotlin.coroutines.CoroutineContext

abstract class BaseShareContentFragment : BottomSheetDialogFragment(), CoroutineScope {
    // CoroutineScope implementation
    private lateinit var job: Job
    /**
     * Reading this before onCreateView has assigned the lateinit job throws, so launch is only
     * called from row clicks, which exist only after the view is built.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * When a subclass overrides this to false, the stories row is shown with no subtext line.
     */
    open val showInstagramStoryFeaturePrompt = true

    /**
     * Passes the screen width in dp through dip, which gives the story width used by subclasses.
     */
    val instagramStoryWidth: Int
        get() = dip(resources.configuration.screenWidthDp)

    /**
     * Gives a 9:16 portrait height, truncated by toInt; for example, a width of 1080 gives 1080 *
     * 16 / 9 = 1920.
     */
    val instagramStoryHeight: Int
        get() = (instagramStoryWidth * 16f / 9.0f).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs before anything else, so whatever it fills from the saved state is set before
        // createContentView and the size getters are read.
        ActivityStarter.fill(this, savedInstanceState)
        // A fresh job is made for each view, because onDestroyView cancels the previous one and a
        // cancelled job cannot start new children.
        job = Job()
        return AnkoContext.create(inflater.context, false).apply {
            frameLayout {
                scrollView {
                    // This lets the scroll view pass nested scroll events to the bottom sheet's
                    // drag handling.
                    isNestedScrollingEnabled = true

                    verticalLayout {
                        frameLayout {
                            // The subclass adds its own views into this frame, and the frame is
                            // sized by contentViewWidth and contentViewHeight.
                            createContentView(this)
                        }.lparams(contentViewWidth, contentViewHeight)

                        // Apps that are not installed give null entries, and filterNotNull drops
                        // them, so the order stays stories, then the second app, then the general
                        // row; with neither app installed, only the general row and Cancel remain.
                        val modelList = listOf(
                            if (Utils.isPackageInstalled("com.instagram.android")) ShareOptionModel("Share to Stories", subtext = (if (showInstagramStoryFeaturePrompt) {
                                // Builds a three-part subtext in which only the handle is bold:
                                // startIndex is taken after "Tag " (4), and the span runs from
                                // there to the length right after the handle is appended.
                                SpannableStringBuilder().apply{
                                    append("Tag ")
                                    val startIndex = length
                                    append("@example.handle")
                                    setSpan(StyleSpan(Typeface.BOLD), startIndex, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                    append(" in your post to be featured!")
                                }.toSpanned()
                            } else {
                                null
                            }), iconRes = R.drawable.ic_instagram, action = {
                                track(Segment.analytics, "social share", trackingComponent, "Instagram Story")
                                shareContentToInstagramStories()}) else null,
                            if (Utils.isPackageInstalled("com.facebook.katana")) ShareOptionModel("Share to Facebook", iconRes = R.drawable.ic_facebook, action = {
                                track(Segment.analytics, "social share", trackingComponent, "Facebook")
                                shareContent("com.facebook.katana")
                            }) else null,
                            ShareOptionModel("Share to IG Feed & more", iconRes = R.drawable.ic_more_fill, action = {
                                track(Segment.analytics, "social share", trackingComponent, "Other")
                                shareContent()})
                        ).filterNotNull()
                        verticalLayout {
                            modelList.forEach { model ->
                                linearLayout {
                                    leftPadding = context.dip(16)
                                    gravity = Gravity.CENTER_VERTICAL
                                    // The theme's selectable background is set as the foreground
                                    // so the press ripple draws over the icon and the text.
                                    foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

                                    imageView {
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                        setImageResource(model.iconRes)
                                    }.lparams(dip(32), wrapContent)

                                    verticalLayout {
                                        textView {
                                            dinNarrowLight(18f)
                                            text = model.text
                                        }
                                        // The second text line is added only when the model has a
                                        // subtext, so rows without one show a single line.
                                        model.subtext?.let {
                                            textView {
                                                dinNarrowRegular(14f)
                                                text = it
                                            }
                                        }
                                    }.lparams(wrapContent, wrapContent) {
                                        leftMargin = context.dip(16)
                                    }

                                    // Tapping a row does not dismiss the sheet; the action only
                                    // tracks the choice and starts a share coroutine.
                                    setOnClickListener { model.action() }
                                }.lparams(matchParent, dimen(R.dimen.input_height))
                            }

                            textView {
                                gravity = Gravity.CENTER
                                dinNarrowLight(18f, R.color.black50)
                                setBackgroundResource(R.drawable.border_top_white_bg)
                                foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
                                // The Cancel row is the only control here that closes the sheet.
                                setOnClickListener { dismiss() }
                                text = "Cancel"
                            }.lparams(matchParent, dimen(R.dimen.input_height))
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, matchParent)
            }
        }.view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Opening expanded with skipCollapsed set means a downward drag dismisses the sheet
        // instead of stopping at the collapsed peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.skipCollapsed = true
        return dialog
    }

    override fun onDestroyView() {
        // Cancelling here makes any share still awaiting a bitmap throw CancellationException,
        // which the share methods rethrow rather than show as a failure.
        job.cancel()
        super.onDestroyView()
    }


    /**
     * This is passed to track as the component for every share event.
     */
    abstract val trackingComponent: String

    /**
     * These are the layout sizes given to the content preview frame.
     */
    abstract val contentViewWidth: Int
    abstract val contentViewHeight: Int
    /**
     * These are called on the main dispatcher inside launch, so any heavy work has to switch
     * context inside the implementation.
     */
    abstract suspend fun getContentImageBitmap() : Bitmap
    abstract suspend fun getInstagramStoryImageBitmap() : Bitmap
    abstract suspend fun getInstagramStickerImageBitmap() : Bitmap

    /**
     * The subclass receives the empty preview frame and adds its views to it.
     */
    abstract fun createContentView(frame: _FrameLayout)

    /**
     * A null targetPackage is passed straight to ShareUtils, and it is what the general row uses;
     * the second app's row passes its package name.
     */
    private fun shareContent(targetPackage: String? = null) {
        launch {
            // The activity is captured once; if the fragment is no longer attached, the share
            // silently does nothing.
            val context = (activity ?: return@launch)
            // Any failure while building the bitmap or intent is logged and reported to the user
            // with a message.
            try {
                val bitmap  = getContentImageBitmap()
                val intent = ShareUtils.createShareIntent(context, bitmap, targetPackage)
                launchIntent(intent)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the general Exception handler below never turns a
                // cancelled share into an error toast.
                throw e
            } catch (e: Exception) {
                FiLogger.e("BaseShareContentFragment", "Sharing content failed", e)
                Toast.makeText(context, "Unable to share", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun shareContentToInstagramStories() {
        launch {
            val context = (activity ?: return@launch)
            try {
                // The two bitmaps are awaited one after another, background first, and both must
                // succeed before any intent is built.
                val backgroundImage = getInstagramStoryImageBitmap()
                val stickerImage = getInstagramStickerImageBitmap()
                val intent = ShareUtils.createInstagramStoryShareIntent(context, backgroundImage, stickerImage)
                launchIntent(intent)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                FiLogger.e("BaseShareContentFragment", "Sharing to stories failed", e)
                Toast.makeText(context, "Unable to share", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun launchIntent(intent: Intent) {
        val context = activity ?: return
        // The intent is checked against the application's package manager first, so an unhandled
        // intent shows a toast instead of startActivity failing.
        if (intent.resolveActivity(FiApplication.instance.packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(context, "Unable to find app that can handle this action", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * This holds one share row: the title, an optional second line, the icon resource, and the
     * click action that the row's listener calls.
     */
    private data class ShareOptionModel(
        val text: CharSequence,
        val subtext: CharSequence? = null,
        val iconRes: Int,
        val action: () -> Unit
    )
}
