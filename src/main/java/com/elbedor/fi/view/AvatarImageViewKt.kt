/*
 * Anko DSL builder that adds an AvatarImageView to the current parent layout.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.avatarImageView(avatarUrl: String? = null,
                                       size: Int = 32,
                                       theme: Int = 0,
                                       init: AvatarImageView.() -> Unit = {}) =
    ankoView({ AvatarImageView(it, avatarUrl, size) }, theme) {
        init()
    }
