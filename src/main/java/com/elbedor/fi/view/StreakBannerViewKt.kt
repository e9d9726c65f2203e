/*
 * Anko builder that constructs a StreakBannerView with the given starCount, attaches it to the
 * receiver and runs init without a theme override.
 */
@file:JvmName("StreakBannerViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

internal inline fun ViewManager.streakBannerView(starCount: Int, init: StreakBannerView.() -> Unit = {}): StreakBannerView {
    return ankoView({ StreakBannerView(it, starCount) }, 0, init)
}
