/*
 * Supplies the wrapped Fragment each time it is invoked.
 */
package com.elbedor.fi.fragment

import androidx.fragment.app.Fragment

class ThisFragmentProducer(private val thisViewModels: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = thisViewModels
}
