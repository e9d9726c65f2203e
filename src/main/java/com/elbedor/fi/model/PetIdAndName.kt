/*
 * A pet's id and name, Serializable so it can be put in a Bundle.
 */
package com.elbedor.fi.model

import java.io.Serializable

data class PetIdAndName(val id: String, val name: String) : Serializable
