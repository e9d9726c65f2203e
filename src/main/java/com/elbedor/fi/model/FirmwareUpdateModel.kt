/*
 * Holds a firmware download URL with its module id as a Serializable value.
 */
package com.elbedor.fi.model

import java.io.Serializable

data class FirmwareUpdateModel(
        val downloadUrl: String,
        val moduleId: String
) : Serializable
