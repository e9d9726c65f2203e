/*
 * Builds and drives a pet feed screen: a scrolling list whose first rows show each pet's live
 * state, followed by paged server feed items, with a header of banners and a floating light and
 * camera control. Server pages load through fetchMoreFeedItems, which appends converted items to
 * feedItems and tells the adapter the exact inserted range; refreshFeed cancels any running load
 * and clears the paging state before starting again. Pet state and operation-parameter observers
 * push updates onto the main thread, and the collar light state is applied only through setLightOn
 * from those callbacks. Two five-second polling loops keep the BLE connection list and the
 * poor-signal banner current.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.PetActivityDetailsActivityStarter
import com.elbedor.fi.activity.PlanActivationActivityStarter
import com.elbedor.fi.activity.SocialPostActivityStarter
import com.elbedor.fi.activity.WebViewActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.ble.LedCoordinator
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.getColor
import com.elbedor.fi.extensions.oneWeekAgo
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.toCharSequence
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowExtraBold
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.graphql.AddPetPhotoMutation
import com.elbedor.fi.graphql.FiFeedQuery
import com.elbedor.fi.graphql.GetSeries2UpgradeEligibilityQuery
import com.elbedor.fi.graphql.NotificationFeedUnreadCountQuery
import com.elbedor.fi.graphql.SetDeviceLedMutation
import com.elbedor.fi.graphql.SetStrangerWalkClappedMutation
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import com.elbedor.fi.graphql.type.OperationParamsMode
import com.elbedor.fi.graphql.type.PagingDirection
import com.elbedor.fi.graphql.type.PagingInstruction
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.OperationParamsManager
import com.elbedor.fi.manager.PetStateManager
import com.elbedor.fi.model.ColorModel
import com.elbedor.fi.model.OperationParamsModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PetStateModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.ActivityFeedItemView
import com.elbedor.fi.view.BadgedIconView
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.ClappableWalkFeedItemView
import com.elbedor.fi.view.FeedItemView
import com.elbedor.fi.view.LedColorSelectorView
import com.elbedor.fi.view.NotificationFeedItemView
import com.elbedor.fi.view.OngoingActivityFeedItemView
import com.elbedor.fi.view.RankUpdateFeedItemView
import com.elbedor.fi.view.StreakFeedItemView
import com.elbedor.fi.view.VerticalDashView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.marcinmoskala.activitystarter.argExtra
import com.segment.analytics.Properties
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

class FeedFragment : BaseFragment(), PetStateManager.Observer, OperationParamsManager.Observer {

    companion object {
        val TAG: String = FeedFragment::class.java.simpleName

        /**
         * Each request code is distinct so onActivityResult can tell the image-picker result apart
         * from the post-creation result.
         */
        private const val SELECT_IMAGE_REQUEST_CODE = 55001
        private const val CREATE_POST_REQUEST_CODE = 55002
    }

    /**
     * One converted feed entry; type is stored alongside the item because the adapter uses its
     * ordinal as the view type.
     */
    data class FeedItem<T : FiFeedItemDetails.FiFeedItemDetailFiFeedItem>(
        val item: T,
        val timestamp: Date,
        val type: FeedItemType
    )

    enum class FeedItemType {
        ACTIVITY,
        NOTIFICATION,
        RANKING_UPDATE,
        GOAL_STREAK,
        CLAPPABLE_WALK
    }

    /**
     * Pets whose live-state rows fill the first pets.size adapter positions, before any feed item.
     */
    @get:Arg
    var pets: ArrayList<PetModel> by argExtra()

    var listener: Listener? = null

    // The latest pet state for every pet
    private val petStates: HashMap<String, PetStateModel> = HashMap()

    // Backing dataset used by the adapter
    internal val feedItems = ArrayList<FeedItem<*>>()
    /**
     * Starts true so the first fetchMoreFeedItems call runs; set false once a page reports no next
     * page or no end cursor.
     */
    private var feedHasNextPage: Boolean = true
    /**
     * Null means the next load asks for the first page with no paging instruction.
     */
    private var lastFeedItemCursor: String? = null
    /**
     * Held so fetchMoreFeedItems can skip while a load is active and refreshFeed can cancel it.
     */
    private var fetchMoreFeedItemsJob: Job? = null

    // Serial numbers of the modules currently connected over BLE
    private var connectedModuleIds: List<String> = listOf()

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Mirrors the light state last applied by setLightOn, which returns early when asked for the
     * same state.
     */
    private var isLightOn: Boolean = false
    private lateinit var lightSwitchButton: ImageButton
    private var lightPulseAnimator: ValueAnimator? = null
    private var series2ArrowAnimator: ValueAnimator? = null
    private lateinit var poorSignalBanner: View
    private lateinit var series2Banner: View
    private lateinit var series2BannerTextView: TextView
    private var isSelectingLedColor = false
    private var ledColorSelectorView: LedColorSelectorView? = null
    private lateinit var header: View
    internal lateinit var subtitleTextView: TextView
    internal lateinit var titleTextView: TextView
    private lateinit var giftView: LottieAnimationView
    internal lateinit var subscriptionBlockerView: View
    private lateinit var actionButtonsContainer: View
    /**
     * Runs the unread-count query off the main thread and returns the raw response for the caller
     * to read.
     */
    private suspend fun getNotificationUnreadCount(lastReadNotificationTimestamp: Date): Response<NotificationFeedUnreadCountQuery.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.query(NotificationFeedUnreadCountQuery(lastReadNotificationTimestamp)).await()
        }
    }

    /**
     * Runs the feed query off the main thread; a null paging instruction becomes an absent input,
     * which requests the first page.
     */
    private suspend fun loadFeedItems(pagingInstruction: PagingInstruction?): Response<FiFeedQuery.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.query(FiFeedQuery(Input.fromNullable(pagingInstruction))).await()
        }
    }

    private suspend fun getSeries2UpgradeEligibility(): Response<GetSeries2UpgradeEligibilityQuery.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.query(GetSeries2UpgradeEligibilityQuery()).await()
        }
    }

    /**
     * Failures are only logged, so a clap already shown in the list stays shown even when the
     * server call fails.
     */
    private suspend fun strangerWalkClappedRequest(strangerWalkId: String, isClapped: Boolean) {
        try {
            Apollo.client.mutate(SetStrangerWalkClappedMutation(strangerWalkId, isClapped)).await().throwIfHasErrors()
        } catch (e: Exception) {
            FiLogger.e(TAG,
                "Unable to ${if (isClapped) "clap" else "un-clap"} stranger walk #$strangerWalkId", e
            )
        }
    }

    /**
     * Positions below pets.size bind pet-state rows; every later position p binds feedItems[p -
     * pets.size]. With 2 pets, position 5 shows feedItems[3].
     */
    private val feedAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // Int.MAX_VALUE cannot collide with the FeedItemType ordinals 0 to 4 used for the other
        // view types.
        private val ongoingActivityFeedItemType = Int.MAX_VALUE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = if (viewType == ongoingActivityFeedItemType) {
                // Each pet-state row is added as an observer of the host activity's lifecycle.
                OngoingActivityFeedItemView(parent.context, { listener?.onPetFeedItemSelected(it) }).also {
                    activity!!.lifecycle.addObserver(it)
                }
            } else {
                // Reverses getItemViewType, which returns ordinal, by indexing values() with the
                // view type.
                when (FeedItemType.values()[viewType]) {
                    FeedFragment.FeedItemType.ACTIVITY -> ActivityFeedItemView(parent.context).apply {
                        onMapClicked = { showPetActivityDetails(it) }
                    }
                    FeedFragment.FeedItemType.NOTIFICATION -> NotificationFeedItemView(parent.context)
                    FeedFragment.FeedItemType.RANKING_UPDATE -> RankUpdateFeedItemView(parent.context,
                        onClick = { petId -> listener?.onRankingFeedItemSelected(petId) },
                        onShare = { rank -> ShareFeedRankFragmentStarter.newInstance(rank).show(childFragmentManager, null) }
                    )
                    FeedFragment.FeedItemType.GOAL_STREAK -> StreakFeedItemView(parent.context,
                        onClick = { petId -> listener?.onStreakFeedItemSelected(petId) }
                    )
                    FeedFragment.FeedItemType.CLAPPABLE_WALK -> ClappableWalkFeedItemView(parent.context) { petId ->
                        listener?.onClappableWalkFeedItemSelected(petId)
                    }
                }
            }
            val screenWidthDp = view.resources.configuration.screenWidthDp
            // dip converts the screen width in dp to pixels, so every row spans the full screen
            // width.
            view.layoutParams = ViewGroup.MarginLayoutParams(view.context.dip(screenWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT)
            return object: RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int {
            // Pet rows come first, so the total is both lists added together.
            return pets.size + feedItems.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position < pets.size) {
                val pet = pets[position]
                val petView = holder.itemView as OngoingActivityFeedItemView
                petView.bind(pet, petStates[pet.id])
                // Only the last pet row gets a 16dp bottom margin, separating pet rows from feed
                // items.
                if (position == pets.size - 1) {
                    (petView.layoutParams as ViewGroup.MarginLayoutParams).let {
                        it.bottomMargin = dip(16)
                        petView.layoutParams = it
                    }
                }
            } else {
                val feedItemPosition = position - pets.size
                val feedItem = feedItems[feedItemPosition]
                val item = feedItem.item
                // Clappable walks need a click target and a clap callback, so they are bound apart
                // from the generic FeedItemView path.
                if (item is FiFeedItemDetails.AsFiFeedClappableWalkItem) {
                    (holder.itemView as? ClappableWalkFeedItemView)?.let { view ->
                        var updatedFeedItem: FiFeedItemDetails.AsFiFeedClappableWalkItem = item
                        view.bindFeedItem(updatedFeedItem)
                        view.setOnClickListener { listener?.onClappableWalkFeedItemSelected(item.followedPet.fragments.miniStrangerPet.id) }
                        // Tracks and sends the clap, then writes an updated copy back into
                        // feedItems so a later rebind of this position shows the new clapped state
                        // and count.
                        view.onClapListener = { isClapped ->
                            updatedFeedItem.walk.fragments.strangerWalk.id.let {
                                handleClap(it, isClapped)
                            }

                            updatedFeedItem = copyWithClappedAs(
                                thisCopy = updatedFeedItem,
                                setClapped = isClapped
                            )
                            feedItems[feedItemPosition] = FeedItem(
                                item = updatedFeedItem,
                                timestamp = feedItem.timestamp,
                                type = feedItem.type
                            )

                            view.bindFeedItem(updatedFeedItem)
                            view.setClapped(isClapped, true)
                        }
                    }
                } else {
                    (holder.itemView as FeedItemView<FiFeedItemDetails.FiFeedItemDetailFiFeedItem>).bindFeedItem(item)
                }
            }
        }


        // Pet rows share one view type; feed rows use their FeedItemType ordinal, which
        // onCreateViewHolder maps back.
        override fun getItemViewType(position: Int): Int {
            return if (position < pets.size) ongoingActivityFeedItemType else {
                val feedItemPosition = position - pets.size
                feedItems[feedItemPosition].type.ordinal
            }
        }
    }

    /**
     * Callbacks to the host for taps on pet, streak, clappable walk, ranking and notification-bell
     * items.
     */
    interface Listener {
        fun onPetFeedItemSelected(selectedPet: PetModel)
        fun onStreakFeedItemSelected(petId: String)
        fun onClappableWalkFeedItemSelected(petId: String)
        fun onRankingFeedItemSelected(petId: String)
        fun onNotificationFeedIconTapped()
    }

    /**
     * Reads the current pet's device with !!, so it throws when that pet has no device.
     */
    private val isLostDogMode: Boolean
        get() = currentPet.device!!.operationParams.mode == OperationParamsMode.LOST_DOG

    /**
     * The early return makes repeated calls with the same state a no-op, including analytics, BLE
     * and animation work.
     */
    private fun setLightOn(on: Boolean) {
        if (isLightOn == on) return

        Segment.analytics.track("Feed > Light ${if (on) "On" else "Off"}")

        isLightOn = on
        lightSwitchButton.setImageResource(if (isLightOn) R.drawable.ic_light else R.drawable.ic_light_off)
        // Pushes the new on or off colour code to the collar over BLE before the button is
        // restyled.
        updateLightViaBle()
        if (isLightOn) {
            activateLightSwitch()
        } else {
            // Turning off stops the pulse and restores the grey icon on a white circle.
            lightPulseAnimator?.cancel()
            lightSwitchButton.imageTintList = ColorStateList.valueOf(getColor(R.color.black50))
            (lightSwitchButton.background as GradientDrawable).setColor(getColor(R.color.white))
        }
    }

    /**
     * Opens the colour selector by running its slide animator forward and closes it by reversing
     * it; repeated calls with the same value do nothing.
     */
    private fun setSelectingLedColor(selecting: Boolean) {
        if (isSelectingLedColor == selecting) return
        isSelectingLedColor = selecting
        if (selecting) {
            ledColorSelectorViewHeightAnimator?.start()
        } else {
            ledColorSelectorViewHeightAnimator?.reverse()
        }
    }

    /**
     * Built once on first use from the selector height at that moment; it moves translationY from
     * that height, hidden below, to 0, fully shown, and keeps the action buttons just above it on
     * each frame.
     */
    private val ledColorSelectorViewHeightAnimator: ValueAnimator? by lazy {
        ledColorSelectorView?.let { view ->
            ValueAnimator.ofInt(view.height, 0).apply {
                addUpdateListener {
                    view.translationY = (it.animatedValue as Int).toFloat()
                    updateActionButtonsBottomMargin()
                }
                duration = 200
            }
        }
    }

    /**
     * Lost-dog mode always pulses the SOS red; otherwise the selector's colour is used, and with
     * no selector or no selection nothing pulses.
     */
    private fun activateLightSwitch() {
        val selectedLedColor = if (isLostDogMode) {
            ColorModel(LedCoordinator.LED_COLOR_CODE_RED_SOS, getColor(R.color.red))
        } else {
            ledColorSelectorView?.selectedLedColor
        } ?: return

        lightPulseAnimator?.cancel()

        // A dark LED colour gets a white icon and any other colour a black icon, so the icon stays
        // visible on the pulsing background.
        lightSwitchButton.imageTintList = ColorStateList.valueOf(getColor(if (selectedLedColor.isDark) R.color.white else R.color.black))


        // Pulses the button background between the full LED colour and a faint form of it: grey
        // for white, alpha 64 for dark colours, alpha 32 otherwise, reversing every 1100 ms
        // forever until cancelled.
        ValueAnimator.ofObject(
            ArgbEvaluator(),
            selectedLedColor.color,
            when {
                selectedLedColor.isWhite -> getColor(R.color.gray)
                selectedLedColor.isDark -> selectedLedColor.color.withAlpha(64)
                else -> selectedLedColor.color.withAlpha(32)
            }
        ).apply {
            duration = 1100
            repeatCount = Animation.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                (lightSwitchButton.background as GradientDrawable).setColor(it.animatedValue as Int)
            }
            start()
        }.also {
            lightPulseAnimator = it
        }
    }

    /**
     * Stacks the layers in one FrameLayout, so later children draw on top: the dashed line and
     * list, the subscription blocker, the header, the action buttons, and the LED colour selector
     * at the bottom.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        frameLayout {
            fitsSystemWindows = true

            backgroundColorResource = R.color.white

            frameLayout {
                ankoView({ VerticalDashView(it, R.color.gray) }, theme = 0) {
                }.lparams(
                    width = wrapContent,
                    height = matchParent
                ) {
                    leftMargin = dip(33)
                }

                refreshLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                    recyclerView = ankoView({ RecyclerView(it) }, theme = 0) {
                        isVerticalScrollBarEnabled = false
                        overScrollMode = View.OVER_SCROLL_NEVER
                        adapter = feedAdapter
                        // With clipToPadding off, rows scroll under the header instead of being
                        // cut at the top padding that updateRecyclerViewTopOffset sets.
                        clipToPadding = false
                        itemAnimator = null
                        val feedLayoutManager = LinearLayoutManager(context)
                        layoutManager = feedLayoutManager
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                val lastVisibleItemPosition = feedLayoutManager.findLastVisibleItemPosition()

                                // Loads more when the item count is at most the last visible
                                // position plus pets.size plus 2. With 2 pets and 20 items, last
                                // visible position 16 gives 16 + 2 + 2 = 20, so a load starts.
                                if (feedLayoutManager.itemCount <= (lastVisibleItemPosition + pets.size + 2)) {
                                    fetchMoreFeedItems()
                                }
                            }
                        })
                        addOnScrollListener(FeedScrollListener(feedLayoutManager, this@FeedFragment))
                    }.lparams(
                        width = matchParent,
                        height = matchParent
                    )

                    // A pull-to-refresh clears the list and loads from the first page again.
                    setOnRefreshListener {
                        refreshFeed()
                    }
                }.lparams(
                    width = matchParent,
                    height = matchParent
                )
            }.lparams(
                width = matchParent,
                height = matchParent
            )

            // Starts fully transparent; subscriptionBlockerAlphaAnimator fades it in.
            subscriptionBlockerView = ankoView({ BlockerView(it) }, theme = 0) {
                alpha = 0f
                textView.text = "Unlock the full feed by upgrading to a GPS\u00A0Subscription."
                button.text = "Learn More"
                button.setOnClickListener {
                    // Opens plan activation for the first pet whose device has no active
                    // subscription; when no pet qualifies, the tap does nothing.
                    val petWithoutSubscription = pets.firstOrNull { !it.device!!.hasActiveSubscription }
                    petWithoutSubscription?.device?.moduleId?.let { moduleId ->
                        PlanActivationActivityStarter.start(requireContext(), moduleId)
                    }
                }
            }.lparams(
                width = matchParent,
                height = matchParent
            )

            header = frameLayout {

                verticalLayout {
                    clipChildren = false
                    clipToPadding = false
                    gravity = Gravity.CENTER_VERTICAL
                    // A vertical gradient from white to a translucent white lets the list show
                    // faintly through the bottom of the header.
                    background = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        arrayOf(R.color.white, R.color.white80).map { getColor(it) }.toIntArray()
                    )

                    horizontalPadding = dip(16)
                    topPadding = dip(8)

                    subtitleTextView = textView {
                        dinNarrowDemi(size = 14f, color = R.color.black50)
                        isAllCaps = true
                        letterSpacing = 0.1f
                        text = dateFormatter.format(Date())
                    }.lparams {
                        // The negative margin pulls the date subtitle closer to the large title
                        // beneath it.
                        bottomMargin = -dip(8)
                    }

                    titleTextView = textView {
                        dinNarrowExtraBold(size = 38f)
                        isAllCaps = true
                        text = "Today"
                    }

                    // Read once while building the view; it picks the banner's dark colours and
                    // the animated arrow.
                    val bf2020 = featureFlagManager.series2UpsellBlackFridayStyleEnabled

                    // Starts hidden; updateSeries2BannerVisibility shows it only when the account
                    // qualifies and the poor-signal banner is hidden.
                    this@FeedFragment.series2Banner = relativeLayout {
                        clipToPadding = false
                        clipChildren = false
                        visibility = View.GONE
                        elevation = dip(4).toFloat()
                        background = rippleDrawable(
                            context.getColor(if (bf2020) R.color.black else R.color.fiYellow),
                            cornerRadius = dip(4)
                        )
                        dip(8).let { setPadding(it, it, it, it) }
                        setOnClickListener {
                            WebViewActivityStarter.start(
                                requireContext(),
                                null,
                                "https://shop.petcollar.example/series2upgrade",
                                null
                            )
                        }

                        imageView {
                            id = R.id.icon
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            if (bf2020) {
                                imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                            }
                            setImageResource(R.drawable.ic_s2_logo)
                        }.lparams(width = dip(32)) {
                            addRule(RelativeLayout.CENTER_VERTICAL)
                        }

                        imageView {
                            clipToOutline = false
                            id = R.id.button
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            if (bf2020) {
                                imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                                // Slides the arrow 0 to 6dp and back forever; the animator is kept
                                // so onDestroyView can cancel it.
                                val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                                    duration = 1000
                                    interpolator = OvershootInterpolator()
                                    addUpdateListener {
                                        translationX = (it.animatedValue as Float) * dip(6)
                                    }
                                    repeatCount = ValueAnimator.INFINITE
                                    repeatMode = ValueAnimator.REVERSE
                                }
                                animator.start()
                                this@FeedFragment.series2ArrowAnimator = animator
                            }
                            setImageResource(R.drawable.ic_arrow_right)
                        }.lparams(width = dip(26)) {
                            if (bf2020) {
                                rightMargin = dip(6)
                            }
                            addRule(RelativeLayout.CENTER_VERTICAL)
                            addRule(RelativeLayout.ALIGN_PARENT_END)
                        }

                        this@FeedFragment.series2BannerTextView = textView {
                            dinNarrowRegular(
                                size = 16f,
                                color = if (bf2020) R.color.white else R.color.black
                            )
                            setSingleLine()
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(
                            width = wrapContent,
                            height = wrapContent
                        ) {
                            addRule(RelativeLayout.CENTER_VERTICAL)
                            addRule(RelativeLayout.RIGHT_OF, R.id.icon)
                            // The text sits between the logo and the arrow, and the single line is
                            // ellipsized when it does not fit.
                            addRule(RelativeLayout.LEFT_OF, R.id.button)
                            leftMargin = dip(16)
                        }
                    }.lparams(
                        width = matchParent,
                        height = wrapContent
                    ) {
                        bottomMargin = dip(12)
                    }


                    // Starts hidden; the network poll shows it whenever no network is available.
                    this@FeedFragment.poorSignalBanner = linearLayout {
                        visibility = View.GONE
                        elevation = dip(4).toFloat()
                        dip(8).let { setPadding(it, it, it, it) }
                        gravity = Gravity.CENTER_VERTICAL
                        background = gradientDrawable(fillColor = context.getColor(R.color.black), cornerRadius = context.dip(4))

                        imageView {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            setImageResource(R.drawable.ic_alert)
                        }.lparams(
                            width = dip(20),
                            height = dip(20)
                        )

                        textView {
                            leftPadding = dip(8)
                            setSingleLine()
                            dinNarrowDemi(size = 14f, color = R.color.white)
                            text = "Poor Phone Signal"
                        }

                        textView {
                            leftPadding = dip(6)
                            setSingleLine()
                            dinNarrowLight(size = 14f, color = R.color.white80)
                            // Built once: one pet gives the pet's name with an apostrophe-s, any
                            // other count gives a plural phrase.
                            text = "${if (pets.size == 1) pets.first().name + "'s" else "Your dogs'"} location data is delayed"
                        }
                    }.lparams(
                        width = matchParent,
                        height = wrapContent
                    ) {
                        bottomMargin = dip(12)
                    }
                }.lparams(
                    width = matchParent,
                    height = wrapContent
                )

                linearLayout {
                    // The gift animation stays invisible rather than gone when referrals are
                    // disabled, so it still takes up its space.
                    giftView = ankoView({ LottieAnimationView(it).apply { setAnimation(R.raw.anim_referral_gift) } }, theme = 0) {
                        visibility = if (featureFlagManager.referralsEnabled) View.VISIBLE else View.INVISIBLE
                        setOnClickListener {
                            WebViewActivityStarter.start(
                                context,
                                "Refer a Friend",
                                "https://shop.petcollar.example/referrals/?utm_medium=app&utm_source=app_feed&nav=false&hasSharing=true",
                                null
                            )
                        }
                    }.lparams {
                        // A negative margin trims the empty border of the animation so it lines up
                        // with the bell icon.
                        margin = -dip(12)
                    }

                    if (featureFlagManager.notificationInboxEnabled) {
                        val notificationFeedIcon = BadgedIconView(context, R.drawable.ic_bell_outline, null).apply {
                            setOnClickListener {
                                Segment.analytics.track(
                                    SocialEvent.NotificationInboxOpened,
                                    SocialComponent.NotificationFeed,
                                    Properties().putValue("unread_count", appState.unreadNotificationCount.value)
                                )
                                listener?.onNotificationFeedIconTapped()
                            }
                        }

                        appState.unreadNotificationCount.observe(viewLifecycleOwner) {
                            // An unread count of zero clears the badge rather than showing 0.
                            notificationFeedIcon.badgeText = if (it > 0) it.toString() else null
                        }

                        addView(notificationFeedIcon)
                        notificationFeedIcon.layoutParams = LinearLayout.LayoutParams(dip(32), dip(32)).apply {
                            gravity = Gravity.CENTER_VERTICAL
                            bottomMargin = -dip(8)
                        }
                    }
                }.lparams(
                    width = wrapContent,
                    height = wrapContent
                ) {
                    gravity = Gravity.END
                    rightMargin = dip(16)
                }
            }.lparams(
                width = matchParent,
                height = wrapContent
            )

            // Sits at the bottom end; updateActionButtonsBottomMargin raises it while the LED
            // colour selector is visible.
            actionButtonsContainer = verticalLayout {
                val actionButtonsDimension = context.resources.getDimensionPixelSize(R.dimen.fab_button_size)

                frameLayout {
                    background = ovalDrawable(fillColor = context.getColor(R.color.white))
                    elevation = dip(6).toFloat()

                    this@FeedFragment.lightSwitchButton = imageButton {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        dip(12).let { setPadding(it, it, it, it) }
                        background = ovalDrawable(fillColor = context.getColor(R.color.white))
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                        // A tap while the selector is open only closes it; otherwise the tap asks
                        // for the opposite light state through the operation-parameter manager,
                        // and the button changes only when an observer callback reaches
                        // setLightOn.
                        setOnClickListener {
                            if (isSelectingLedColor) {
                                setSelectingLedColor(false)
                            } else {
                                val enabled = !isLightOn
                                setLedEnabled(enabled)

                                // Show toast if user might benefit from knowing to expect a delay for ble
                                if (!connectedModuleIds.contains(currentPet.device!!.moduleId)) {
                                    Toast.makeText(requireActivity(), "It may take a minute for the collar light to turn " + (if (enabled) "on" else "off") + ".", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        // A long press also turns the light on before opening the selector, and
                        // toggles the selector open or closed.
                        setOnLongClickListener {
                            if (!isSelectingLedColor) {
                                setLedEnabled(true)
                            }
                            setSelectingLedColor(!isSelectingLedColor)
                            true
                        }
                        setImageResource(R.drawable.ic_light_off)
                    }.lparams(actionButtonsDimension, actionButtonsDimension)

                }.lparams(actionButtonsDimension, actionButtonsDimension) {
                    verticalMargin = dip(6)
                    horizontalMargin = dip(12)
                }
                imageButton {
                    elevation = dip(6).toFloat()
                    background = ovalDrawable(fillColor = context.getColor(R.color.fiYellow))
                    setOnClickListener {
                        selectImage()
                    }
                    setImageResource(R.drawable.ic_camera)
                }.lparams(actionButtonsDimension, actionButtonsDimension) {
                    bottomMargin = dip(24)
                    topMargin = dip(6)
                    horizontalMargin = dip(12)
                }
            }.lparams(
                width = wrapContent,
                height = wrapContent
            ) {
                gravity = Gravity.BOTTOM or Gravity.END
            }

            val device = currentPet.device!!
            // The colour selector is created only when the device offers at least one LED colour;
            // otherwise ledColorSelectorView stays null and colour features fall back.
            if (device.availableLedColors.isNotEmpty()) {
                ledColorSelectorView = ankoView({ LedColorSelectorView(it, device.availableLedColors) }, theme = 0) {
                    backgroundResource = R.drawable.border_top_white_bg
                    selectedLedColor = currentPet.device!!.ledColor
                    // Saves the chosen colour on the server; if the light is on, it also sends the
                    // colour over BLE and restarts the pulse in the new colour.
                    onLedColorSelected = {
                        launchSetDeviceLed(it.code)
                        if (isLightOn) {
                            updateLightViaBle()
                            activateLightSwitch()
                        }
                    }
                }.lparams(
                    width = matchParent,
                    height = wrapContent
                ) {
                    gravity = Gravity.BOTTOM
                }
            }
        }
    }

    /**
     * Starts the gift animation and hides the colour selector below the screen after the first
     * layout, since its height is unknown before that.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.doOnLayout {
            giftAnimator.start()
            ledColorSelectorView?.let { selectorView ->
                selectorView.translationY = selectorView.height.toFloat()
            }
        }

        // Loading, polling and observer registration begin here, so they need the views that
        // createView has already assigned.
        updateRecyclerViewTopOffset()

        refreshUnreadCount()
        fetchMoreFeedItems()
        launchModuleConnectionPoll()
        launchNetworkAvailabilityPoll()

        // Registered per view, not per resume; onDestroyView removes it.
        OperationParamsManager.instance.registerObserver(currentPet.device!!.moduleId, this)
    }

    override fun onResume() {
        super.onResume()
        updateSeries2BannerVisibility()
        if (giftAnimator.isPaused) {
            giftAnimator.resume()
        }
        // Pet-state observers are added for every pet on each resume and removed together in
        // onPause, so no updates arrive while paused.
        pets.forEach { PetStateManager.instance.registerObserver(it.id, this) }
    }

    override fun onPause() {
        super.onPause()
        giftAnimator.pause()
        PetStateManager.instance.unregisterObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        series2ArrowAnimator?.cancel()
        series2ArrowAnimator = null
        lightPulseAnimator?.cancel()
        OperationParamsManager.instance.unregisterObserver(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A picked image opens post creation with its file path; picker errors and
            // cancellations are only logged.
            SELECT_IMAGE_REQUEST_CODE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    startActivityForResult(SocialPostActivityStarter.getIntent(activity, ImagePicker.getFilePath(data)), CREATE_POST_REQUEST_CODE)
                }
                ImagePicker.RESULT_ERROR -> FiLogger.e(TAG, "ImagePicker error", Throwable(ImagePicker.getError(data)))
                else -> FiLogger.e(TAG, "ImagePicker task cancelled", Throwable(ImagePicker.getError(data)))
            }
            CREATE_POST_REQUEST_CODE -> when (resultCode) {
                // The post screen reports success with RESULT_FIRST_USER, which reloads the feed
                // to show the new post.
                Activity.RESULT_FIRST_USER -> {
                    refreshFeed()
                    Toast.makeText(requireContext(), "Upload successful", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Called by PetStateManager; the lists are updated on the calling thread and the views on the
     * main thread.
     */
    override suspend fun onPetStateChanged(petState: PetStateModel) {
        val id = petState.pet.id
        // Updates for pets not shown here are ignored.
        val position = pets.indexOfFirst { it.id == id }
        if (position == -1) return
        // Update cached state
        pets[position] = petState.pet
        // The adapter reads petStates by pet id when binding, so the new state is stored before
        // the row is redrawn.
        petStates[id] = petState
        // Notify adapter
        withContext(Dispatchers.Main) {
            // Pets occupy the first positions, so the pet index is also its adapter position.
            feedAdapter.notifyItemChanged(position)
            // Only the current pet's LED setting drives the light button.
            if (petState.pet.id == currentPet.id) {
                setLightOn(currentPet.device!!.operationParams.ledEnabled)
            }
        }
    }

    override suspend fun onOperationParamsChanged(newOperationParams: OperationParamsModel) {
        withContext(Dispatchers.Main) {
            // Stores a copy of the current pet carrying the new operation parameters so
            // isLostDogMode and later reads see them.
            appState.currentPet.value = currentPet.copy(device = currentPet.device!!.copy(operationParams = newOperationParams))
            feedAdapter.notifyItemChanged(0)
            // Forcing off first gets past setLightOn's early return, so an on state is applied
            // again with the colour for the new mode.
            setLightOn(false)
            setLightOn(newOperationParams.ledEnabled)
        }
    }

    /**
     * Waits for the header to be measured, because banners shown or hidden change its height.
     */
    private fun updateRecyclerViewTopOffset() {
        header.doOnLayout {
            // Places the refresh spinner 4dp below the header instead of behind it.
            refreshLayout.setProgressViewOffset(true, 0, header.height + dip(4))

            recyclerView.topPadding = header.height
            // When the list is at its top, scrolling to position 0 again shows the first row fully
            // below the new padding.
            if ((recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0) {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Called on each resume; a failed eligibility query hides the banner.
     */
    private fun updateSeries2BannerVisibility() {
        /**
         * If the poor signal banner is showing to the user, don't show the series 2 banner.
         */
        if (poorSignalBanner.visibility == View.VISIBLE) return

        launch {
            try {
                val response = getSeries2UpgradeEligibility()
                val upsellSettings = response.data!!.currentUser.settings
                // Checks the poor-signal banner again after the query, since the network poll may
                // have shown it in the meantime.
                val shouldShowBanner = upsellSettings.showSeries2Upsell && poorSignalBanner.visibility != View.VISIBLE
                val upsellString = upsellSettings.series2UpsellString.fragments.formatStringDetails.toCharSequence()
                series2Banner.visibility = if (shouldShowBanner) View.VISIBLE else View.GONE
                series2BannerTextView.text = upsellString
            } catch (e: Exception) {
                series2Banner.visibility = View.GONE
            } finally {
                // Runs on success and failure alike, because the banner's visibility changes the
                // header height.
                updateRecyclerViewTopOffset()
            }
        }
    }

    /**
     * Resets paging so the next load starts from the first page.
     */
    private fun refreshFeed() {
        refreshUnreadCount()

        // Clear list
        fetchMoreFeedItemsJob?.cancel()
        // The running load is cancelled first so it cannot append an old page after the list is
        // cleared.
        feedHasNextPage = true
        lastFeedItemCursor = null
        feedItems.clear()
        feedAdapter.notifyDataSetChanged()

        fetchMoreFeedItems()

        // Replays the gift animation on each refresh.
        giftAnimator.start()
    }

    private fun refreshUnreadCount() {
        // Skipped entirely when the notification inbox is disabled, leaving the badge count
        // untouched.
        if (!featureFlagManager.notificationInboxEnabled) return
        launch {
            try {
                // Fetch unread count
                val lastReadNotificationTimestamp = Utils.sharedPreferences.getObject("last_read_notification_timestamp", oneWeekAgo())!!
                // Counts notifications newer than the stored last-read time, which defaults to one
                // week ago when none is stored.
                val response = getNotificationUnreadCount(lastReadNotificationTimestamp)
                // A missing count leaves the previous value in place; any failure is ignored.
                val unreadCount = response.data?.currentUser?.notificationFeed?.unreadCount
                if (unreadCount != null) {
                    appState.unreadNotificationCount.postValue(unreadCount)
                }
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    // Fetch more feed items if it makes sense to. Relies on the backing data set
    fun fetchMoreFeedItems() {
        // Only one load runs at a time, and none starts once the server has reported the last
        // page.
        if (fetchMoreFeedItemsJob?.isActive != true && feedHasNextPage) {
            fetchMoreFeedItemsJob = launch {
                try {
                    var uiFeedItems: List<FeedItem<*>> = emptyList()
                    // Keeps requesting pages while a page yields no displayable item, so a page
                    // made only of unsupported items does not stall paging.
                    while (uiFeedItems.isEmpty() && feedHasNextPage) {
                        // Later pages continue from the saved end cursor in the BACKWARD
                        // direction.
                        val cursor = lastFeedItemCursor?.let { PagingInstruction(it, PagingDirection.BACKWARD) }
                        val response = loadFeedItems(cursor)
                        // Throws when the response has no data, which the catch below logs.
                        val fiFeed = response.data!!.currentUser.fiFeed.fragments.fiFeedDetails

                        // Taken before appending so the insert range starts right after the
                        // existing rows.
                        val previousCount = feedItems.count()
                        uiFeedItems = fiFeed.feedItems
                            .map { it.fragments.fiFeedItemDetails }
                            .mapNotNull { apolloFeedItem ->
                                val timestamp = apolloFeedItem.timestamp
                                // Tries each known item kind in order: activity, notification,
                                // goal streak, ranking update, then clappable walk; an item
                                // matching none becomes null and is dropped.
                                val activityItem = apolloFeedItem.asFiFeedActivityItem?.let { FeedItem(it, timestamp, FeedItemType.ACTIVITY) }

                                activityItem ?: apolloFeedItem.asFiFeedGenericNotificationItem?.let { FeedItem(it, timestamp, FeedItemType.NOTIFICATION) }
                                    ?: apolloFeedItem.asFiFeedGoalStreakItem?.let { FeedItem(it, timestamp, FeedItemType.GOAL_STREAK) }
                                    ?: apolloFeedItem.asFiFeedRankingUpdateItem?.let { FeedItem(it, timestamp, FeedItemType.RANKING_UPDATE) }
                                    ?: if (featureFlagManager.walkClapsEnabled)
                                        // Clappable walks are kept only when that feature flag is
                                        // on; with it off, they are dropped too.
                                        FeedItem(apolloFeedItem.asFiFeedClappableWalkItem ?: return@mapNotNull null, timestamp, FeedItemType.CLAPPABLE_WALK)
                                    else
                                        null
                            }

                        feedItems.addAll(uiFeedItems)
                        // The offset adds the pet rows. With 2 pets and 10 feed items already
                        // loaded, 5 new items are inserted at positions 12 to 16.
                        feedAdapter.notifyItemRangeInserted(previousCount + pets.count(), uiFeedItems.size)

                        val pageInfo = fiFeed.pageInfo.fragments.pageInfoDetails

                        lastFeedItemCursor = pageInfo.endCursor

                        // A missing end cursor also ends paging, since there is nothing to
                        // continue from.
                        feedHasNextPage = lastFeedItemCursor != null && pageInfo.hasNextPage

                        // Clears the pull-to-refresh spinner once a page has been applied. A
                        // failed request clears it in the catch below.
                        refreshLayout.isRefreshing = false
                    }

                } catch (e: Exception) {
                    // A cancelled load is superseded by a new one, so only real failures end
                    // the refresh.
                    if (e is CancellationException) throw e
                    // After a failure feedHasNextPage is unchanged, so the next scroll or refresh
                    // tries again.
                    FiLogger.e(TAG, "Unable to load feed items", e)
                    refreshLayout.isRefreshing = false
                }
            }
        }
    }

    /**
     * Runs on a background dispatcher and loops until its coroutine scope is cancelled.
     */
    private fun launchModuleConnectionPoll() {
        launch(Dispatchers.Default) {
            val bleDeviceManager = FiApplication.instance.bleDeviceManager
            while (true) {
                // Keeps the serial numbers of connected or updating modules whose info is
                // available; modules without info are skipped.
                connectedModuleIds = bleDeviceManager.connectedOrUpdatingModules.mapNotNull { it.getInfo()?.serialNumber }
                kotlinx.coroutines.delay(5000)
            }
        }
    }

    /**
     * Every 5 seconds, shows the poor-signal banner when no network is available and hides the
     * upgrade banner.
     */
    private fun launchNetworkAvailabilityPoll() {
        launch {
            while (true) {
                val noNetwork = !Utils.isNetworkAvailable
                if (noNetwork) {
                    series2Banner.visibility = View.GONE
                }
                // When the network returns, only the poor-signal banner is hidden; the upgrade
                // banner is not shown again until updateSeries2BannerVisibility runs on the next
                // resume.
                poorSignalBanner.visibility = if (noNetwork) View.VISIBLE else View.GONE
                // Runs on every pass, since the banners shown change the header height.
                updateRecyclerViewTopOffset()
                delay(5000)
            }
        }
    }

    /**
     * Changes only the LED flag and keeps the current mode, so lost-dog mode stays set.
     */
    private fun setLedEnabled(enabled: Boolean) {
        val newOperationParams = OperationParamsModel(enabled, if (isLostDogMode) OperationParamsMode.LOST_DOG else OperationParamsMode.NORMAL)
        updateOperationParams(newOperationParams)
    }

    /**
     * Sends the new parameters through OperationParamsManager, whose observer callback later
     * updates this screen.
     */
    private fun updateOperationParams(newOperationParams: OperationParamsModel) {
        OperationParamsManager.instance.updateDeviceOperationParams(currentPet.device!!.moduleId, newOperationParams)
    }

    /**
     * Sends the colour in the background; failures are ignored, so the selector keeps the new
     * colour even if the server rejects it.
     */
    private fun launchSetDeviceLed(ledColorCode: Int) {
        launch {
            try {
                setDeviceLed(ledColorCode)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * throwIfHasErrors makes GraphQL errors throw like network errors, so a single catch in the
     * caller handles both.
     */
    private suspend fun setDeviceLed(ledColorCode: Int): Response<SetDeviceLedMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(
                SetDeviceLedMutation(
                    moduleId = currentPet.device!!.moduleId,
                    ledColorCode = ledColorCode
                )
            ).await().throwIfHasErrors()
        }
    }

    private fun updateLightViaBle() {
        val bleDeviceManager = FiApplication.instance.bleDeviceManager
        val moduleId = currentPet.device!!.moduleId
        // Code 0 is sent when the light is off and also when no colour is selected.
        val ledColorCode = if (isLightOn) {
            if (isLostDogMode) {
                LedCoordinator.LED_COLOR_CODE_RED_SOS
            } else {
                ledColorSelectorView?.selectedLedColor?.code ?: 0
            }
        } else {
            0
        }
        bleDeviceManager.setModuleLed(moduleId, ledColorCode)
    }

    /**
     * Keeps the action buttons above the visible part of the selector: the margin is the height
     * minus translationY. A 200px selector at translationY 50 gives a 150px margin, and fully
     * hidden gives 0.
     */
    private fun updateActionButtonsBottomMargin() {
        actionButtonsContainer.layoutParams = (actionButtonsContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
            it.bottomMargin = ledColorSelectorView?.let { selectorView -> selectorView.height - selectorView.translationY }?.toInt() ?: 0
        }
    }

    // Image upload methods

    private fun selectImage() {
        // Lets the user pick a JPEG from the gallery, crop it square and cap it at 1080 by 1080
        // before the result reaches onActivityResult.
        ImagePicker.with(this)
            .galleryMimeTypes(arrayOf("image/jpg", "image/jpeg"))
            .cropSquare()
            .compress(1024)
            .maxResultSize(1080, 1080)
            .start(SELECT_IMAGE_REQUEST_CODE)
    }

    private suspend fun uploadImage(imageFile: File): String {
        return suspendCancellableCoroutine { continuation ->
            AndroidNetworking
                .upload("${ApiUtils.apiUrl}/media/add")
                .apply { addFiHeaders() }
                .addMultipartFile("file", imageFile)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        try {
                            if (response?.getString("result") == "success") {
                                val mediaId = response.getJSONObject("media").getString("id")
                                continuation.resume(mediaId)
                            } else {
                                continuation.resumeWithException(Exception("Unsuccessful image upload"))
                            }
                        } catch (e: Exception) {
                            continuation.resumeWithException(e)
                        }
                    }

                    override fun onError(anError: ANError?) {
                        continuation.resumeWithException(anError ?: Exception("Unknown image upload error"))
                    }
                })
        }
    }

    private suspend fun addPetPhoto(photoId: String): Response<AddPetPhotoMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(
                AddPetPhotoMutation(
                    petId = appState.currentPet.value?.id!!,
                    photoId = photoId,
                    setAsDefaultPhoto = Input.fromNullable(true)
                )
            ).await().throwIfHasErrors()
        }
    }

    /**
     * Sends the request on the IO dispatcher so the clap handler returns at once.
     */
    private fun setStrangerWalkClapped(strangerWalkId: String, isClapped: Boolean) {
        launch(Dispatchers.IO) {
            strangerWalkClappedRequest(strangerWalkId, isClapped)
        }
    }

    /**
     * Records the like or unlike for analytics, then sends the new clapped state for the walk.
     */
    fun handleClap(strangerWalkId: String, isClapped: Boolean) {
        Segment.analytics.track(
            if (isClapped) SocialEvent.WalkLiked else SocialEvent.WalkUnliked,
            SocialComponent.MyFeed,
            Properties().putValue("name", strangerWalkId)
        )

        setStrangerWalkClapped(
            strangerWalkId = strangerWalkId,
            isClapped = isClapped
        )
    }

    /**
     * Returns a copy with the clapped flag set; when the flag changes, the count moves by one. A
     * walk with 3 claps that is not clapped becomes clapped with 4, and un-clapping it again gives
     * 3.
     */
    fun copyWithClappedAs(thisCopy: FiFeedItemDetails.AsFiFeedClappableWalkItem, setClapped: Boolean): FiFeedItemDetails.AsFiFeedClappableWalkItem {
        with(thisCopy.walk.fragments.strangerWalk) {
            // When the state is already what was asked, the count is left unchanged, so a repeated
            // clap does not count twice.
            return if (clapped == setClapped) {
                thisCopy.copy()
            } else {
                thisCopy.copy(
                    walk = thisCopy.walk.copy(
                        fragments = thisCopy.walk.fragments.copy(
                            strangerWalk = copy(
                                clapped = setClapped,
                                clapCount = clapCount + if (setClapped) 1 else -1
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * Opens the activity details for the feed item's pet; first throws when no pet in the list has
     * that id.
     */
    fun showPetActivityDetails(activityItem: FiFeedItemDetails.AsFiFeedActivityItem) {
        pets.first { it.id == activityItem.pet.fragments.basePetProfile!!.id }.let { pet ->
            PetActivityDetailsActivityStarter.start(
                requireContext(),
                pet.id,
                activityItem.activity.fragments.activityDetails.id
            )
        }
    }

    /**
     * The doubled single quote prints a literal apostrophe before the two-digit year.
     */
    internal val dateYearFormatter = SimpleDateFormat("MMM d ''yy", Locale.getDefault())
    internal val dayOfWeekFormatter = SimpleDateFormat("EEEE", Locale.getDefault())
    /**
     * Formats the month and day shown in the header subtitle.
     */
    internal val dateFormatter = SimpleDateFormat("MMM d", Locale.getDefault())

    /**
     * Fades the subscription blocker from transparent to opaque over 400 ms when started.
     */
    internal val subscriptionBlockerAlphaAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 400
        addUpdateListener {
            subscriptionBlockerView.alpha = it.animatedValue as Float
        }
    }

    /**
     * Each 4800 ms cycle plays the gift animation during its first 30 percent, about 1440 ms, then
     * holds on the last frame for the rest.
     */
    private val giftAnimator:ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 4800
        repeatCount = Animation.INFINITE
        addUpdateListener {
            val animatedValue = it.animatedValue as Float
            // Stretches 0 to 0.3 onto the whole Lottie progress range: an animated value of 0.15
            // gives progress 0.5, and anything above 0.3 gives 1.
            giftView.progress = if (animatedValue > 0.3f) 1.0f else animatedValue / 0.3f
        }
    }
}
