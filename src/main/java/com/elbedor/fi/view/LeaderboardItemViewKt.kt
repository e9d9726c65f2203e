/*
 * Anko DSL builder that adds a LeaderboardItemView to the current layout, passing the age-or-breed
 * flag and an optional init block.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.leaderboardItemView(showAgeInsteadOfBreed: Boolean = false, init: (@AnkoViewDslMarker LeaderboardItemView).() -> Unit = {}) =
    ankoView({ ctx -> LeaderboardItemView(ctx, showAgeInsteadOfBreed) }, theme = 0, init = init)
