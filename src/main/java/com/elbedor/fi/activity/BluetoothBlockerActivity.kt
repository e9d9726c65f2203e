/*
 * Keeps the user on a screen until Bluetooth is on and Utils.canAccessBluetooth() reports access,
 * then closes it. Pressing the button shows loading and enables the adapter if access is already
 * there. On Android 12 and newer it also asks for the scan and connect permissions. The permission
 * result clears loading and then either enables the adapter and starts the background scan, or
 * opens the app's system settings page. onResume and the Bluetooth state callback both close the
 * screen once their conditions hold.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.core.app.ActivityCompat
import com.elbedor.fi.R
import com.elbedor.fi.ble.scanner.FiScanner
import com.elbedor.fi.utils.Utils

@MakeActivityStarter
class BluetoothBlockerActivity : PermissionBlockerActivity() {
    override val toolbarTitle: String = "Bluetooth"

    override val blockerDescription: String =
        "Fi needs bluetooth to properly communicate with the Fi base and the Fi collar. Please enable bluetooth on your phone."

    /**
     * Loaded lazily so the resource is read only after the activity has a context; the !! throws
     * if the drawable cannot be loaded.
     */
    override val imageDrawable: Drawable by lazy {
        getDrawable(R.drawable.bluetooth_circle)!!
    }

    override val buttonTitle: String = "Enable"

    /**
     * Resolved from the system BluetoothManager on first use, which is normally the first
     * onResume.
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so coming back from the settings page or a permission dialog
        // closes the screen as soon as both conditions hold.
        if (bluetoothAdapter.isEnabled && Utils.canAccessBluetooth()) finish()
    }

    override fun onActionButtonClicked() {
        isLoading = true
        if (Utils.canAccessBluetooth()) {
            bluetoothAdapter.enable()
        }
        // Below Android 12 only the enable call above happens; request code 0 is never checked, so
        // every permission result takes the same path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            ), 0)
        }
    }

    override fun onBluetoothStateChanged(isEnabled: Boolean) {
        super.onBluetoothStateChanged(isEnabled)
        // Only a change to enabled closes the screen; a change to disabled just runs the base
        // handling.
        if (isEnabled) finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Clears the loading state set by onActionButtonClicked, whatever the outcome.
        isLoading = false
        if (Utils.canAccessBluetooth()) {
            bluetoothAdapter.enable()
            FiScanner.getInstance(this).ensureBackgroundScan()
        } else {
            // Without access, sends the user to this package's app details page to grant the
            // permissions by hand.
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.packageName, null))
            this.startActivity(intent)
        }
    }
}
