/*
 * Builds the inbox screen as an Anko layout: a title above a frame that stacks a pull-to-refresh
 * feed list, a loading view, an empty-state panel and a blocker panel for users who opted out of
 * social features. The list is fed by the view model's inboxFeedPager, whose live list hides the
 * loading view, stops the refresh spinner, switches the empty state and hands rows to the adapter.
 * Scrolling writes the last visible position back to the pager, and a swipe marks rows read,
 * refreshes the pager and reports the time to the listener. onViewCreated attaches the observers
 * only when the inbox feature flag is on, after createView has assigned the lateinit views.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieDrawable
import com.elbedor.fi.R
import com.elbedor.fi.adapter.InboxFeedAdapter
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.lottieAnimationView
import com.elbedor.fi.extensions.recyclerView
import com.elbedor.fi.extensions.swipeRefreshLayout
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.blockerView
import com.elbedor.fi.view.loadingView
import com.elbedor.fi.viewmodel.InboxViewModel
import java.util.Date
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class InboxFragment: BaseFragment() {

    /**
     * Callbacks for the host; because listener is nullable, both calls are skipped while it is
     * unset.
     */
    interface Listener {
        fun onInboxOpenDiscoverTabTapped()
        fun onInboxSwipeRefresh(date: Date)
    }

    var listener: Listener? = null
    val inboxViewModel by viewModels<InboxViewModel>()
    /**
     * Created with the fragment instance rather than the view, so the same adapter is reattached
     * if the view is rebuilt.
     */
    private val feedAdapter = InboxFeedAdapter()

    /**
     * These are assigned inside createView, and reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: LoadingView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyFeedView: ViewGroup
    private lateinit var socialOptedOutLayout: ViewGroup

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.verticalLayout {
        textView {
            text = "INBOX"
            gravity = Gravity.CENTER
            dinNarrowDemi(22f)
        }.lparams(matchParent, dimen(R.dimen.button_height))
        frameLayout {
            swipeRefreshLayout = swipeRefreshLayout {
                // Rows are marked read before the pager reloads, then the listener gets the
                // current time; the spinner keeps turning until the pager's list next emits.
                setOnRefreshListener {
                    feedAdapter.markAllRead()
                    inboxViewModel.inboxFeedPager.refresh()
                    listener?.onInboxSwipeRefresh(Date())
                }
                recyclerView = recyclerView {
                    backgroundColorResource = R.color.white
                    isVerticalScrollBarEnabled = true
                    overScrollMode = View.OVER_SCROLL_NEVER
                    adapter = feedAdapter
                    clipToPadding = false
                    // With no item animator, list changes apply without row animations.
                    itemAnimator = null

                    // A span count of 1 lays the grid out as a single column.
                    val gridLayoutManager = GridLayoutManager(requireContext(), 1)
                    layoutManager = gridLayoutManager

                    addOnScrollListener(object: RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            // Runs on every scroll; NO_POSITION comes back when nothing is laid
                            // out, and skipping it keeps the last stored position.
                            val position = gridLayoutManager.findLastVisibleItemPosition()
                            if(position != RecyclerView.NO_POSITION) {
                                inboxViewModel.inboxFeedPager.positionOnView = position
                            }
                        }
                    })
                }
            }.lparams(matchParent, matchParent)
            // FrameLayout children draw in declaration order, so the blocker covers the empty
            // state, which covers the loading view and the list.
            loadingView = loadingView {}
            emptyFeedView = verticalLayout {
                gravity = Gravity.CENTER
                backgroundColorResource = R.color.white
                lottieAnimationView(R.raw.anim_empty_inbox) {
                    horizontalPadding = dip(36)
                    bottomPadding = dip(24)
                    enableMergePathsForKitKatAndAbove(true)
                    playAnimation()
                    // The animation loops for as long as the view exists.
                    repeatCount = LottieDrawable.INFINITE
                }.lparams(matchParent, wrapContent)
                textView {
                    horizontalPadding = dip(32)
                    dinNarrowRegular(22f)
                    gravity = Gravity.CENTER_HORIZONTAL
                    text = "You have not received any notifications yet."
                }.lparams(matchParent, wrapContent)
                textView {
                    horizontalPadding = dip(32)
                    dinNarrowLight(20f)
                    gravity = Gravity.CENTER_HORIZONTAL
                    text = "Go follow dogs to receive their latest updates!"
                }.lparams(matchParent, wrapContent)
                button {
                    useSmallSecondaryStyle()
                    isAllCaps = false
                    setOnClickListener { listener?.onInboxOpenDiscoverTabTapped() }
                    text = "DISCOVER Fi DOGS"
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(32)
                }
            }.lparams(matchParent, matchParent)
            socialOptedOutLayout = blockerView {
                textView.text = "You won't receive notifications from Fi News and other dogs in the Fi network because you've disabled these settings."
                button.text = "Enable Inbox"
                // The blocker's visibility is not changed here; it follows
                // appState.isSociallyOptedOut once that value updates.
                button.setOnClickListener { inboxViewModel.enableSocialFeatures() }
            }.lparams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is read once per view creation; when it is off, nothing is observed and the
        // list is never filled.
        val isEnabled = FeatureFlagManager.getInstance().notificationInboxEnabled
        if (isEnabled) {
            loadingView.show()
            // Kept hidden until the first emission decides whether the feed is empty.
            emptyFeedView.visibility = View.GONE
            inboxViewModel.inboxFeedPager.list.observe(viewLifecycleOwner) { feeds ->
                loadingView.hide()
                swipeRefreshLayout.isRefreshing = false
                // Shown only when no rows arrived and the pager has no further page; an empty list
                // with hasNextPage true stays hidden because more rows may still load.
                emptyFeedView.visibility =
                    if (feeds.isEmpty() && !inboxViewModel.inboxFeedPager.hasNextPage) View.VISIBLE else View.GONE
                feedAdapter.submitList(feeds)
            }
            // True shows the blocker over the whole frame, false removes it from layout.
            appState.isSociallyOptedOut.observe(viewLifecycleOwner) {
                socialOptedOutLayout.visibility = if (it) View.VISIBLE else View.GONE
            }
        }
    }
}
