// Stand-in for the air between the phone and the app's Bluetooth LE devices under Robolectric: devices put in range
// advertise once a second to the scans the app has running in ShadowBluetoothLeScanner (callback scans get onScanResult
// or batches, PendingIntent scans get the intent with EXTRA_LIST_SCAN_RESULT, as the system sends them), and accept
// the app's connections. Time runs with the main looper, so a test advances it with ShadowLooper.idleFor.
package stubs.devices

import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeScanner

class Airwaves {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    private val main = Handler(Looper.getMainLooper())
    private val devices = linkedSetOf<StubBleDevice>()
    private val lastBatch = mutableMapOf<Any, Long>()
    private val tick = Runnable { advertise() }

    fun putInRange(vararg inRange: StubBleDevice) {
        inRange.forEach { d ->
            d.inRange = true
            d.listen(adapter.getRemoteDevice(d.address))
            devices += d
        }
        main.removeCallbacks(tick)
        main.post(tick)
    }

    private fun advertise() {
        if (devices.isEmpty()) return
        val now = SystemClock.elapsedRealtime()
        val scanner = adapter.bluetoothLeScanner?.let { Shadow.extract<ShadowBluetoothLeScanner>(it) }
        for (scan in scanner?.activeScans.orEmpty()) {
            val results = devices.map { it.advertisement(adapter.getRemoteDevice(it.address)) }
                .filter { r -> scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(r) } }
            val key: Any = scan.scanCallback() ?: scan.pendingIntent() ?: continue
            val delay = scan.scanSettings()?.reportDelayMillis ?: 0L
            if (results.isEmpty() || now - (lastBatch[key] ?: Long.MIN_VALUE / 2) < delay) continue
            lastBatch[key] = now
            (key as? ScanCallback)?.let { cb ->
                if (delay > 0) cb.onBatchScanResults(results) else results.forEach { cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
            }
            (key as? PendingIntent)?.send(context, 0, Intent()
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, ArrayList(results))
                .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES))
        }
        main.postDelayed(tick, ADVERTISING_INTERVAL_MS)
    }

    companion object {
        const val ADVERTISING_INTERVAL_MS = 1000L
    }
}
