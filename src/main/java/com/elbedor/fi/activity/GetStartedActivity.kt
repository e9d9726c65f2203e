/*
 * Runs the sign-in flow. The email fragment is the root, a checked email leads to a pushed login
 * or signup fragment, and authentication hands off to the splash activity.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.net.Uri
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.EmailFragment
import com.elbedor.fi.fragment.EmailFragmentStarter
import com.elbedor.fi.fragment.LoginFragment
import com.elbedor.fi.fragment.LoginFragmentStarter
import com.elbedor.fi.fragment.SignupFragment
import com.elbedor.fi.fragment.SignupFragmentStarter
import com.elbedor.fi.utils.Utils

@MakeActivityStarter
class GetStartedActivity : FragmentContainerActivity(),
        EmailFragment.Listener,
        LoginFragment.Listener,
        SignupFragment.Listener {

    override val rootFragment: Fragment = EmailFragmentStarter.newInstance()

    /**
     * This activity becomes the listener on every attach, so fragments restored after recreation
     * are reconnected too.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is EmailFragment) {
            fragment.listener = this
        } else if (fragment is LoginFragment) {
            fragment.listener = this
        } else if (fragment is SignupFragment) {
            fragment.listener = this
        }
    }

    override fun onEmailChecked(fragment: EmailFragment, email: String, emailExists: Boolean) {
        if (emailExists) {
            val loginFragment = LoginFragmentStarter.newInstance(email)
            pushFragment(loginFragment)
        } else {
            val signupFragment = SignupFragmentStarter.newInstance(email)
            pushFragment(signupFragment)
        }
    }

    override fun onAuthenticated(intentDataOverride: Uri?) {
        // commit() writes synchronously, so the flag is stored before the next activity starts.
        Utils.sharedPreferences.edit().putBoolean("needsPhoneNumber", true).commit()
        // A null override forwards the data this activity was launched with, and finish() keeps
        // back navigation from returning here.
        startActivity(SplashActivityStarter.getIntent(this).setData(intentDataOverride ?: intent.data))
        finish()
    }
}
