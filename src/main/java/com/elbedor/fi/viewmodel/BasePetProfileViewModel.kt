/*
 * Abstract view model whose subclasses must expose a live list of photo models.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.elbedor.fi.model.PhotoModel

abstract class BasePetProfileViewModel : ViewModel() {
    abstract val photos: LiveData<List<PhotoModel>>
}
