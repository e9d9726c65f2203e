/*
 * Base class for the app's activities. It provides Koin-injected managers and app state, and a
 * coroutine scope tied to the activity lifecycle. The scope's Job is created in onCreate and
 * cancelled in onDestroy, so launched coroutines run on the main thread and end with the activity.
 * A receiver watches Bluetooth adapter state between onResume and onPause and forwards on and off
 * changes to an overridable hook. The base context is given a configuration with font scale fixed
 * at 1.
 */
package com.elbedor.fi.activity

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elbedor.fi.ble.BleDeviceManager
import com.elbedor.fi.di.AppState
import com.elbedor.fi.manager.CommentManager
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.manager.OperationParamsManager
import com.elbedor.fi.manager.PetStateManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class BaseActivity : AppCompatActivity(), KoinComponent, CoroutineScope {

    //------------------------------------------------------------------------//
    // properties
    //------------------------------------------------------------------------//

    protected val appState: AppState by inject()
    /**
     * Each manager is resolved lazily from Koin on first access.
     */
    protected val householdManager: HouseholdManager by inject()
    protected val featureFlagManager: FeatureFlagManager by inject()
    protected val bleDeviceManager: BleDeviceManager by inject()
    protected val commentManager: CommentManager by inject()
    protected val petStateManager: PetStateManager by inject()
    protected val operationParamsManager: OperationParamsManager by inject()

    /**
     * Touching coroutineContext before onCreate throws, because the job is not yet initialized.
     */
    private lateinit var job: Job

    /**
     * Adding the job makes all coroutines launched in this scope its children, so cancelling the
     * job in onDestroy cancels them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val bluetoothStateBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The ERROR default and the turning on or off states match no branch and are
                    // ignored.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_ON -> { onBluetoothStateChanged(true) }
                        BluetoothAdapter.STATE_OFF -> { onBluetoothStateChanged(false) }
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------------//
    // overrides
    //------------------------------------------------------------------------//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        job = Job()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Pin the font scale so system font size settings don't affect layouts
        val overrideConfiguration = Configuration(newBase?.resources?.configuration)
        overrideConfiguration.fontScale = 1f
        applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onResume() {
        super.onResume()

        // Registering here and unregistering in onPause keeps the pair balanced. The hook fires
        // only while the activity is in the foreground.
        registerReceiver(this.bluetoothStateBroadcastReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(this.bluetoothStateBroadcastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()

        job.cancel()
    }

    /**
     * Subclasses override this to react when Bluetooth turns on (true) or off (false). By default
     * nothing happens.
     */
    open fun onBluetoothStateChanged(isEnabled: Boolean) { }
}
