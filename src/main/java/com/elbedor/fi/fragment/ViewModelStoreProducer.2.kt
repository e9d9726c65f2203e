/*
 * Looks up the owner anew on each call and returns its ViewModelStore, so the owner need not exist
 * when this object is created.
 */
package com.elbedor.fi.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
