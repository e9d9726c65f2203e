/*
 * Lets Anko layout code create a BottomTabBarView, add it to the parent and configure it through
 * init.
 */
@file:JvmName("BottomTabBarViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.bottomTabBarView(bottomTabs: List<BottomTabItemView>, init: (BottomTabBarView.() -> Unit)): BottomTabBarView {
	return ankoView({ BottomTabBarView(it, bottomTabs) }, theme = 0) { init() }
}
