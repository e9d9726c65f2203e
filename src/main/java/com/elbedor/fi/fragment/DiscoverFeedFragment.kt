/*
 * Shows a swipe-to-refresh list of pet photos and articles, with a looping loader shown until the
 * first list arrives. The view model's pager supplies the items, and each emission observed in
 * onViewCreated hides the loader, stops the refresh spinner and hands the list to the adapter.
 * Item taps come back through the listener, which records analytics and then opens a pet deeplink,
 * an article web view, a share sheet or the comments screen, or asks the view model to like the
 * item. PhotoModel and ArticleModel turn the two GraphQL fragment types into the item view's
 * model. createView must run before onViewCreated, since it assigns the lateinit views the
 * observer uses.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.elbedor.fi.R
import com.elbedor.fi.activity.CommentActivityStarter
import com.elbedor.fi.activity.WebViewActivityStarter
import com.elbedor.fi.graphql.fragment.ArticleDetails
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.tracking.AnalyticsEvent
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.ShareUtils
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.DiscoverFeedPhotoItemView
import com.elbedor.fi.viewmodel.DiscoverFeedViewModel
import com.segment.analytics.Properties
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.ocpsoft.prettytime.PrettyTime

@MakeActivityStarter
class DiscoverFeedFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the pager and its list survive view recreation as long as the
     * fragment does.
     */
    val viewModel: DiscoverFeedViewModel by viewModels()
    /**
     * Each callback branches on the model subtype; subtypes other than the ones a callback checks
     * are ignored.
     */
    var listener: DiscoverFeedPhotoItemView.Listener =
        object : DiscoverFeedPhotoItemView.Listener() {
            override fun onDFPIAvatarTapped(model: DiscoverFeedPhotoItemView.Model) {
                if (model is PhotoModel) {
                    // Photos are identified by their external link when present, otherwise by
                    // their id.
                    track(
                        SocialEvent.ProfileTapped,
                        model.photo.externalLink ?: model.photo.id
                    )
                    // Taps on photos with no pet are still tracked but go nowhere.
                    val petId = model.photo.pet?.id ?: return
                    Utils.deeplinkToPet(requireContext(), petId)
                } else if (model is ArticleModel) {
                    track(
                        SocialEvent.ArticleTapped,
                        model.article.title
                    )
                    handleArticleUrl(model)
                }
            }

            override fun onDFPIContentTapped(model: DiscoverFeedPhotoItemView.Model) {
                if (model is PhotoModel) {
                    track(
                        SocialEvent.PhotoTapped,
                        model.photo.externalLink ?: model.photo.id
                    )
                    val petId = model.photo.pet?.id ?: return
                    // Unlike the avatar tap, this also passes the photo id along with the pet id.
                    Utils.deeplinkToPet(requireContext(), petId, model.photo.id)
                } else if (model is ArticleModel) {
                    track(
                        SocialEvent.ArticleTapped,
                        model.article.title
                    )
                    handleArticleUrl(model)
                }
            }

            override fun onDFPILikeStatusChanged(model: DiscoverFeedPhotoItemView.Model) {
                // Liking runs in a coroutine; with no else branch, other model types do nothing.
                when (model) {
                    is PhotoModel -> launch { viewModel.likePet(model) }
                    is ArticleModel -> launch { viewModel.likeArticle(model) }
                }
            }

            override fun onDFPIShareTapped(model: DiscoverFeedPhotoItemView.Model) {
                // Only articles can be shared; share taps on photos are ignored.
                if (model is ArticleModel) {
                    track(
                        SocialEvent.ShareTapped,
                        model.article.title
                    )
                    // trimMargin strips the indentation up to the bar, giving two lines: the
                    // heading, then the article URL with the tracking query appended.
                    val text = """Check out this article from Fi!
                   |${model.article.url}?utm_source=offleash&utm_medium=app""".trimMargin()
                    startActivity(ShareUtils.createShareIntent(text))
                }
            }

            // Same as the comment icon tap except for the third argument, which is true here and
            // false there.
            override fun onDFPICommentCtaTapped(model: DiscoverFeedPhotoItemView.Model) {
                if (model is PhotoModel) {
                    Segment.analytics.track("Social > Comments Page", "Discover")
                    CommentActivityStarter.start(requireContext(), model.photo.id, true, null)
                }
            }

            override fun onDFPICommentIconTapped(model: DiscoverFeedPhotoItemView.Model) {
                if (model is PhotoModel) {
                    Segment.analytics.track("Social > Comments Page", "Discover")
                    CommentActivityStarter.start(requireContext(), model.photo.id, false, null)
                }
            }
        }

    /**
     * Public and mutable, so code outside this class can read and change the stored positions.
     */
    val expandedItemPositions: MutableList<Int> = mutableListOf()
    /**
     * Created with the fragment rather than the view, so it outlives each view; see onDestroyView.
     */
    private val feedAdapter = DiscoverFeedAdapter(this)

    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingDiscoverView: LottieAnimationView
    private lateinit var refreshLayout: SwipeRefreshLayout

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        frameLayout {
            fitsSystemWindows = true

            // A pull calls refresh on the pager; the spinner is only turned off when the next list
            // is observed.
            refreshLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                setOnRefreshListener { viewModel.pager.refresh() }
                recyclerView = ankoView({ RecyclerView(it) }, theme = 0) {
                    backgroundColorResource = R.color.light_gray
                    isVerticalScrollBarEnabled = false
                    overScrollMode = View.OVER_SCROLL_NEVER
                    adapter = feedAdapter
                    clipToPadding = false
                    // With no item animator, list updates are applied without change animations.
                    itemAnimator = null
                    layoutManager = LinearLayoutManager(context)
                    // The cast holds because the layout manager is assigned a LinearLayoutManager
                    // on the line above.
                    addOnScrollListener(DiscoverFeedScrollListener(layoutManager as LinearLayoutManager, this@DiscoverFeedFragment))
                }.lparams(width = matchParent, height = matchParent)
            }.lparams(width = matchParent, height = matchParent)
            // Added after the refresh layout in the frame, so it draws on top of the list until
            // hidden.
            loadingDiscoverView = ankoView({ LottieAnimationView(it) }, theme = 0) {
                setAnimation(R.raw.anim_running_dog_loader)
                // 42dp converted to pixels for this screen's density.
                val extraPadding = dip(42)
                setPadding(
                    extraPadding, extraPadding,
                    extraPadding, extraPadding
                )
                // Loops until the observer cancels it.
                repeatCount = LottieDrawable.INFINITE
                enableMergePathsForKitKatAndAbove(true)
                playAnimation()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so
        // the lateinit views are never touched after that.
        viewModel.pager.list.observe(viewLifecycleOwner) { feed ->
            loadingDiscoverView.cancelAnimation()
            loadingDiscoverView.visibility = View.GONE
            refreshLayout.isRefreshing = false
            feedAdapter.submitList(feed)
        }
    }

    override fun onDestroyView() {
        // Detach the retained adapter so it does not hold on to the destroyed list view.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    enum class ItemType {
        DISCOVER_FEED_ARTICLE,
        DISCOVER_FEED_PHOTO
    }

    /**
     * All fields are computed once, when the model is built from the photo. The avatar prefers the
     * external user's picture over the stranger's; the title prefers the pet name, then the
     * stranger's name, then the external user's.
     */
    data class PhotoModel(val photo: PhotoDetails) : DiscoverFeedPhotoItemView.Model() {
        var petId: String? = photo.pet?.id
        override var id: String = photo.id
        override var avatarUri: String? = photo.poster.asExternalUser?.profilePicture?.fullSize
            ?: photo.poster.asStrangerUser?.profilePicture?.fullSize
        override var title: CharSequence? =
            photo.pet?.name ?: photo.poster.asStrangerUser?.name ?: photo.poster.asExternalUser?.name
        /**
         * Photos have no separate title line.
         */
        override var photoTitle: CharSequence? = null
        /**
         * For an external poster, the time reads as a bold "#FiDogs " prefix followed by the
         * relative time, e.g. "#FiDogs 3 hours ago"; for others it is only the relative time.
         */
        override var time: CharSequence? = photo.poster.asExternalUser?.let {
            SpannedString(SpannableStringBuilder().apply {
                val submittedByStyle = StyleSpan(Typeface.BOLD)
                // The builder is empty here, so the bold span runs from 0 to the end of the
                // prefix, including its trailing space.
                val spanStart = length
                append("#FiDogs ")
                setSpan(submittedByStyle, spanStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                append(PrettyTime().format(photo.date))
            })
        } ?: PrettyTime().format(photo.date)
        override var isLiked: Boolean = photo.liked
        override var likeCount: Int = photo.likeCount
        override var photoUri: String? = photo.image.nearestResized
        override var photoCaption: CharSequence? = photo.caption
        override var location: CharSequence? = photo.pet?.homeCityState
        override var commentCount: Int = photo.comments.totalCount
    }

    /**
     * Articles have no avatar, and the header is always a bold "Fi News". The article title goes
     * in photoTitle and the excerpt in photoCaption; location and comment count are not set here.
     */
    data class ArticleModel(val article: ArticleDetails) : DiscoverFeedPhotoItemView.Model() {
        override var avatarUri: String? = null
        override var id: String = article.id
        override var title: CharSequence? = SpannedString(SpannableStringBuilder().apply {
            val submittedByStyle = StyleSpan(Typeface.BOLD)
            val spanStart = length
            append("Fi News")
            setSpan(submittedByStyle, spanStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        })
        override var photoTitle: CharSequence? = article.title
        override var time: CharSequence? = PrettyTime().format(article.publishedAt)
        override var isLiked: Boolean = article.liked
        override var likeCount: Int = article.likeCount
        override var photoUri: String? = article.featureImageUrl
        override var photoCaption: CharSequence? = article.excerpt
    }

    private fun handleArticleUrl(model: ArticleModel) {
        // Opens the article URL in a web view, tagged with the "discover_feed" source.
        WebViewActivityStarter.start(context, model.article.title, model.article.url, "discover_feed")
    }

    companion object {
        val TAG = "DiscoverFeedFragment"
    }

    /**
     * Sends the event under the Discover component, with the given name as the single "name"
     * property.
     */
    private fun track(event: AnalyticsEvent, name: String) {
        Segment.analytics.track(
            event = event, component = SocialComponent.Discover,
            properties = Properties().apply {
                putValue("name", name)
            }
        )
    }
}
