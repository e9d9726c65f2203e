/*
 * Serializable contact whose name, phone and image URI fields may all be null; EMPTY has every
 * field null.
 */
package com.elbedor.fi.model

import java.io.Serializable

data class ContactModel(
    val fullName: String?,
    val firstName: String?,
    val lastName: String?,
    val phone : String?,
    val imageUri: String?,
) : Serializable {
    companion object {
        val EMPTY = ContactModel(
            null, null, null, null, null,
        )
    }
}
