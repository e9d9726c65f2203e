// Stand-in for the ActivityStarter library's argExtra() property delegate (com.marcinmoskala.activitystarter).
package com.marcinmoskala.activitystarter

import android.app.Activity
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> argExtra(): ReadWriteProperty<Any, T> = ArgExtra()

private class ArgExtra<T> : ReadWriteProperty<Any, T> {
    private var value: T? = null
    private var isSet = false

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (isSet) return value as T
        val key = thisRef.javaClass.name.substringBeforeLast('.') + "." + property.name + "StarterKey"
        val bundle = if (thisRef is Activity) thisRef.intent?.extras else (thisRef as Fragment).arguments
        return bundle?.get(key) as T
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        this.value = value
        isSet = true
    }
}
