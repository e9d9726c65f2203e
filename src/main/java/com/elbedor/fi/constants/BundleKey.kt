/*
 * Shared key strings under which screens pass result values to one another in a Bundle.
 */
package com.elbedor.fi.constants

object BundleKey {
    const val CHARGING_BASE = "chargingBase"
    const val UPDATED_DEVICE = "updatedDevice"
    const val DELETED_PET = "deletedPet"
    const val UPDATED_PET = "updatedPet"
    const val UPDATED_PHONE_NUMBER = "updatedPhoneNumber"
}
