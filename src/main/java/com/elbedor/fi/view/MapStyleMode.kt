/*
 * Lists the selectable map styles, each pairing a display label with a preview drawable; the
 * declaration order sets the left-to-right order in MapStyleSelectorView.
 */
package com.elbedor.fi.view

import com.elbedor.fi.R

enum class MapStyleMode(val label: String, val imageRes: Int) {
    DARK(label = "Dark", imageRes = R.drawable.dark_map_image),
    LIGHT(label = "Light", imageRes = R.drawable.light_map_image),
    SATELLITE(label = "Satellite", imageRes = R.drawable.satellite_map_image),
}
