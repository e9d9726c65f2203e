/*
 * Blocks the user while the system restricts this app's background activity. It fills the shared
 * blocker screen with a gear image, a description and an "Open Settings" button. The button opens
 * this app's system settings page. On every resume the restriction is checked again, so coming
 * back from settings with it lifted closes the screen.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.elbedor.fi.R
import org.jetbrains.anko.activityManager

@MakeActivityStarter
class BackgroundRestrictionBlockerActivity : PermissionBlockerActivity() {
    //------------------------------------------------------------------------//
    // properties
    //------------------------------------------------------------------------//

    override val toolbarTitle: String
        get() = "Background Activity"

    override val imageDrawable: Drawable
        get() {
            // The non-null assertion throws if the drawable cannot be loaded.
            return getDrawable(R.drawable.gear_circle)!!
        }

    override val blockerDescription: String
        get() {
            return "Fi uses background activity to properly communicate with the Fi collar when it is nearby. Please enable background activity under Fi's battery settings on your phone."
        }

    override val buttonTitle: String
        get() {
            return "Open Settings"
        }

    //------------------------------------------------------------------------//
    // overrides
    //------------------------------------------------------------------------//

    override fun onResume() {
        super.onResume()

        // isBackgroundRestricted exists only from Android P. On older versions the check is
        // skipped and the screen stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            !this.activityManager.isBackgroundRestricted) {
            finish()
        }
    }

    override fun onActionButtonClicked() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null))
        startActivity(intent)
    }
}
