/*
 * Describes one tab: its title, an optional title colour, inactive and active icons, and a
 * notification-dot flag.
 */
package com.elbedor.fi.view

import android.graphics.drawable.Drawable

data class BottomTabItem(
	val title: String,
	val titleColorOverride: Int? = null,
	val inactiveIcon: Drawable,
	val activeIcon: Drawable,
	val showNotificationDot: Boolean = false
)
