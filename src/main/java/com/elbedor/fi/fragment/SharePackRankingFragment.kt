/*
 * Builds a shareable pack-ranking card from the pack, one featured ranking and the other rankings,
 * all read from fragment arguments. It then renders the card into bitmaps for plain sharing and
 * for Instagram. createContentView sets shareView, so it must run before any bitmap method.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import androidx.core.view.drawToBitmap
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.model.PackModel
import com.elbedor.fi.model.PetWithRankingModel
import com.elbedor.fi.view.SharePackRankingView
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SharePackRankingFragment : BaseShareContentFragment() {

    override val trackingComponent: String = "pack ranking"

    @get:Arg
    val pack: PackModel by argExtra()

    @get:Arg
    val featuredRanking: PetWithRankingModel by argExtra()

    @get:Arg
    val otherRankings: ArrayList<PetWithRankingModel> by argExtra()

    override val contentViewWidth: Int
        get() = dip(resources.configuration.screenWidthDp)
    override val contentViewHeight: Int = wrapContent

    private lateinit var shareView: SharePackRankingView

    override fun createContentView(frame: _FrameLayout) {
        shareView = SharePackRankingView(frame.context, pack, featuredRanking, otherRankings, SharePackRankingView.Style.YELLOW)
        frame.addView(shareView, FrameLayout.LayoutParams(matchParent, wrapContent))
    }

    /**
     * drawToBitmap needs the view to be laid out and throws IllegalStateException if it is not.
     */
    override suspend fun getContentImageBitmap(): Bitmap = shareView.drawToBitmap()

    /**
     * The story image holds only the background drawable, not the card content. The drawable is
     * copied through its constant state, so resizing it to the story bounds leaves the on-screen
     * view unchanged.
     */
    override suspend fun getInstagramStoryImageBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(instagramStoryWidth, instagramStoryHeight, Bitmap.Config.ARGB_8888)
        shareView.background.constantState!!.newDrawable().apply {
            setBounds(0, 0, instagramStoryWidth, instagramStoryHeight)
            draw(Canvas(bitmap))
        }
        return bitmap
    }

    /**
     * The sticker reuses the full card, the same as the content image.
     */
    override suspend fun getInstagramStickerImageBitmap(): Bitmap = shareView.drawToBitmap()
}
