/*
 * Shows a pack leaderboard as a two-page ViewPager: one page lists the top rankings and the other
 * lists rankings around the current pet. Each page is a RecyclerView fed by a pager object from
 * PackRankingsViewModel, and each scroll tells that pager which positions are on screen. LiveData
 * from PackViewModel decides whether the second page exists, whether the pointer button shows and
 * whether a subscription blocker covers the screen. It also supplies the pack used for sharing.
 * createView must assign the lateinit views before the observers registered in onViewCreated can
 * touch them.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elbedor.fi.R
import com.elbedor.fi.activity.PlanActivationActivityStarter
import com.elbedor.fi.adapter.DiffableAdapter
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.elbedor.fi.model.PetWithRankingModel
import com.elbedor.fi.pager.PackRankingsPager
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.LeaderboardItemView
import com.elbedor.fi.viewmodel.PackRankingsViewModel
import com.elbedor.fi.viewmodel.PackRankingsViewModelFactory
import com.elbedor.fi.viewmodel.PackViewModel
import com.elbedor.fi.viewmodel.PackViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class PackRankingsBoardFragment : BaseFragment() {

    /**
     * The ordinal doubles as the pager page index: currentMode maps currentItem back through
     * values(), and MY_RANK.ordinal is set as currentItem. The page lists built in onViewCreated
     * must therefore keep TOP first.
     */
    enum class RankMode {
        TOP,
        MY_RANK
    }

    /**
     * Both view model factories read these arguments, so they must be present before either view
     * model is first accessed.
     */
    @Arg
    var packId: String by argExtra()

    @Arg
    var ageFilter: PackAgeFilter by argExtra()

    /**
     * Lazy, so currentPet and the arguments are read only on the first access of the view model,
     * not at construction.
     */
    private val packViewModelFactory by lazy { PackViewModelFactory(currentPet.id, packId, ageFilter) }
    private val packViewModel: PackViewModel by viewModels { packViewModelFactory }

    private val rankingsViewModelFactory by lazy { PackRankingsViewModelFactory(currentPet.id, packId, ageFilter) }
    private val rankingsViewModel: PackRankingsViewModel by viewModels { rankingsViewModelFactory }

    /**
     * Two separate adapter instances from the same factory, so each page keeps its own list.
     */
    private val topRankingsAdapter by lazy { createRankingsAdapter() }
    private val adjacentRankingsAdapter by lazy { createRankingsAdapter() }

    private lateinit var rankModePager: ViewPager
    private lateinit var pointerButton: ImageButton
    private lateinit var shareButton: View
    private lateinit var subscriptionBlockerView: BlockerView

    /**
     * The current pet's step count, taken from the first adjacent list that contains it. Zero
     * means unknown, and rows then show no step difference.
     */
    private var currentPetSteps: Int = 0

    /**
     * Returns null for index -1 and otherwise indexes RankMode by position, e.g. 1 -> MY_RANK. A
     * one-page adapter only yields 0 -> TOP.
     */
    private val currentMode: RankMode?
        get() {
            val modeInt = rankModePager.currentItem
            return if (modeInt == -1) null else RankMode.values()[modeInt]
        }

    private fun createRankModePagerAdapter(modes: List<RankMode>): PagerAdapter {
        return object : PagerAdapter() {

            override fun isViewFromObject(view: View, obj: Any): Boolean = (view == obj)

            /**
             * The RecyclerView itself is returned as the page key, which is why isViewFromObject
             * can compare the view with the key directly.
             */
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val recyclerView = when (modes[position]) {
                    RankMode.TOP -> topRankingsRecyclerView
                    RankMode.MY_RANK -> adjacentRankingsRecyclerView
                }
                container.addView(recyclerView)
                return recyclerView
            }

            /**
             * The RecyclerViews are held for the fragment's lifetime, so they must be detached
             * here. A view that still has a parent cannot be added to another container.
             */
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            /**
             * Page count comes from the modes list: 1 for a non-ranked pet, 2 for a ranked one.
             */
            override fun getCount(): Int = modes.size

        }
    }

    private fun createRankingsAdapter() = object : DiffableAdapter<PetWithRankingModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LeaderboardItemView(parent.context, true)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val rankItem = getItem(position)
            // Null for the current pet's own row or when its steps are unknown. Otherwise the
            // row's steps minus the current pet's, e.g. 12000 - 10000 = 2000, where positive means
            // that pet is ahead.
            val stepDiff = if (rankItem.pet.id == currentPet.id || currentPetSteps <= 0) null else rankItem.rank.stepCount - currentPetSteps
            (holder.itemView as LeaderboardItemView).bind(rankItem, stepDiff)
            // Set on every bind because holders are recycled. Without it, a reused row could keep
            // the yellow highlight of the current pet.
            holder.itemView.backgroundColorResource = if (currentPet.id == rankItem.pet.id) R.color.fiYellow else R.color.clear
            holder.itemView.setOnClickListener { Utils.deeplinkToPet(holder.itemView.context, rankItem.pet.id) }
        }
    }

    /**
     * Builds a vertical list with dividers. On every scroll it reports the visible range to the
     * pager, e.g. first 3 and last 7 give [3, 4, 5, 6, 7].
     */
    private fun createRankingsRecyclerView(adapter: RecyclerView.Adapter<*>, pager: PackRankingsPager): RecyclerView {
        return RecyclerView(requireContext()).apply {
            this.adapter = adapter
            clipToPadding = false
            val linearLayoutManager = LinearLayoutManager(context).also { layoutManager = it }
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val start = linearLayoutManager.findFirstVisibleItemPosition()
                    val end = linearLayoutManager.findLastVisibleItemPosition()
                    // When nothing is visible, both finders return RecyclerView.NO_POSITION (-1),
                    // so the list becomes [-1].
                    pager.positionsOnView = (start..end).toList()
                }
            })
        }
    }

    /**
     * Created once per fragment instance on first use, so the same view objects are re-added to
     * each new pager after the view is recreated.
     */
    private val topRankingsRecyclerView by lazy { createRankingsRecyclerView(topRankingsAdapter, rankingsViewModel.topRankingsPager) }
    private val adjacentRankingsRecyclerView by lazy { createRankingsRecyclerView(adjacentRankingsAdapter, rankingsViewModel.adjacentRankingsPager) }

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        frameLayout {
            backgroundColorResource = R.color.white

            rankModePager = ankoView({ ViewPager(it) }, theme = 0) {
                overScrollMode = View.OVER_SCROLL_NEVER
                addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        // Every page switch resets that page's scroll position and turns the
                        // pointer to match the new mode.
                        resetScrollPosition()
                        updatePointerButton()
                    }
                })
                // Each transform call sets the page's alpha to 0 and starts a 400 ms fade back to
                // 1.
                setPageTransformer(false) { page, _ ->
                    page.alpha = 0f
                    page.visibility = View.VISIBLE
                    page.animate().alpha(1f).setDuration(400)
                }
            }.lparams(matchParent, matchParent)

            // Starts INVISIBLE; setupShare treats VISIBLE as its "already set up" flag.
            shareButton = linearLayout {
                visibility = View.INVISIBLE
                elevation = dip(6).toFloat()
                gravity = Gravity.CENTER
                leftPadding = dip(18)
                rightPadding = dip(12)
                // A corner radius of half the button height, which is fab_button_size, gives
                // rounded ends.
                background = rippleDrawable(fillColor = context.getColor(R.color.fiYellow), cornerRadius = dimen(R.dimen.fab_button_size) / 2)
                textView {
                    text = "SHARE"
                    gravity = Gravity.CENTER
                    dinNarrowDemi(12f)
                    rightPadding = dip(8)
                }.lparams(wrapContent, wrapContent)
                imageView(R.drawable.ic_send)
                    .lparams(dip(18), dip(18))
            }.lparams {
                width = wrapContent
                height = dimen(R.dimen.fab_button_size)
                margin = dip(16)
                gravity = Gravity.END or Gravity.BOTTOM
            }

            frameLayout {
                visibility = View.GONE
                elevation = dip(6).toFloat()

                background = ovalDrawable(context.getColor(R.color.fiYellow))

                // Shown only for ranked members, which is also when the pager gets its second page
                // to toggle to.
                packViewModel.actingPetIsRankedMember.observe(viewLifecycleOwner) {
                    visibility = if (it) View.VISIBLE else View.GONE
                }

                pointerButton = imageButton {
                    padding = dip(12)
                    background = null
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setOnClickListener {
                        val numPages = 2 // the number of values in RankMode
                        // Toggles between pages 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
                        rankModePager.currentItem = (rankModePager.currentItem + 1) % numPages
                    }
                    imageResource = R.drawable.ic_triangle
                }.lparams(matchParent, matchParent)
            }.lparams {
                width = dimen(R.dimen.fab_button_size)
                height = dimen(R.dimen.fab_button_size)
                margin = dip(16)
                gravity = Gravity.BOTTOM
            }

            // Covers the whole screen when there is no subscription. isClickable makes it consume
            // touches, so the pager and buttons beneath stay unusable.
            subscriptionBlockerView = ankoView({ BlockerView(it) }, theme = 0) {
                visibility = View.GONE
                z = 99f // just make it ridiculously high and call it a day
                isClickable = true

                packViewModel.hasSubscription.observe(viewLifecycleOwner) {
                    visibility = if (it) View.GONE else View.VISIBLE
                }

                verticalPadding = dip(64)
                textView.text = "Rankings allow you to compare your activity to other dogs on the Fi\u00A0network! Subscribe to a GPS\u00A0plan to make Rankings visible."

                button.text = "Make Visible"
                // Requires the current pet to have a device; the !! throws otherwise.
                button.setOnClickListener { PlanActivationActivityStarter.start(context, currentPet.device!!.moduleId) }
            }.lparams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // check if current pet is/becomes a member
        Transformations.distinctUntilChanged(packViewModel.actingPetIsMember).observe(viewLifecycleOwner) { packMembership ->
            // peek at the current list value
            when {
                // distinctUntilChanged means only a change to true resubmits. That catches up on
                // top-list updates the list observer skipped while the pet was not a member.
                packMembership -> topRankingsAdapter.submitList(rankingsViewModel.topRankingsPager.list.value ?: emptyList())
            }
        }

        // top rankings are submitted while the acting pet is a member or nothing is shown yet
        rankingsViewModel.topRankingsPager.list.observe(viewLifecycleOwner) { topRankings ->
            when {
                // For a non-member, only the first list reaches an empty adapter. Later lists are
                // ignored until membership turns true.
                packViewModel.actingPetIsMember.value == true -> topRankingsAdapter.submitList(topRankings)
                topRankingsAdapter.itemCount == 0 -> topRankingsAdapter.submitList(topRankings)
            }
        }

        // adjacent rankings around the current pet
        rankingsViewModel.adjacentRankingsPager.list.observe(viewLifecycleOwner) { adjacentRankings ->
            val isFirstList = adjacentRankingsAdapter.itemCount == 0
            // Only the first non-empty list triggers the automatic scroll, so later updates keep
            // the user's position.
            val needsFirstScroll = isFirstList && adjacentRankings.isNotEmpty()

            val currentPetIndex = adjacentRankings.indexOfFirst { it.pet.id == currentPet.id }
            if (isFirstList && currentPetIndex != -1) {
                // Steps are captured only from the first list, so later lists do not change the
                // step differences shown.
                currentPetSteps = adjacentRankings[currentPetIndex].rank.stepCount
            }

            // The callback runs after the new list is committed, so setupShare reads the updated
            // adapter list.
            adjacentRankingsAdapter.submitList(adjacentRankings) {
                if (isFirstList) {
                    setupShare()
                }

                // Scrolls so one row above the current pet shows, e.g. index 5 -> position 4.
                // Indexes 0 and 1 skip the scroll because the list already starts at the top.
                if (needsFirstScroll && currentPetIndex - 1 > 0) {
                    adjacentRankingsRecyclerView.scrollToPosition(currentPetIndex - 1)
                }
            }
        }

        // listen for ranking information for the current pet
        packViewModel.actingPetIsRankedMember.observe(viewLifecycleOwner) { isRankedMember ->
            if (rankModePager.adapter == null) {
                // the my rank page is only added for ranked members
                val rankModes = when {
                    // The adapter is built only on the first value. Later changes to ranked status
                    // neither add nor remove the my-rank page.
                    isRankedMember -> listOf(RankMode.TOP, RankMode.MY_RANK)
                    else -> listOf(RankMode.TOP)
                }
                rankModePager.adapter = createRankModePagerAdapter(rankModes)
                if (isRankedMember) {
                    // Opening the my-rank page here also fires onPageSelected, which scrolls to
                    // the pet and sets the pointer.
                    rankModePager.currentItem = RankMode.MY_RANK.ordinal
                }
            }
        }

        // Tried from here as well because the pack may arrive before or after the adjacent list.
        packViewModel.pack.observe(viewLifecycleOwner) {
            setupShare()
        }
    }

    override fun onDestroyView() {
        // Clearing the adapter removes the shared RecyclerViews from this pager so a new view can add them.
        rankModePager.adapter = null
        super.onDestroyView()
    }

    /**
     * Shows the share button only when the pack is loaded, the current pet is in the adjacent list
     * and at least three rankings follow it.
     */
    private fun setupShare() {
        // a visible share button has already been set up
        if (shareButton.visibility == View.VISIBLE) {
            return
        }

        val pack = packViewModel.pack.value ?: return
        val adjacentRankings = adjacentRankingsAdapter.list
        val currentPetIndex = adjacentRankings.indexOfFirst { it.pet.id == currentPet.id }
        if (currentPetIndex == -1) {
            return
        }

        // E.g. current pet at 4 gives start 5 and end 7. The list needs at least 8 entries, and
        // subList(5, 8) yields the three pets ranked right after it.
        val startIndex = currentPetIndex + 1
        val endIndex = startIndex + 2
        if (endIndex >= adjacentRankings.size) {
            return
        }

        val otherRankings = adjacentRankings.subList(startIndex, endIndex + 1)
        shareButton.visibility = View.VISIBLE
        // The listener captures the pack and list as they were at setup; later updates are not
        // reflected in what gets shared.
        shareButton.setOnClickListener {
            SharePackRankingFragmentStarter.newInstance(
                pack,
                adjacentRankings[currentPetIndex],
                ArrayList(otherRankings)
            ).show(childFragmentManager, null)
        }
    }

    private fun updatePointerButton() {
        // TOP animates 0 -> 180 degrees and MY_RANK 180 -> 0. Returns early with no mode.
        val (start, end) = when (currentMode ?: return) {
            RankMode.TOP -> Pair(0f, 180f)
            RankMode.MY_RANK -> Pair(180f, 0f)
        }
        // Skips the animation when already at the target. This keeps the pointer, which starts at
        // rotation 0, from spinning when the first selection is MY_RANK.
        if (pointerButton.rotation == end) {
            return
        }

        val animator = ValueAnimator.ofFloat(start, end).apply {
            duration = 200
            addUpdateListener { valueAnimator ->
                pointerButton.rotation = valueAnimator.animatedValue as Float
            }
        }
        animator.start()
    }

    private fun resetScrollPosition() {
        // TOP jumps straight to the first row. MY_RANK aims one row above the current pet, and a
        // missing pet (-1) gives -2, so no scroll happens.
        when (currentMode ?: return) {
            RankMode.TOP -> {
                topRankingsRecyclerView.scrollToPosition(0)
            }
            RankMode.MY_RANK -> {
                val currentPetIndex = adjacentRankingsAdapter.list.indexOfFirst { it.pet.id == currentPet.id }
                // pad the indexing by 1 spot
                val targetIndex = currentPetIndex - 1
                if (targetIndex > 0) {
                    // The scroll is posted, so it runs in a later main-thread message rather than
                    // during the page change itself.
                    adjacentRankingsRecyclerView.post {
                        adjacentRankingsRecyclerView.scrollToPosition(targetIndex)
                    }
                }
            }
        }
    }

}
