/*
 * Lambda that builds a fresh US-locale number formatter on each call.
 */
package com.elbedor.fi.fragment

import java.text.NumberFormat
import java.util.Locale

private val UsNumberFormat = { NumberFormat.getNumberInstance(Locale.US) }
