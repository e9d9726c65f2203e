/*
 * Lets the user pick a collar LED colour and returns the choice to whoever started it for a
 * result. The pet argument feeds the colour fragment, and the fragment reports picks through
 * onColorSelected. Each pick is stored as the result with the UPDATED_DEVICE key that
 * CollarSettingsActivity reads. On back, the LED can also be switched off through the BLE device
 * manager.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.ColorSelectionFragment
import com.elbedor.fi.fragment.ColorSelectionFragmentStarter
import com.elbedor.fi.model.ColorModel
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra

@MakeActivityStarter(includeStartForResult = true)
class ColorSelectionActivity : FragmentContainerActivity(), ColorSelectionFragment.Listener {

    override var canGoBackFromRootFragment = true
    @Arg val pet: PetModel by argExtra()
    /**
     * Rebuilt from the pet argument on every read.
     */
    override val rootFragment: Fragment get() = ColorSelectionFragmentStarter.newInstance(pet)

    // Listener

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ColorSelectionFragment) {
            fragment.listener = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Translucent status and navigation bars
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    /**
     * The activity is not finished here, so each pick overwrites the previous result and the last
     * colour chosen is what the caller receives. Only ledColor changes on the copied device. This
     * requires pet.device to be non-null.
     */
    override fun onColorSelected(color: ColorModel) {
        // Set the result data as an intent
        val intent = Intent()
        intent.putExtra(BundleKey.UPDATED_DEVICE, pet.device!!.copy(ledColor = color))
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * The check uses the device passed in at start, so a colour picked here does not change it.
     * setModuleLed is called with 0 only when the device has a moduleId and ledEnabled is
     * explicitly false; a null value does not trigger it.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // If the LED is disabled for this device, turn it off.
        pet.device?.moduleId?.let {
            if (pet.device?.operationParams?.ledEnabled == false) {
                FiApplication.instance.bleDeviceManager.setModuleLed(it, 0)
            }
        }
    }
}
