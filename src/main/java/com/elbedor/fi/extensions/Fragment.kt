/*
 * Lets fragments use the activity's dimension, resource and color helpers. Each one needs the
 * fragment attached to an activity; otherwise the !! throws NullPointerException.
 */
package com.elbedor.fi.extensions

import androidx.fragment.app.Fragment
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.px2dip
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.sp

fun Fragment.dip(value: Int) = activity!!.dip(value)

fun Fragment.dip(value: Float) = activity!!.dip(value)

fun Fragment.sp(value: Int): Int = activity!!.sp(value)

fun Fragment.sp(value: Float): Int = activity!!.sp(value)

fun Fragment.px2dip(px: Int): Float = activity!!.px2dip(px)

fun Fragment.px2sp(px: Int): Float = activity!!.px2sp(px)

fun Fragment.dimen(resource: Int): Int = activity!!.dimen(resource)

fun Fragment.getColor(resource: Int) = activity!!.getColor(resource)
