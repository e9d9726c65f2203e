/*
 * Builds a shareable sleep summary card for the app's current pet and the rest group passed as an
 * argument, then renders it into bitmaps for sharing and for Instagram. The pet is not an
 * argument: it is read from the Koin-injected AppState when the content view is created.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import androidx.core.view.drawToBitmap
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.model.RestSummaryGroup
import com.elbedor.fi.view.ShareSleepView
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShareSleepFragment : BaseShareContentFragment(), KoinComponent {

    override val trackingComponent: String = "sleep"

    @get:Arg
    val rest: RestSummaryGroup by argExtra()

    override val contentViewWidth: Int
        get() = dip(resources.configuration.screenWidthDp)
    override val contentViewHeight: Int = wrapContent

    private lateinit var shareView: ShareSleepView

    /**
     * Koin resolves this lazily on first access, which happens in createContentView.
     */
    private val appState: AppState by inject()

    override fun createContentView(frame: _FrameLayout) {
        // A current pet is required here: !! throws NullPointerException when currentPet holds
        // null.
        shareView = ShareSleepView(frame.context, appState.currentPet.value!!, rest, ShareSleepView.Style.PURPLE)
        frame.addView(shareView, FrameLayout.LayoutParams(matchParent, wrapContent))
    }

    override suspend fun getContentImageBitmap(): Bitmap = shareView.drawToBitmap()

    /**
     * Copies the background through its constant state so that setting the story bounds does not
     * resize the view's own drawable. Only the background is drawn into the bitmap.
     */
    override suspend fun getInstagramStoryImageBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(instagramStoryWidth, instagramStoryHeight, Bitmap.Config.ARGB_8888)
        shareView.background.constantState!!.newDrawable().apply {
            setBounds(0, 0, instagramStoryWidth, instagramStoryHeight)
            draw(Canvas(bitmap))
        }
        return bitmap
    }

    override suspend fun getInstagramStickerImageBitmap(): Bitmap = shareView.drawToBitmap()
}
