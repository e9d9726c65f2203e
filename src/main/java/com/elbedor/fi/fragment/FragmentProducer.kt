/*
 * Function object that returns the fragment given at construction on every call.
 */
package com.elbedor.fi.fragment

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
