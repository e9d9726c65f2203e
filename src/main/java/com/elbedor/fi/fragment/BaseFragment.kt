/*
 * Base for the app's Anko-built fragments. It injects the shared state and managers through Koin
 * and gives each fragment a main-thread coroutine scope. That scope is cancelled in onDestroy,
 * which stops any coroutine a subclass launched. Subclasses supply their view through createView.
 * Loading indicators and actions are forwarded to the host activity only when the host is a
 * FragmentContainerActivity.
 */
package com.elbedor.fi.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.elbedor.fi.activity.FragmentContainerActivity
import com.elbedor.fi.ble.BleDeviceManager
import com.elbedor.fi.di.AppState
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.model.PetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.jetbrains.anko.AnkoContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Fragment(), KoinComponent, CoroutineScope {

    interface FragmentAction

    private val job = Job()
    /**
     * The Main dispatcher lets coroutines touch views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * The JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getAppState function. The same applies to the other renamed accessors.
     */
    @get:JvmName("appState")
    val appState: AppState by inject()
    @get:JvmName("householdManager")
    val householdManager: HouseholdManager by inject()
    val featureFlagManager: FeatureFlagManager by inject()
    val bleDeviceManager: BleDeviceManager by inject()

    fun getAppState(): AppState = appState

    fun getHouseholdManager(): HouseholdManager = householdManager

    val currentPet: PetModel
        @JvmName("currentPet")
        get() = appState.currentPet.value!!

    fun getCurrentPet(): PetModel = currentPet

    /**
     * Subclasses override this to ask for a different keyboard behaviour.
     */
    open val softInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED

    var loading: Boolean = false
        @JvmName("loading")
        get
        @JvmName("loading")
        set(value) {
            field = value
            (activity as? FragmentContainerActivity)?.loadingView?.let {
                if (value) it.show() else it.hide()
            }
        }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean = loading

    abstract fun createView(ankoContext: AnkoContext<Context>): View

    /**
     * Inflater and container are ignored, and the view hierarchy comes entirely from createView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createView(AnkoContext.create(requireContext()))

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops coroutines that are still running, so results arriving after
        // destruction are never delivered.
        job.cancel()
    }

    /**
     * Returns false by default, meaning the fragment did not handle the touch.
     */
    open fun onTouchEvent(event: MotionEvent): Boolean = false

    fun performAction(action: FragmentAction) {
        (activity as? FragmentContainerActivity)?.handleFragmentAction(action)
    }
}
