/*
 * Runs the main screen: a bottom tab bar that swaps fragments into a content container, a
 * right-side drawer that shows either the settings menu or the notification inbox, and a pet
 * selector laid over the content. onCreate builds every tab hidden and shows a loading overlay.
 * onStart observes the app-wide current pet and unread count. onResume runs the permission
 * blockers and prompts, then either re-registers with PetStateManager and restarts the household
 * refresh loop or picks a first pet through initCurrentPet. selectPet is the central step: it
 * stores currentPet, re-registers for pet state, rebuilds the tabs and selector list, and
 * reselects a tab so the fragment matches the new pet.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.minutesToMs
import com.elbedor.fi.extensions.putObject
import com.elbedor.fi.extensions.secondsToMs
import com.elbedor.fi.extensions.statusBarHeight
import com.elbedor.fi.extensions.tint
import com.elbedor.fi.fragment.ActivityFragmentStarter
import com.elbedor.fi.fragment.BaseFragment
import com.elbedor.fi.fragment.DiscoverFragmentStarter
import com.elbedor.fi.fragment.FeedFragment
import com.elbedor.fi.fragment.FeedFragmentStarter
import com.elbedor.fi.fragment.InboxFragment
import com.elbedor.fi.fragment.InboxFragmentStarter
import com.elbedor.fi.fragment.LiveFragmentStarter
import com.elbedor.fi.fragment.PacksFragmentStarter
import com.elbedor.fi.fragment.PetProfileFragment
import com.elbedor.fi.fragment.PetProfileFragmentStarter
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.type.OperationParamsMode
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.manager.PetStateManager
import com.elbedor.fi.model.ActivitySummaryModel
import com.elbedor.fi.model.OngoingActivityModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PetStateModel
import com.elbedor.fi.model.UserHouseholdModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BottomTabBarView
import com.elbedor.fi.view.BottomTabItem
import com.elbedor.fi.view.BottomTabItemView
import com.elbedor.fi.view.FiDialog
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.PetSelectorView
import com.elbedor.fi.view.SettingsView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import zendesk.support.guide.HelpCenterActivity
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.activityManager
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Also serves as listener for the profile, feed and inbox fragments, which receive it in
 * onAttachFragment, and as the PetStateManager observer for the current pet.
 */
@MakeActivityStarter
class MainActivity : BaseActivity(), PetProfileFragment.Listener, FeedFragment.Listener,
        PetStateManager.Observer, InboxFragment.Listener {
    companion object {
        val TAG: String = MainActivity::class.java.simpleName
    }

    //region private fields
    private val tabs = object {
        // Each tab view is assigned in onCreate; reading one earlier throws, and the list getters
        // below read every field they name.
        lateinit var feed: BottomTabItemView
        lateinit var discover: BottomTabItemView
        lateinit var live: BottomTabItemView
        lateinit var rank: BottomTabItemView
        lateinit var activity: BottomTabItemView
        lateinit var profile: BottomTabItemView
        lateinit var menu: BottomTabItemView

        // Builds a new list on each read. The order is the on-screen order given to
        // BottomTabBarView, and selectFirstVisibleTabIfNecessary picks the first visible entry in
        // this order.
        val all: List<BottomTabItemView>
            get() = listOf(feed, discover, live, rank, activity, profile, menu)

        // A pet with a device gets either the feed tab or the live tab, never both. Menu is in
        // neither this list nor forPetWithChip, so updateTabs leaves it hidden; the drawer is
        // opened from the pet selector's menu callback instead.
        val forPetWithDevice: List<BottomTabItemView>
            get() {
                return listOf(
                    if (currentPetHousehold?.role == UserHouseholdRole.OWNER) {
                        feed
                    } else {
                        live
                    },
                    discover, rank,  activity,  profile
                )
            }

        // A pet with only a chip and no device gets just these two tabs.
        val forPetWithChip: List<BottomTabItemView>
            get() = listOf(discover, profile)

    }

    /**
     * Looked up fresh on every read; null when there is no current pet or the household manager
     * has no household for it.
     */
    private val currentPetHousehold: UserHouseholdModel?
        get() {
            return currentPet?.id?.let { householdManager.householdForPetWithId(id = it) }
        }

    /**
     * Assigned only in selectPet; onStart's observer passes the value held here as the "old" pet.
     */
    var currentPet: PetModel? = null
    /**
     * Overwritten on the main thread by each PetStateManager update for the current pet.
     */
    var currentOngoingActivity: OngoingActivityModel? = null
    /**
     * Stays uninitialized until the first pet state arrives, which is why updateTabs checks
     * isInitialized before reading it.
     */
    lateinit var currentActivitySummary: ActivitySummaryModel
    /**
     * Shown from onCreate until selectPet fades it out.
     */
    lateinit var loadingView: LoadingView

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerForMenu: FrameLayout
    private lateinit var drawerForInbox: FrameLayout
    /**
     * Lazy, so the list is built on first use, after onCreate has assigned both lateinit drawers;
     * building it during construction would throw.
     */
    private val drawers: List<FrameLayout> by lazy { listOf(drawerForMenu, drawerForInbox) }
    /**
     * Parent panel holding both drawer contents; lock mode changes are applied to this view.
     */
    private lateinit var drawerView: FrameLayout
    private lateinit var petSelectorView: PetSelectorView
    private lateinit var settingsView: SettingsView
    private lateinit var tabsShadowView: View
    /**
     * Pending delayed Bluetooth check; cancelled on every Bluetooth state change and in onPause.
     */
    private var startBluetoothBlockerJob: Job? = null
    /**
     * Held so startHouseholdRefreshJob can cancel the previous loop and onPause can stop it,
     * keeping at most one loop running.
     */
    private var householdRefreshJob: Job? = null
    /**
     * Kept so a later onResume sees the dialog is still showing and does not stack a second one.
     */
    private var motionPromptDialog: FiDialog? = null
    private var appReviewPromptDialog: FiDialog? = null
    /**
     * Set when the inbox drawer opens; dismissNotificationBadges uses it as its default date,
     * which relies on the inbox having been opened first.
     */
    private lateinit var lastTimeNotificationChecked: Date
    /**
     * The content frame; selectTab changes its top margin depending on the chosen tab.
     */
    private lateinit var fragmentContainer : ViewGroup
    //endregion

    //region public overrides
    override fun onBluetoothStateChanged(isEnabled: Boolean) {
        super.onBluetoothStateChanged(isEnabled)

        // Any state change cancels a pending check. When Bluetooth turns off, the check runs 15
        // seconds later; for example, off at t=0 and on again at t=10 s cancels the job, so no
        // blocker opens.
        startBluetoothBlockerJob?.cancel()
        if (!isEnabled) {
            startBluetoothBlockerJob = launch {
                delay(15.secondsToMs())
                startBluetoothBlockerIfNecessary()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A translucent status bar lets content draw beneath it, which is why the selector, drawer
        // and loading overlay are pushed down by statusBarHeight below.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The window pans instead of resizing when the keyboard opens, and the keyboard starts
        // hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // These two variables are reused for each tab's icon pair; the !! throws if a drawable
        // resource cannot be loaded.
        var tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_fi_active)!!
        var tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_fi_inactive)!!
        // Every tab routes its tap to selectTab, which decides whether to load a fragment or open
        // the drawer.
        tabs.discover = BottomTabItemView(this, BottomTabItem(
            title = "Discover",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) })

        tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_live_active)!!
        tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_live_inactive)!!
        // Feed and live share title and icons; which of them appears depends on the household role
        // in forPetWithDevice.
        tabs.feed = BottomTabItemView(this, BottomTabItem(
            title = "Live",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) })

        tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_live_active)!!
        tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_live_inactive)!!
        tabs.live = BottomTabItemView(this, BottomTabItem(
            title = "Live",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) })

        tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_chart_active)!!
        tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_chart_inactive)!!
        // "--" is a placeholder until updateTabs writes the step count; selectPet resets it to
        // "--" whenever the pet changes.
        tabs.activity = BottomTabItemView(this, BottomTabItem(
            title = "--",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) })

        tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_rank_active)!!
        tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_rank_inactive)!!
        tabs.rank = BottomTabItemView(this, BottomTabItem(
            title = "Rank",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) })

        tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_dog)!!
        // The inactive profile icon is a grey-tinted copy; updateTabs later swaps in the pet's
        // photo when it has one.
        tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_dog)!!.tint(getColor(R.color.black65))
        // The profile tab takes an extra callback that expands the pet selector.
        tabs.profile = BottomTabItemView(this, BottomTabItem(
            title = "",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) }, { petSelectorView.isCollapsed = false })

        tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu)!!
        tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu)!!
        tabs.menu = BottomTabItemView(this, BottomTabItem(
            title = "Menu",
            inactiveIcon = tabInactiveIcon,
            activeIcon = tabActiveIcon
        ), { tab -> selectTab(tab) })

        // Every tab stays hidden until updateTabs shows the set that fits the current pet.
        tabs.all.forEach { it.visibility = View.GONE }

        // The outer frame stacks the drawer layout and, on top of it, the loading overlay.
        frameLayout {
            // DrawerLayout treats its first child as the content and the END-gravity frame below
            // as the drawer.
            drawerLayout = ankoView({ DrawerLayout(it) }, theme = 0) {
                addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                    override fun onDrawerOpened(drawerView: View) {
                        handleDrawerOpened()
                    }

                    override fun onDrawerClosed(drawerView: View) {
                        handleDrawerClosed()
                    }
                })

                // In this relative layout later children draw above earlier ones, so the pet
                // selector added last sits over the container and tab bar.
                relativeLayout {
                    // R.id.container is the target that loadFragment replaces into; it sits above
                    // the bottom nav so fragments never run under the tabs.
                    fragmentContainer = frameLayout {
                        backgroundColorResource = R.color.white
                        id = R.id.container
                        layoutParams = RelativeLayout.LayoutParams(
                                matchParent, matchParent
                        ).apply {
                            addRule(RelativeLayout.ABOVE, R.id.bottomNav)
                        }
                    }

                    // An 8dp strip just above the tab bar; updateTabs sets its gradient.
                    tabsShadowView = view {
                        layoutParams = RelativeLayout.LayoutParams(
                                matchParent, dip(8)
                        ).apply {
                            addRule(RelativeLayout.ABOVE, R.id.bottomNav)
                        }
                    }

                    // The tab bar receives the tab views in tabs.all order.
                    ankoView({ BottomTabBarView(it, tabs.all) }, theme = 0) {
                        id = R.id.bottomNav
                        layoutParams = RelativeLayout.LayoutParams(
                                matchParent, wrapContent
                        ).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                    }

                    // The selector fills the area below the status bar.
                    petSelectorView = ankoView({ PetSelectorView(it, true, true) }, theme = 0) {
                        listener = petSelectorViewListener
                        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent).apply {
                            topMargin = context.statusBarHeight()
                        }
                    }
                }

                // The single drawer panel; END gravity matches the Gravity.END used by openDrawer
                // and closeDrawer.
                frameLayout {
                    topPadding = statusBarHeight()
                    backgroundColorResource = R.color.white

                    layoutParams = DrawerLayout.LayoutParams(matchParent, matchParent).apply {
                        gravity = Gravity.RIGHT or Gravity.END
                    }


                    // Menu drawer content; openDrawer shows this frame or the inbox frame, never
                    // both.
                    drawerForMenu = frameLayout {
                        settingsView = ankoView({ SettingsView(it) }, theme = 0) {
                            listener = settingsViewListener
                        }
                    }

                    drawerForInbox = frameLayout {
                        // This id is where loadNotificationFeedFragmentIfNecessary places the
                        // inbox fragment.
                        id = R.id.rightDrawerContainer
                    }
                }.let { drawerView = it }

                // Locking it closed after layout stops an edge swipe from opening the drawer, so
                // only openDrawer can open it; handleDrawerOpened unlocks it so it can be swiped
                // shut.
                doOnLayout {
                    setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END)
                }
            }.lparams(matchParent, matchParent)

            // Added after the drawer layout so it covers the whole screen until selectPet fades it
            // out.
            loadingView = ankoView({ LoadingView(it) }, theme = 0) {
                show()
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                    topMargin = context.statusBarHeight()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Observers for this owner are removed first so that a second onStart does not register a
        // duplicate.
        appState.currentPet.removeObservers(this)
        // LiveData also delivers its current value when the observer becomes active, so the first
        // onStart with a stored pet calls selectPet through onCurrentPetChanged.
        appState.currentPet.observe(this, Observer { newPet ->
            onCurrentPetChanged(currentPet, newPet)
        })

        appState.unreadNotificationCount.removeObservers(this)
        // The feed tab shows a dot when the count is above zero; for example, 0 unread clears it
        // and 3 unread shows it.
        appState.unreadNotificationCount.observe(this, Observer {
            tabs.feed.item = tabs.feed.item.copy(
                    showNotificationDot = it > 0
            )
        })
    }

    override fun onResume() {
        super.onResume()
        // Each blocker checks its own condition and a one-minute cooldown since it was last
        // dismissed.
        startBluetoothBlockerIfNecessary()
        startLocationBlockerIfNecessary()
        startBackgroundRestrictionBlockerIfNecessary()

        // At most one prompt per resume: the review prompt is tried only when the motion prompt is
        // neither showing nor just shown.
        if (!showMotionPromptIfNecessary()) {
            showAppReviewPromptIfNecessary()
        }

        FeatureFlagManager.instance.refreshFlags()

        // A one-shot message left in preferences is shown once and then removed.
        Utils.getSharedPreferences().getString("pendingMessage", null)?.let {
            Utils.showMessage(this, it)
            Utils.getSharedPreferences().edit().remove("pendingMessage").apply()
        }

        // onPause unregistered the observer and stopped the loop, so both are restored here; with
        // no pet chosen yet, initCurrentPet picks one and starts the loop itself.
        currentPet?.id?.let {
            PetStateManager.instance.registerObserver(it, this)
            startHouseholdRefreshJob()
        } ?: run {
            initCurrentPet()
        }

        // Records the visible active tab on every resume.
        trackSelectedTab()
    }

    override fun onPause() {
        super.onPause()
        // Stops the refresh loop and any pending Bluetooth check while the screen is not in the
        // foreground.
        householdRefreshJob?.cancel()
        startBluetoothBlockerJob?.cancel()

        currentPet?.id?.let {
            PetStateManager.instance.unregisterObserver(this)
        }
    }

    /**
     * Also runs for fragments the system recreates, so they get their listener back without going
     * through selectTab.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is PetProfileFragment) {
            fragment.listener = this
        }

        if (fragment is FeedFragment) {
            fragment.listener = this
        }

        if (fragment is InboxFragment) {
            fragment.listener = this
        }
    }
    //endregion

    //region private methods
    private fun startHouseholdRefreshJob() {
        // Cancelling first keeps a single loop alive even when this is called from both onResume
        // and initCurrentPet.
        householdRefreshJob?.cancel()
        householdRefreshJob = launch {
            // Runs until the job is cancelled in onPause; each round waits 30 seconds, including
            // after a failed refresh.
            while (true) {
                // UI state is updated only when refreshSuspend returns true; a false result waits
                // for the next round.
                if (householdManager.refreshSuspend()) {
                    // Hands the refreshed pets and base ids to the BLE device manager.
                    FiApplication.instance.bleDeviceManager.setAuthorizedPets(householdManager.allPets)
                    FiApplication.instance.bleDeviceManager.authorizedBaseIds = householdManager.bases.map { it.baseId }

                    // True when any base is offline or lacks an accurate position; for example,
                    // one online base without an accurate position is enough to show the dots.
                    val needsBaseReconfiguration = householdManager.bases.any { !(it.isOnline && it.hasAccuratePosition) }
                    tabs.profile.item = tabs.profile.item.copy(showNotificationDot = needsBaseReconfiguration)
                    petSelectorView.showNotificationDot = needsBaseReconfiguration

                    settingsView.needsBaseReconfiguration = needsBaseReconfiguration
                    // The Wi-Fi networks item appears when any pet's device has Wi-Fi enabled.
                    settingsView.shouldShowWifiNetworks = householdManager.allPets.any { it.device?.isWifiEnabled == true }
                    settingsView.shouldShowNotifications = featureFlagManager.notificationsMenuItemEnabled

                    // Rebuilds the selector from the refreshed household data, then redraws its
                    // list.
                    updatePetSelectorViewPets()
                    petSelectorView.refreshList()
                }

                delay(30.secondsToMs())
            }
        }
    }

    /**
     * Ignores states for pets other than the current one, then applies the state on the main
     * dispatcher, because it touches views.
     */
    override suspend fun onPetStateChanged(petState: PetStateModel) {
        // This local only guards the id match; it shadows the field with the same name.
        val currentPet = currentPet?.let {
            if (it.id == petState.pet.id) {
                it
            } else {
                null
            }
        } ?: return

        withContext(Dispatchers.Main) {
            currentOngoingActivity = petState.ongoingActivity
            petState.currentActivitySummary.let { currentActivitySummary = it }
            updateTabs()
        }
    }

    /**
     * Picks a pet in this order: any pet whose device is in lost-dog mode, then the app state's
     * stored pet, then the first pet with a device or chip. With no pet that has a device or chip,
     * the screen closes and the splash screen starts instead.
     */
    fun initCurrentPet() {

        householdManager.allPets.find { it.hasDeviceOrChip }?.let {
            selectPet(pet = householdManager.allPets.firstOrNull {
                it.device?.operationParams?.mode == OperationParamsMode.LOST_DOG
            } ?: appState.currentPet.value ?: it)
        } ?: run {
            finish()
            SplashActivityStarter.start(this)
        }

        // Starts the refresh loop; onResume's other branch starts it when a pet already exists.
        startHouseholdRefreshJob()
    }

    /**
     * Acts only when no visible tab is active, then activates the first visible tab in tabs.all
     * order; for an owner with a device that is the feed tab.
     */
    fun selectFirstVisibleTabIfNecessary() {
        if (tabs.all.none { it.isActive && it.visibility == View.VISIBLE }) {
            tabs.all.firstOrNull { it.visibility == View.VISIBLE }?.let {
                selectTab(tab = it)
            }
        }
    }

    fun updateTabs() {
        // Starts from all-hidden so that tabs of the previous pet's kind do not stay visible.
        tabs.all.forEach { it.visibility = View.GONE }

        // A current pet with a device shows the full menu and tab set; any other case, including
        // no pet, falls to the chip-only branch below.
        currentPet?.device?.let { device ->
            settingsView.activateCollarItemView.visibility = View.GONE
            settingsView.primarySection.visibility = View.VISIBLE
            settingsView.diagnosticsItemView.visibility = View.VISIBLE
            settingsView.referralItemView.visibility = if (FeatureFlagManager.instance.referralsEnabled) View.VISIBLE else View.GONE
            tabs.forPetWithDevice.forEach { it.visibility = View.VISIBLE }

            // Until the first summary arrives the title keeps its current text, for example "--"
            // after a pet change.
            if (this::currentActivitySummary.isInitialized) {
                val totalSteps = currentActivitySummary.totalSteps
                // Below 100,000 the raw count is shown. 123,456 becomes 123.456 → "123.5K",
                // 2,345,678 becomes 2.345678 → "2.35M". At 999,999 the value 999.999 rounds to
                // "1000K" under the one-decimal format.
                tabs.activity.item = tabs.activity.item.copy(title = when {
                    totalSteps < 100000 -> totalSteps.commaSeparated()
                    totalSteps < 1000000 -> "${DecimalFormat("#.#").format(totalSteps / 1000.0)}K"
                    else -> "${DecimalFormat("#.##").format(totalSteps / 1000000.0)}M"
                })
            }

            // Lost mode turns the shadow red and turns the live tab into a red "LOST" tab.
            val petInLostMode = device.operationParams?.mode == OperationParamsMode.LOST_DOG

            // The gradient fades from clear at the top to a faint black or red just above the tab
            // bar.
            tabsShadowView.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(R.color.clear, if (petInLostMode) R.color.red35 else R.color.black10).map { color ->
                        getColor(color)
                    }.toIntArray()
            )

            tabs.live.item = tabs.live.item.copy(
                    title = if (petInLostMode) "LOST" else "Live",
                    titleColorOverride = if (petInLostMode) getColor(R.color.red) else null,
                    inactiveIcon = if (petInLostMode) ContextCompat.getDrawable(this, R.drawable.ic_dog)!!.tint(getColor(R.color.red)) else ContextCompat.getDrawable(this, R.drawable.ic_live_inactive)!!,
                    activeIcon = if (petInLostMode) ContextCompat.getDrawable(this, R.drawable.ic_dog)!!.tint(getColor(R.color.red)) else ContextCompat.getDrawable(this, R.drawable.ic_live_active)!!
            )
        } ?: run {
            // Chip-only branch: the menu offers collar activation in place of the device sections,
            // and the shadow uses the normal black tint.
            tabsShadowView.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(R.color.clear, R.color.black10).map { color ->
                        getColor(color)
                    }.toIntArray()
            )

            settingsView.activateCollarItemView.visibility = View.VISIBLE
            settingsView.primarySection.visibility = View.GONE
            settingsView.diagnosticsItemView.visibility = View.GONE
            settingsView.referralItemView.visibility = View.GONE
            tabs.forPetWithChip.forEach { it.visibility = View.VISIBLE }
        }

        // If the active tab was just hidden, it is deactivated so
        // selectFirstVisibleTabIfNecessary, which looks for an active and visible tab, can pick
        // another.
        if (tabs.all.firstOrNull { it.isActive }?.visibility == View.GONE) {
            tabs.all.firstOrNull { it.isActive }?.isActive = false
        }

        currentPet?.let {
            // The profile tab title is the pet's name.
            tabs.profile.item = tabs.profile.item.copy(title = it.name)

            val primaryPhoto = it.primaryPhoto
            val primaryPhotoUrl = primaryPhoto?.photoUrl
            if (primaryPhoto != null && primaryPhotoUrl != null) {
                // Loads the photo asynchronously, circle-cropped at the tab icon size, and uses it
                // for both icon states once ready; clearing the load leaves the current icon in
                // place.
                GlideApp.with(this)
                        .load(primaryPhotoUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(object : CustomTarget<Drawable>(dimen(R.dimen.bottom_tab_icon_size), dimen(R.dimen.bottom_tab_icon_size)) {
                            override fun onLoadCleared(placeholder: Drawable?) {}
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                tabs.profile.item = tabs.profile.item.copy(
                                        inactiveIcon = resource,
                                        activeIcon = resource
                                )
                            }
                        })
            } else {
                // Without a photo the dog icons are restored, since the previous pet's photo may
                // still be on the tab.
                val tabActiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_dog)!!
                val tabInactiveIcon = ContextCompat.getDrawable(this, R.drawable.ic_dog)!!.tint(getColor(R.color.black65))
                tabs.profile.item = tabs.profile.item.copy(
                        inactiveIcon = tabInactiveIcon,
                        activeIcon = tabActiveIcon
                )
            }
        }
    }

    private fun updatePetSelectorViewPets() {
        // Device pets from every household plus owned pets without a device; pets without a device
        // in households the user does not own are left out.
        val petsWithDevice = householdManager.allPets.filter { it.device != null }
        val otherPets = householdManager.ownedPets.filter { it.device == null }
        val allPets = petsWithDevice + otherPets
        // Weights: current pet 0, device 1, chip 2, other 3. sortedWith is stable, so pets with
        // equal weight keep their list order; for example, [chip A, device B, current C] becomes
        // [C, B, A].
        petSelectorView.setPets(allPets.sortedWith(Comparator { lhs, rhs ->
            val lhsWeight = when {
                lhs.id == currentPet?.id -> 0
                lhs.device != null -> 1
                lhs.chipId != null -> 2
                else -> 3
            }
            val rhsWeight = when {
                rhs.id == currentPet?.id -> 0
                rhs.device != null -> 1
                rhs.chipId != null -> 2
                else -> 3
            }

            lhsWeight.compareTo(rhsWeight)
        }))
    }

    /**
     * Each menu item logs a tracking event, then opens its screen.
     */
    private val settingsViewListener: SettingsView.Listener = object : SettingsView.Listener {
        override fun onAccountSelected() {
            Segment.analytics.track("Menu > Account Settings")
            AccountActivityStarter.start(this@MainActivity, householdManager.userAccount)
        }

        override fun onActivateCollarSelected() {
            Segment.analytics.track("Menu > Activate Collar")
            PetCreationActivityStarter.start(this@MainActivity, householdManager.userAccount, false)
        }

        override fun onCollarsSelected() {
            Segment.analytics.track("Menu > Collars")
            CollarsActivityStarter.start(this@MainActivity)
        }

        override fun onSafeZonesSelected() {
            Segment.analytics.track("Menu > Safe Zones")
            SafeZonesActivityStarter.start(this@MainActivity)
        }

        override fun onWifiNetworksSelected() {
            Segment.analytics.track("Menu > Wifi Networks")
            WifiNetworksActivityStarter.start(this@MainActivity)
        }

        // Owners open the household screen for the current pet; others open it for the first pet
        // of their first owned household, and nothing opens when they own no household with a pet.
        override fun onOwnersSelected() {
            Segment.analytics.track("Menu > Owners / Dog Walkers")
            // Returns after tracking when there is no current pet.
            val pet = currentPet ?: return
            val household = householdManager.householdForPetWithId(pet.id)
            if (household?.role == UserHouseholdRole.OWNER) {
                HouseholdActivityStarter.start(this@MainActivity, pet)
            } else {
                val ownedHousehold = householdManager.ownedHouseholds.firstOrNull()
                val ownedHouseholdPet = ownedHousehold?.pets?.firstOrNull()
                if (ownedHouseholdPet != null) {
                    HouseholdActivityStarter.start(this@MainActivity, ownedHouseholdPet)
                }
            }
        }

        override fun onNotificationsSelected() {
            Segment.analytics.track("Menu > Notifications")
            NotificationsActivityStarter.start(this@MainActivity)
        }

        override fun onRescuesSelected() {
            Segment.analytics.track("Menu > Manage Rescues")
            WebViewActivityStarter.start(this@MainActivity, "Rescues", "https://shop.collars.example/rescue/placement?nav=false", null)
        }

        override fun onChargingBasesSelected() {
            Segment.analytics.track("Menu > Bases")
            ChargingBasesActivityStarter.start(this@MainActivity)
        }

        override fun onReferAFriendSelected() {
            Segment.analytics.track("Menu > Share Fi")
            WebViewActivityStarter.start(this@MainActivity, "Refer a Friend", "https://shop.collars.example/referrals/?utm_medium=app&utm_source=app_menu&nav=false&hasSharing=true", null)
        }

        override fun onHelpCenterSelected() {
            Segment.analytics.track("Menu > Help Center")

            // Opens the help center with the contact-us and conversations buttons hidden.
            HelpCenterActivity.builder()
                    .withContactUsButtonVisible(false)
                    .withShowConversationsMenuButton(false)
                    .show(this@MainActivity)
        }

        // Asks for an email and passes it, trimmed, to impersonateUser.
        override fun onImpersonateSelected() {
            AlertDialog.Builder(this@MainActivity).apply {
                // Assigned inside setView below, before the dialog is shown, so the button
                // callback always finds it set.
                lateinit var editText: EditText
                setTitle("Enter User Email")
                setPositiveButton("Impersonate") { _, _ ->
                    impersonateUser(editText.text.toString().trim())
                }
                setNegativeButton("Cancel", null)
                setView(FrameLayout(context).apply {
                    horizontalPadding = dip(20)

                    editText = EditText(context).apply {
                        inputType = InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    }
                    addView(editText)
                })
                create().show()
            }
        }

        override fun onDiagnosticsSelected() {
            Segment.analytics.track("Menu > System Diagnostics")
            // Passes only pets that have a device, along with every base.
            DiagnosticsActivityStarter.start(this@MainActivity, householdManager.allPets.filter{it.device != null}.toCollection(ArrayList()), householdManager.bases.toCollection(ArrayList()))
        }

        // Signs out only after the user confirms.
        override fun onSignOutSelected() {
            FiDialog(this@MainActivity).apply {
                setMessage("Are you sure you want to sign out?")
                setPositiveButton("Yes") {
                    signOut()
                }
                setNegativeButton("Cancel")
            }.show()
        }

    }

    private val petSelectorViewListener: PetSelectorView.Listener = object : PetSelectorView.Listener {
        override fun onPetSelected(pet: PetModel) {
            // The selector collapses first; a pet without a device or chip opens its profile
            // screen and does not become the current pet.
            petSelectorView.isCollapsed = true
            if (pet.hasDeviceOrChip) {
                selectPet(pet)
            } else {
                PetProfileActivityStarter.start(this@MainActivity, pet.id)
            }
        }

        override fun onMenuClicked() {
            openDrawer(drawerForMenu)
        }

        override fun onAddPetSelected() {
            PetCreationActivityStarter.start(this@MainActivity, householdManager.userAccount, false)
        }
    }

    fun selectPet(pet: PetModel) {
        // True for the first pet and for any pet with a different id.
        val petChanged = currentPet == null || (currentPet?.id != pet.id)
        // Compares the household roles of the old and new pet; for example, switching from an
        // owned pet to a walked pet changes the role, so the feed and live tabs swap. False when
        // there was no previous pet.
        val householdChanged = currentPet?.let {
            householdManager.householdForPetWithId(it.id)?.role != householdManager.householdForPetWithId(pet.id)?.role
        } ?: false

        currentPet = pet
        // Only a pet change re-registers for state and updates the app state. The observer then
        // sees the new pet as both old and new, so onCurrentPetChanged does not call back into
        // selectPet.
        if (petChanged) {
            PetStateManager.instance.unregisterObserver(this)
            PetStateManager.instance.registerObserver(pet.id, this)
            appState.currentPet.value = pet
        }

        // Runs after currentPet is assigned because both methods read it.
        updateTabs()
        updatePetSelectorViewPets()

        if (petChanged) {
            // Written after updateTabs, which may have shown the previous pet's step count from
            // the still-stored summary.
            tabs.activity.item = tabs.activity.item.copy(title = "--")
        }

        // Reselecting the active tab rebuilds its fragment for the new pet; if no visible tab is
        // active, the first visible one is chosen.
        if (petChanged || householdChanged) {
            tabs.all.find { it.isActive && it.visibility == View.VISIBLE }?.let {
                selectTab(it)
            } ?: run {
                selectFirstVisibleTabIfNecessary()
            }
        }
        // The pet and its tabs are ready, so the overlay shown since onCreate lets touches through.
        loadingView.fadeOut()
    }

    private fun onCurrentPetChanged(oldPetModel: PetModel?, newPetModel: PetModel?) {
        // A null new value is ignored, and so is a value with the current pet's id.
        newPetModel?.let {
            if (it.id != oldPetModel?.id) {
                selectPet(it)
            }
        }
    }

    private fun selectTab(tab: BottomTabItemView) {

        // The menu tab only opens the drawer and never becomes the active tab.
        if (tab == tabs.menu) {
            openDrawer(drawerForMenu)
            Segment.analytics.track("Tab Bar > Menu")
        } else {
            tab.isActive = true

            trackSelectedTab()

            // A new fragment is built on every selection, so tapping the active tab again reloads
            // it.
            val fragment: BaseFragment = when (tab) {
                tabs.discover -> DiscoverFragmentStarter.newInstance()
                tabs.feed -> {
                    // Only owners get a history list: their owned pets with devices, with the
                    // current pet first because false sorts before true.
                    val showFeedHistory = currentPet?.let {
                        householdManager.householdForPetWithId(it.id)?.role == UserHouseholdRole.OWNER
                    } ?: false
                    val ownedPets = if (showFeedHistory) {
                        householdManager.ownedPets
                            .filter { it.device != null }
                            .sortedWith(Comparator { lhs, rhs ->
                                (lhs.id != currentPet?.id).compareTo(rhs.id != currentPet?.id)
                            })

                    } else {
                        listOf()
                    }

                    // With the inbox enabled, its fragment is attached to the drawer before the
                    // feed loads.
                    if (FeatureFlagManager.instance.notificationInboxEnabled) {
                        loadNotificationFeedFragmentIfNecessary()
                    }
                    FeedFragmentStarter.newInstance(ownedPets.toCollection(ArrayList()))
                }
                tabs.live -> {
                    LiveFragmentStarter.newInstance(currentPet, false)
                }
                // These tabs are shown only for a current pet with a device, so currentPet is
                // expected to be set here; null throws.
                tabs.activity -> ActivityFragmentStarter.newInstance(currentPet!!.id)
                tabs.rank -> PacksFragmentStarter.newInstance(currentPet!!.id, true)
                tabs.profile -> PetProfileFragmentStarter.newInstance(currentPet!!.id, false)
                else -> throw IllegalArgumentException("Tab not supported")
            }

            loadFragment(fragment)

            // The profile tab pins the selector header and shows its menu button, and the
            // container moves down by the header height so content starts below the header.
            petSelectorView.isHeaderFixed = tab == tabs.profile
            petSelectorView.isMenuButtonShown = tab == tabs.profile

            with (fragmentContainer) {
                val relativeLayoutParams = layoutParams as RelativeLayout.LayoutParams
                relativeLayoutParams.topMargin = if (tab == tabs.profile) {
                    dimen(R.dimen.header_height)
                } else {
                    0
                }

                layoutParams = relativeLayoutParams
            }
        }
    }

    private fun trackSelectedTab() {
        // Only a tab that is both active and visible is tracked; with none, nothing is logged.
        tabs.all.find { it.isActive && it.visibility == View.VISIBLE }?.let {
            when (it) {
                tabs.discover -> Segment.analytics.track("Tab Bar > Discover")
                tabs.feed -> Segment.analytics.track("Tab Bar > Feed")
                tabs.live -> Segment.analytics.track("Tab Bar > Live")
                tabs.activity -> Segment.analytics.track("Tab Bar > Activity")
                tabs.rank -> Segment.analytics.track("Tab Bar > Ranking")
                tabs.profile -> Segment.analytics.track("Tab Bar > Profile")
            }
        }
    }

    private fun loadFragment(fragment: Fragment) {
        // Replaces the container synchronously, without a back stack, so Back leaves the activity.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
    }

    private fun openDrawer(specificDrawer: View) {
        // Views that are not one of the two drawer frames are ignored.
        if (!drawers.contains(specificDrawer)) return

        // Only the requested content stays visible; the open and close handlers read this
        // visibility to know which drawer is showing.
        drawers.forEach { it.visibility = if (it == specificDrawer) View.VISIBLE else View.GONE }
        drawerLayout.openDrawer(Gravity.END)
    }

    private fun handleDrawerOpened() {
        // Unlocked while open so the user can swipe it shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView)
        when {
            drawerForInbox.visibility == View.VISIBLE -> {
                // Records when the inbox was opened; closing it later clears badges up to this
                // time.
                lastTimeNotificationChecked = Calendar.getInstance().time
                loadNotificationFeedFragmentIfNecessary()
            }
            drawerForMenu.visibility == View.VISIBLE -> {
                Segment.analytics.track("Menu > Open")
                settingsView.scrollTo(0, 0)
            }
        }
    }

    private fun handleDrawerClosed() {
        // Relocked once closed, so an edge swipe cannot reopen it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView)
        when {
            drawerForInbox.visibility == View.VISIBLE -> {
                Segment.analytics.track(SocialEvent.NotificationInboxClosed, SocialComponent.NotificationFeed)
                // Uses the time recorded when the inbox opened.
                dismissNotificationBadges()
            }
            drawerForMenu.visibility == View.VISIBLE -> {
                Segment.analytics.track("Menu > Close")
                settingsView.scrollTo(0, 0)
            }
        }
    }

    private fun loadNotificationFeedFragmentIfNecessary() {
        // Any attached InboxFragment counts, so the inbox is created once and later calls do
        // nothing.
        val notificationFeedFragment = supportFragmentManager.fragments.find { it is InboxFragment }
        if (notificationFeedFragment == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.rightDrawerContainer, InboxFragmentStarter.newInstance())
                    .commitNow()
        }
    }

    /**
     * Returns true when a prompt is showing or was just shown. It shows only with background
     * location granted, the flag on, no earlier request and activity recognition not yet granted.
     */
    private fun showMotionPromptIfNecessary(): Boolean {
        if (motionPromptDialog?.isShowing == true) {
            return true
        }

        if (!Utils.canAccessBackgroundLocation()) {
            return false
        }

        if (!featureFlagManager.motionActivityReportingEnabled) {
            return false
        }

        if (Utils.hasRequestedActivityRecognition) {
            return false
        }

        if (Utils.canAccessActivityRecognition) {
            return false
        }

        motionPromptDialog = FiDialog(this).apply {
            supertitle = "NEW FEATURE"
            imageRes = R.drawable.ic_car_ride
            setTitle("Advanced Walk Tracking")
            setMessage("Enable this option to enhance your Fi collar's ability to detect complex motion patterns like car rides.")
            setPositiveButton("Ok, got it!") {
                requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), 0)
            }
            show()
        }
        // Marked as requested as soon as the dialog is shown, so it appears at most once even if
        // the user never taps the button.
        Utils.hasRequestedActivityRecognition = true

        return true
    }

    private fun showAppReviewPromptIfNecessary(): Boolean {
        if (appReviewPromptDialog?.isShowing == true) {
            return true
        }

        if (!featureFlagManager.shouldPromptAppReview) {
            return false
        }

        // Recorded in preferences before the dialog appears.
        Utils.getSharedPreferences().edit().putBoolean("hasPromptedAppReview", true).apply()
        appReviewPromptDialog = FiDialog(this).apply {
            setTitle("Are you enjoying Fi?")
            setMessage("We'd love your feedback on the Play Store!")
            setPositiveButton("Rate it") {
                // Opens this app's store listing, restricted to the store app's package.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    `package` = "com.android.vending"
                }

                startActivity(intent)
            }
            setNegativeButton("No, thanks")
            show()
        }

        return true
    }
    //endregion

    //region feedFragment.listener overrides
    override fun onPetFeedItemSelected(selectedPet: PetModel) {
        // The live tab is visible only for non-owners with a device. After the live tab loads for
        // the current pet, a pet change makes selectPet reselect live with the new pet. Owners
        // open a separate live screen.
        if (tabs.live.visibility == View.VISIBLE) {
            selectTab(tabs.live)
            if (currentPet?.id != selectedPet.id) {
                householdManager.petWithId(selectedPet.id)?.let {
                    selectPet(pet = it)
                }
            }
        } else {
            LiveActivityStarter.start(this, selectedPet)
        }
    }

    override fun onStreakFeedItemSelected(petId: String) {
        // Same pattern: switch tab first, then switch pet, which reloads the tab when the pet
        // changed.
        selectTab(tabs.activity)
        if (currentPet?.id != petId) {
            householdManager.petWithId(petId)?.let {
                selectPet(pet = it)
            }
        }
    }

    override fun onRankingFeedItemSelected(petId: String) {
        selectTab(tabs.rank)
        if (currentPet?.id != petId) {
            householdManager.petWithId(petId)?.let {
                selectPet(pet = it)
            }
        }
    }

    override fun onNotificationFeedIconTapped() {
        // With the inbox disabled, the tap does nothing.
        if (FeatureFlagManager.instance.notificationInboxEnabled) {
            loadNotificationFeedFragmentIfNecessary()
            openDrawer(drawerForInbox)
        }
    }

    override fun onClappableWalkFeedItemSelected(petId: String) {
        PublicPetProfileActivityStarter.start(this, petId)
    }
    //endregion

    //region petProfileFragment.listener overrides
    override fun onRequestEditProfile(pet: PetModel) {
        EditPetProfileActivityStarter.start(this, pet)
    }

    override fun onRequestViewPhoto(photoId: String) {
        // Assumes a current pet; null throws.
        startActivityForResult(PetPhotosListActivityStarter.getIntent(this, currentPet!!.id, photoId), 0)
    }

    override fun onRequestAddCollar(pet: PetModel) {
        // Collar activation requires background location access; without it the location blocker
        // opens.
        if (!Utils.canAccessBackgroundLocation()) {
            LocationBlockerActivityStarter.start(this)
        } else {
            ModuleActivationActivityStarter.startForResult(this, currentPet, 0)
        }
    }
    //endregion

    //region inboxFeedFragment.listener overrides
    override fun onInboxOpenDiscoverTabTapped() {
        selectTab(tabs.discover)
        // Closes the drawer after switching to the discover tab.
        drawerLayout.closeDrawer(Gravity.END)
    }

    override fun onInboxSwipeRefresh(date: Date) {
        // Clears badges up to the date the inbox passes in, not the time it was opened.
        dismissNotificationBadges(date)
    }

    /**
     * Stores the date as the last-read timestamp, keeps it for the next close, and zeroes the
     * unread count, which clears the feed tab's dot through the observer set up in onStart.
     */
    private fun dismissNotificationBadges(date: Date = lastTimeNotificationChecked) {
        Utils.getSharedPreferences().edit()
            .putObject("last_read_notification_timestamp", date)
            .apply()
        lastTimeNotificationChecked = date
        appState.unreadNotificationCount.postValue(0)
    }
    //endregion

    private fun signOut() {
        // The session is cleared before the activity closes and the landing screen starts.
        Utils.clearSession()
        finish()
        LandingActivityStarter.start(this)
    }

    /**
     * Sends the email to the impersonation endpoint with the app's headers. On success the current
     * session is replaced with the returned one and the app restarts at the splash screen; any
     * error only shows a message.
     */
    private fun impersonateUser(email: String) {
        AndroidNetworking.post("${ApiUtils.getApiUrl()}/auth/impersonate")
                .apply { addFiHeaders() }
                .addBodyParameter("email", email)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // A missing key or a non-string value throws here, before the current
                        // session is cleared.
                        val sessionId: String = response.get("sessionId") as String
                        val userId: String = response.get("userId") as String
                        val userEmail: String = response.get("email") as String

                        Utils.clearSession()
                        Utils.startSession(sessionId)
                        Utils.identifyUser(userId, userEmail)

                        finish()
                        SplashActivityStarter.start(this@MainActivity)
                    }

                    override fun onError(anError: ANError) {
                        Utils.showMessage(this@MainActivity, "We've encountered an error. Please make sure the email you entered is correct.")
                    }
                })
    }

    private fun startLocationBlockerIfNecessary() {
        // Skipped when no pet has a device; the same guard opens the other two blockers.
        if (householdManager.allPets.none{it.device != null}) {
            return
        }

        if (!Utils.canAccessBackgroundLocation()) {
            // The key is the blocker's class name plus ".lastDismissed"; the default 0 lets the
            // first check always launch.
            val lastDismissed = Utils.getSharedPreferences()
                    .getLong("${LocationBlockerActivity::class.simpleName}.lastDismissed", 0L)
            // Launches only when the last dismissal was over a minute ago; for example, 30,000 ms
            // ago is under 60,000, so nothing opens.
            if (Date().time - lastDismissed > 1.minutesToMs()) {
                FiLogger.i(PermissionBlockerActivity.TAG, "Launching blocker: ${LocationBlockerActivity::class.simpleName}")
                LocationBlockerActivityStarter.start(this)
            }
        }
    }

    private fun startBluetoothBlockerIfNecessary() {
        if (householdManager.allPets.none{it.device != null}) {
            return
        }

        // A device without a Bluetooth adapter yields null, and no blocker opens.
        getSystemService(BluetoothManager::class.java)!!.adapter?.let {
            // Opens when Bluetooth is off or the app lacks Bluetooth access, with the same
            // one-minute cooldown.
            if (!it.isEnabled || !Utils.canAccessBluetooth()) {
                val lastDismissed = Utils.getSharedPreferences()
                        .getLong("${BluetoothBlockerActivity::class.simpleName}.lastDismissed", 0L)
                if (Date().time - lastDismissed > 1.minutesToMs()) {
                    FiLogger.i(PermissionBlockerActivity.TAG, "Launching blocker: ${BluetoothBlockerActivity::class.simpleName}")
                    BluetoothBlockerActivityStarter.start(this)
                }
            }
        }
    }

    private fun startBackgroundRestrictionBlockerIfNecessary() {
        if (householdManager.allPets.none{it.device != null}) {
            return
        }

        // isBackgroundRestricted exists from Android P; older versions never show this blocker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activityManager.isBackgroundRestricted) {
                val lastDismissed = Utils.getSharedPreferences()
                        .getLong("${BackgroundRestrictionBlockerActivity::class.simpleName}.lastDismissed", 0L)
                if (Date().time - lastDismissed > 1.minutesToMs()) {
                    FiLogger.i(PermissionBlockerActivity.TAG, "Launching blocker: ${BackgroundRestrictionBlockerActivity::class.simpleName}")
                    BackgroundRestrictionBlockerActivityStarter.start(this)
                }
            }
        }
    }
    //endregion
}
