/*
 * Decides where the app goes on launch and shows only a hidden retry button while it works.
 * onStart deletes a few stored files once, records a push open, and starts a Branch session
 * holding a locked Mutex that the session callback releases after it may copy a deep link into the
 * intent. On each onResume, resolveAndStartNextActivity waits up to 10 seconds for that lock, then
 * routes by login state, account data and pets, and starts the next screen. Work runs on the main
 * thread under a Job made in onCreate and cancelled in onDestroy. A 401 clears the session, and
 * any other failure reveals the retry button.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.apollographql.apollo.exception.ApolloHttpException
import com.elbedor.fi.R
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.utils.DeeplinkRouter
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.worker.PushEventTrackingWorker
import io.branch.referral.Branch
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.StructuredLogs

@MakeActivityStarter
class SplashActivity : AppCompatActivity(), CoroutineScope, KoinComponent {

    private val householdManager: HouseholdManager by inject()
    private val featureFlagManager: FeatureFlagManager by inject()
    private val appState: AppState by inject()

    private lateinit var retryButton: TextView
    /**
     * Parent of every coroutine launched here, so cancelling it in onDestroy stops routing that is
     * still pending.
     */
    private lateinit var job: Job
    /**
     * A fresh, locked Mutex is made in each onStart, and only the Branch callback unlocks it. The
     * routing coroutine polls isLocked instead of acquiring the lock.
     */
    internal lateinit var branchLock: Mutex

    /**
     * Main dispatcher, so view changes and startActivity calls inside launch run on the UI thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        relativeLayout {
            retryButton = textView("RETRY") {
                padding = dip(16)
                gravity = Gravity.CENTER
                dinNarrowDemi(20f, R.color.black50)
                backgroundColor = context.getColor(R.color.clear)
                foreground = null
                visibility = View.GONE
                setOnClickListener {
                    resolveAndStartNextActivity()
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                alignParentBottom()
                centerHorizontally()
                // A quarter of the screen height in dp. For example, an 800dp screen gives a 200dp
                // margin.
                bottomMargin = dip(resources.configuration.screenHeightDp / 4)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Fix for google bug 154855417
        try {
            // The "fixed" flag makes the deletions run only once per install or data clear. Errors
            // are swallowed so the splash still proceeds.
            val prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            if (!prefs.contains("fixed")) {
                File(filesDir, "ZoomTables.data").delete()
                File(filesDir, "SavedClientParameters.data.cs").delete()
                File(filesDir, "DATA_ServerControlledParametersManager.data.v1.$packageName").delete()
                prefs.edit()
                    .putBoolean("fixed", true)
                    .apply()
            }
        } catch (_: Exception) {}

        if (intent.hasExtra("PUSH_DATA")) {
            PushEventTrackingWorker.track(this, intent, PushEventTrackingWorker.EventType.OPENED)
        }

        branchLock = Mutex(true)
        Branch.sessionBuilder(this)
                .withCallback { referringParams, error ->
                    try {
                        // intent.data is replaced only when the router yields a Uri. The finally
                        // block releases the lock even on failure, so the wait does not run its
                        // full 10 seconds.
                        if (referringParams != null) DeeplinkRouter.createUriFromBranch(referringParams)?.let { intent.data = it }
                    } catch (_: Exception) {} finally {
                        branchLock.unlock()
                    }
                }
                .init()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent.data and its extras then see the newest launch intent.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen routes again.
        resolveAndStartNextActivity()
        FiLogger.i(TAG, "App launched", StructuredLogs.AppLaunch())
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private fun resolveAndStartNextActivity() {
        retryButton.visibility = View.GONE
        launch {
            try {
                // Wait up to 10 seconds for the Branch session callback to release the lock
                withTimeoutOrNull(10_000) {
                    // On timeout, withTimeoutOrNull returns null and routing goes on with whatever
                    // intent.data holds at that point.
                    while (branchLock.isLocked) {
                        delay(100)
                    }
                }
                if (!Utils.isLoggedIn) {
                    // Logged-out users go to Landing with the deep link data attached, and no
                    // refresh calls are made.
                    startActivity(LandingActivityStarter.getIntent(this@SplashActivity).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).setData(intent.data))
                    finish()
                    return@launch
                }

                intent.data?.let { DeeplinkRouter.attemptProcessJoinUri(it) }
                // Refresh feature flags
                featureFlagManager.refreshFlagsSuspend()

                householdManager.refreshSuspend(true)

                val user = householdManager.userAccount
                val pets = householdManager.allPets
                val firstPet = pets.firstOrNull()
                val firstPetWithDevice = pets.firstOrNull { it.hasDeviceOrChip }
                // If the local state doesn't contain a pet selection, grab the first pet with a device if any otherwise grab the first pet.
                if (appState.currentPet.value == null) {
                    (firstPetWithDevice ?: firstPet)?.let { appState.currentPet.value = it }
                }

                // Both must hold: the account has no phone number and the stored flag is true.
                val needsPhoneNumber = user.phoneNumber == null && Utils.sharedPreferences.getBoolean("needsPhoneNumber", false)

                // The order matters: phone number first, then pet creation when there are no pets,
                // then onboarding of the first pet when no pet has a device or chip, and otherwise
                // main.
                when {
                    needsPhoneNumber -> PhoneNumberActivityStarter.start(this@SplashActivity, true)
                    firstPet == null -> PetCreationActivityStarter.start(this@SplashActivity, user, true)
                    firstPetWithDevice == null -> {
                        val petHousehold = householdManager.householdForPetWithId(firstPet.id)
                        // If no household is found, the !! throws, and the catch below shows the
                        // retry button.
                        OnboardingActivityStarter.start(this@SplashActivity, firstPet, petHousehold!!.id)
                    }
                    else -> {
                        val mainIntent = MainActivityStarter.getIntent(this@SplashActivity)
                        val deeplinkRouterIntent = intent.data?.let { intentFromDeeplinkRouter(it) }
                        // Main comes first and the deep link target sits on top, so Back from the
                        // target returns to main. A null deep link intent is dropped.
                        val activityStack = listOf(mainIntent, deeplinkRouterIntent).filterNotNull().toTypedArray()
                        startActivities(activityStack)
                    }
                }
                // Every routing branch ends here, removing the splash from the back stack.
                finish()
            } catch (e: Exception) {
                // This catches failures from the refresh calls and the routing alike, but only an
                // HTTP 401 counts as a logout.
                if (e is ApolloHttpException && e.code() == 401) {
                    // A 401 is treated like a logout
                    Utils.clearSession()
                    LandingActivityStarter.startWithFlags(this@SplashActivity, Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    finish()
                } else {
                    // Any other failure lets the user retry
                    retryButton.visibility = View.VISIBLE
                }
            }
        }
    }

    private suspend fun intentFromDeeplinkRouter(uri: Uri): Intent? {
        try {
            if (!DeeplinkRouter.canHandleUri(uri)) return null

            val uriBuilder = uri.buildUpon()

            // A play store referrer, when present, replaces the query of the deep link
            val playStoreReferrer = intent.getStringExtra("market_referrer")
            if (playStoreReferrer != null) {
                // The whole encoded query is swapped. For example, a link ending in ?a=1 with a
                // referrer of b=2 becomes ?b=2.
                uriBuilder.encodedQuery(playStoreReferrer)
            }

            val finalUri = uriBuilder.build()
            val source = intent.getStringExtra("SOURCE")
            // The SOURCE extra, which may be null, is passed through to the router with the
            // rebuilt Uri.
            return DeeplinkRouter.getIntentFromUri(this, finalUri, source)
        } catch (_: Exception) {
            // Any failure means no deep link screen, so only main is started.
            return null
        }
    }

    companion object {
        val TAG: String = "SplashActivity"
    }
}
