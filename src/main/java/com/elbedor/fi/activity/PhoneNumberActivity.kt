package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.whenResumed
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.PhoneNumberEntryFragment
import com.elbedor.fi.fragment.PhoneNumberEntryFragmentStarter
import com.elbedor.fi.fragment.PhoneNumberVerificationFragment
import com.elbedor.fi.fragment.PhoneNumberVerificationFragmentStarter
import com.elbedor.fi.graphql.RequestVerificationCodeMutation
import com.elbedor.fi.utils.Utils
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@MakeActivityStarter(includeStartForResult = true)
class PhoneNumberActivity :
    FragmentContainerActivity(),
    PhoneNumberEntryFragment.Listener,
    PhoneNumberVerificationFragment.Listener {

    @Arg
    val shouldLaunchSplashOnFinish by argExtra<Boolean>()

    override var canGoBackFromRootFragment = true

    override val rootFragment: Fragment get() {
        return PhoneNumberEntryFragmentStarter.newInstance()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        when (fragment) {
            is PhoneNumberEntryFragment -> fragment.listener = this
            is PhoneNumberVerificationFragment -> fragment.listener = this
        }
    }

    override fun onPhoneNumberSubmitted(phoneNumber: String) {
        // The code request runs in the background and the verification screen is pushed once it
        // succeeds. A failed send shows a message and leaves the user on the entry screen.
        requestVerificationCode(phoneNumber)
    }

    override fun onPhoneNumberVerified(phoneNumber: String) {
        // commit() writes synchronously, so the flag removal is persisted before the next activity
        // starts.
        Utils.getSharedPreferences().edit().remove("needsPhoneNumber").commit()

        // In the splash path no result is set. Otherwise the caller receives the verified number
        // under UPDATED_PHONE_NUMBER.
        if (shouldLaunchSplashOnFinish) {
            SplashActivityStarter.start(this)
        } else {
            val result = Intent()
            result.putExtra(BundleKey.UPDATED_PHONE_NUMBER, phoneNumber)
            setResult(Activity.RESULT_OK, result)
        }
        finish()
    }

    override fun onPhoneNumberVerificationSkipped() {
        // Skipping clears the same flag as verifying. No result is set, so a caller waiting for a
        // result gets RESULT_CANCELED.
        Utils.getSharedPreferences().edit().remove("needsPhoneNumber").commit()

        if (shouldLaunchSplashOnFinish) {
            SplashActivityStarter.start(this)
        }
        finish()
    }

    private fun requestVerificationCode(
        phoneNumber: String
    ) {
        launch {
            try {
                withContext(Dispatchers.Default) {
                    // throwIfHasErrors turns GraphQL errors into exceptions, so they are reported
                    // below along with network failures. The call runs on Dispatchers.Default, off
                    // the main thread.
                    Apollo.client.mutate(
                        RequestVerificationCodeMutation(phoneNumber)
                    ).await().throwIfHasErrors()
                }
                // Waits until resumed, so a reply that comes while the app is away commits no
                // fragment after onSaveInstanceState.
                whenResumed { pushFragment(PhoneNumberVerificationFragmentStarter.newInstance(phoneNumber)) }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                // Failures to send the code are shown so the user can submit again
                Toast.makeText(
                    this@PhoneNumberActivity,
                    "Could not send the verification code. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
