/*
 * Pet name and image URL for a module, passed between components by Parcel or by Java
 * serialization.
 */
package com.elbedor.fi.ble

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class ModuleInfo(
    val petName: String?,
    val petImageUrl: String?
): Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(petName)
        parcel.writeString(petImageUrl)
    }

    companion object CREATOR : Parcelable.Creator<ModuleInfo> {
        override fun createFromParcel(parcel: Parcel): ModuleInfo {
            // Reads the two strings in the order writeToParcel writes them, name then URL;
            // changing the order on either side would swap the fields.
            return ModuleInfo(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ModuleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
