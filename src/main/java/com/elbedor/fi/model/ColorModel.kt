/*
 * Pairs an LED color code with a parsed ARGB color and optional name, and classifies the color as
 * dark or white.
 */
package com.elbedor.fi.model

import android.graphics.Color

import com.elbedor.fi.graphql.fragment.LedColorDetails

import java.io.Serializable

data class ColorModel(val code: Int, val color: Int, val name: String? = null) : Serializable {
    companion object {
        fun fromLedColorDetails(details: LedColorDetails): ColorModel {
            return ColorModel(details.ledColorCode, Color.parseColor("#${details.hexCode}"), details.name)
        }
    }

    val isDark: Boolean get() {
        // One minus the perceived luminance of the color
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Pure red gives darkness 1 - 76.2/255 ≈ 0.70, so it counts as dark.
        return darkness > 0.5
    }

    val isWhite: Boolean get() {
        return color == Color.WHITE
    }
}
