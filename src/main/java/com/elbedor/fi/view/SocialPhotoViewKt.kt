/*
 * Sets `SocialPhotoViewKt` as the JVM class name for this file's top-level functions. The file
 * provides an Anko DSL builder that constructs a `SocialPhotoView` inside a layout block, forwards
 * every argument to its constructor, adds it to the receiving `ViewManager` and then runs `init`
 * on it. Callbacks are marked `noinline` because they are captured by the constructor lambda
 * rather than invoked inline.
 */
@file:JvmName("SocialPhotoViewKt")

package com.elbedor.fi.view

import android.view.View
import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * By default the header is visible, the caption is expanded, the menu is hidden, and like and
 * comment counts start at 0. `likeCount` and `commentCount` are nullable, so null can be passed on
 * purpose. `marginPx` is forwarded unchanged as 16 unless overridden.
 */
inline fun ViewManager.socialPhotoView(photoUrl: String? = null,
                               avatarUrl: String? = null,
                               title: String? = null,
                               subtitle: String? = null,
                               subtitleIcon: Int? = null,
                               suptitle: String? = null,
                               author: String? = null,
                               caption: String? = null,
                               isCaptionExpanded: Boolean = true,
                               isLiked: Boolean = false,
                               likeCount: Int? = 0,
                               commentCount: Int? = 0,
                               isMenuVisible: Boolean = false,
                               isHeaderVisible: Boolean = true,
                               noinline onAvatarClickListener: ((View) -> Unit)? = null,
                               noinline onMenuClickListener: ((View) -> Unit)? = null,
                               noinline onCommentCtaClickListener: ((View) -> Unit)? = null,
                               noinline onCommentIconClickListener: ((View) -> Unit)? = null,
                               noinline onPhotoClickListener: ((View) -> Unit)? = null,
                               noinline onLikeStatusChangeListener: ((Boolean) -> Unit)? = null,
                               noinline onReadMoreClickListener: ((View) -> Unit)? = null,
                               marginPx: Int = 16,
                               theme: Int = 0, init: SocialPhotoView.() -> Unit = {}): SocialPhotoView {
    // Arguments are passed by position, so their order must match the `SocialPhotoView`
    // constructor. `it` is the context that `ankoView` supplies.
    return ankoView({ SocialPhotoView(it, photoUrl, avatarUrl, title, subtitle, subtitleIcon, suptitle, author, caption, isCaptionExpanded, isLiked, likeCount, commentCount, isMenuVisible, isHeaderVisible, onAvatarClickListener, onMenuClickListener, onCommentCtaClickListener, onCommentIconClickListener, onPhotoClickListener, onLikeStatusChangeListener, onReadMoreClickListener, marginPx) }, theme = theme, init = init)
}
