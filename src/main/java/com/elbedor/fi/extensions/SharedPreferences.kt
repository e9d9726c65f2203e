/*
 * Stores Java-serializable objects in SharedPreferences as strings and reads them back. putObject
 * serializes the object and maps each byte to one char through the fixed-width charset; getObject
 * reverses both steps, so the two must share that charset.
 */
package com.elbedor.fi.extensions

import android.content.SharedPreferences
import com.elbedor.fi.log.FiLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Returns defaultValue when the key is absent, when the stored object is not a T, or when
 * deserialization throws; failures are logged, not rethrown.
 */
inline fun <reified T> SharedPreferences.getObject(key: String, defaultValue: T): T {
    return getString(key, null)?.let { rawObject ->
        val bytes = rawObject.toByteArray(SharedPreferenceExtensionConstants.fixedWidthCharset)
        ObjectInputStream(ByteArrayInputStream(bytes)).run {
            try {
                readObject().let {
                    // Reified T makes this runtime check possible, but type arguments are erased,
                    // so a List<String> accepts any stored List.
                    if (it is T) {
                        it
                    } else {
                        FiLogger.w("SharedPreferenceExtensions",
                            "Attempted to get $key from SharedPreferences " +
                            "but was of wrong type (${it?.javaClass?.canonicalName})"
                        )
                        defaultValue
                    }
                }
            } catch (exception: Exception) {
                FiLogger.e("SharedPreferenceExtensions",
                    "Error attempting to get $key from SharedPreferences", exception
                )
                defaultValue
            }
        }
    } ?: defaultValue
}

inline fun <reified T> SharedPreferences.Editor.putObject(key: String, value: T?): SharedPreferences.Editor {
    // A null value removes the key, so a later getObject returns its default.
    if(value == null) {
        return remove(key)
    } else {
        return ByteArrayOutputStream().apply {
            ObjectOutputStream(this).writeObject(value)
        }.run {
            String(toByteArray(), SharedPreferenceExtensionConstants.fixedWidthCharset)
        }.run {
            putString(key, this)
        }
    }
}
