/*
 * Reacts to Bluetooth ACL-connected broadcasts on Android 12 and later by waiting five seconds,
 * then reading the connected or updating modules from the Koin-injected BleDeviceManager. It
 * starts ModuleConnectionService in the foreground with the first module's authorized entry and
 * the module count. The receiver is its own coroutine scope on the main dispatcher.
 */
package com.elbedor.fi.ble

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.elbedor.fi.log.FiLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BleConnectionBroadcastReceiver :
    BroadcastReceiver(),
    KoinComponent,
    CoroutineScope {
    private val job: CompletableJob by lazy { Job() }
    private val bleDeviceManager: BleDeviceManager by inject()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
            // Below API level S (31), the broadcast is ignored and no service is started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return
            }
            launch {
                // Wait before querying the connected modules.
                delay(5000)
                val bleDevices = bleDeviceManager.connectedOrUpdatingModules
                if (bleDevices.isEmpty()) {
                    return@launch
                }
                // With several modules, only the first one's serial number selects the authorized
                // entry, while the full count is still passed on.
                val bleDevice = bleDevices.first()
                val bleDeviceInfo =
                    bleDevice.getInfo() ?: return@launch
                FiLogger.i(TAG, "Launching ModuleConnectionService")
                // Failures from fetching authorized modules or starting the service are logged
                // here instead of propagating out of the coroutine.
                try {
                    val authorizedModules = bleDeviceManager.getAuthorizedModules()
                    ModuleConnectionService.startInForeground(
                        context,
                        authorizedModules[bleDeviceInfo.serialNumber],
                        bleDevices.size,
                    )
                } catch (exception: Exception) {
                    FiLogger.e(TAG, "Unable to launch ModuleConnectionService", exception)
                }
            }
        }
    }

    companion object {
        private const val TAG = "BleConnectionBroadcastReceiver"
    }
}
