/*
 * Anko DSL builder that adds a FollowButton to any ViewManager and then applies the init block.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.followButton(
    showUnfollow: Boolean = false,
    init: FollowButton.() -> Unit
): FollowButton {
    return ankoView({ FollowButton(it, showUnfollow) }, theme = 0, init = init)
}
