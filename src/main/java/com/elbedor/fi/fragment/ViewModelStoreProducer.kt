/*
 * Returns the ViewModelStore of whatever the producer yields; a result that is not a
 * ViewModelStoreOwner makes the cast throw.
 */
package com.elbedor.fi.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> Any) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = (ownerProducer.invoke() as ViewModelStoreOwner).viewModelStore
}
