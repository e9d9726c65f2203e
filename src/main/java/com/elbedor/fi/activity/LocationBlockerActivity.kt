/*
 * Blocks the user until location access is granted, filling the PermissionBlockerActivity template
 * with a location title, button text, image and description. The action button leads to the system
 * location settings if location is off. If the user is judged to have chosen "never ask", it leads
 * to the app's settings page instead, and otherwise it requests the permissions. The screen
 * finishes itself once background location is available, checked on every resume and after every
 * permission result. From Android 10 on, a fine-only grant leads to a dialog that asks for
 * background location separately.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elbedor.fi.R
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.FiDialog

@MakeActivityStarter
class LocationBlockerActivity : PermissionBlockerActivity() {

    override val toolbarTitle = "Location"

    override val buttonTitle = "Enable"

    private val permissions: Array<String> =
        arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION).apply {
            // Android 10 requests background location together with fine location.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }.toTypedArray()

    override val imageDrawable: Drawable
        get() = ContextCompat.getDrawable(this, R.drawable.location_circle)!!

    /**
     * The description has three versions: below Android 10, exactly Android 10, and later. The
     * strings carry HTML tags such as strong and br.
     */
    override val blockerDescription: String
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            "Fi needs location services to locate your Fi collar when paired with your phone. Please make sure location services are <strong>always enabled</strong> for Fi."
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            "Fi needs location services to locate your Fi collar.<br/>Please select <strong>Allow all the time</strong>.<br/><br/><strong>Wait... Why does Fi need my location all the time?</strong><br/>The collar has to connect to your phone even when your phone is in your pocket.<br/><strong>We never use your location when you're not with your dog.</strong>"
        } else {
            "Fi needs location services to locate your Fi collar.<br/><br/><strong>Wait... Why does Fi need my location?</strong><br/>The collar has to connect to your phone even when your phone is in your pocket.<br/><strong>We never use your location when you're not with your dog.</strong>"
        }


    override fun onResume() {
        super.onResume()
        // The check on resume covers returning from either settings screen opened by the action
        // button.
        if (Utils.canAccessBackgroundLocation()) {
            this.finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (Utils.canAccessBackgroundLocation()) {
            this.finish()
        } else if (Utils.canAccessFineLocation() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            showThanksForFineLocationDialog()
        }
    }

    private fun showThanksForFineLocationDialog() {
        val dialog = FiDialog(this).apply {
            setTitle("Thanks!")
            setMessage("We'll have to ask you to select \"Allow all the time\".\n\nYour phone is providing the location for your collar when you're with your pet and thanks to this the collar battery can last months instead of days. Pretty cool, right?\nWe never use your location when you're not with your dog.")
            setPositiveButton("Let's do it") {
                // This uses request code 0, the same as the action button's request;
                // onRequestPermissionsResult ignores the code, so both results go through the same
                // checks.
                ActivityCompat.requestPermissions(
                    this@LocationBlockerActivity,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    0
                )
            }
        }
        dialog.show()
    }

    override fun onActionButtonClicked() {
        if (!Utils.isSystemLocationEnabled) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } else {
            if (getUserSelectedNeverAsk()) {
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                )
            } else {
                ActivityCompat.requestPermissions(this, permissions, 0)
            }
        }
    }

    /**
     * Uses a stored flag plus the rationale state to tell a "never ask" denial from a first
     * request. For example, on the first tap the key is absent, so false is stored and the
     * permissions are requested. After a plain denial the rationale turns true, so the next tap
     * stores true and requests again. After a "never ask" denial the rationale turns false, so the
     * stored true with a false rationale returns true.
     */
    private fun getUserSelectedNeverAsk(): Boolean {
        var hasUserSelectedNeverAsk = false
        val userSelectedNeverAsk = "userSelectedNeverAsk"

        if (Utils.getSharedPreferences().contains(userSelectedNeverAsk)) {
            hasUserSelectedNeverAsk = Utils.getSharedPreferences().getBoolean(userSelectedNeverAsk, false)

            // This is true if the system would show a rationale for any permission in the array,
            // which happens after an earlier plain denial.
            val hasLocationPermissionDialogBeenPresented = permissions.any {
                shouldShowRequestPermissionRationale(it)
            }

            // Once true is stored, it is never written back to false here.
            if (!hasUserSelectedNeverAsk) {
                Utils.getSharedPreferences()
                    .edit()
                    .putBoolean(userSelectedNeverAsk, hasLocationPermissionDialogBeenPresented)
                    .apply()
            }

            if (hasUserSelectedNeverAsk && !hasLocationPermissionDialogBeenPresented) {
                return true
            }
        } else {
            Utils.getSharedPreferences()
                .edit()
                .putBoolean(userSelectedNeverAsk, hasUserSelectedNeverAsk)
                .apply()
        }
        return false
    }

}
