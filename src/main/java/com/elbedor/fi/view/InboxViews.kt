/*
 * Anko DSL builders for inbox feed rows, a badged icon and a badge. Each builds its view from the
 * given arguments, adds it to the receiving ViewManager through ankoView with no theme override,
 * then runs the init block on it.
 */
package com.elbedor.fi.view

import android.net.Uri
import android.text.Spanned
import android.view.ViewManager

import com.elbedor.fi.R

import org.jetbrains.anko.custom.ankoView

/**
 * Every parameter goes straight to the constructor, and the click listener receives the created
 * view itself.
 */
fun ViewManager.inboxFeedNewFollowerItemView(message: Spanned? = null, subtitle: Spanned? = null, leftImageUrl: Uri? = null, isFollowVisible: Boolean = true, isRead: Boolean = false, onLeftImageClickListener: ((InboxFeedNewFollowerItemView) -> Unit)? = null, init: InboxFeedNewFollowerItemView.() -> Unit = {}) = ankoView({ InboxFeedNewFollowerItemView(it, message, subtitle, leftImageUrl, isFollowVisible, isRead, onLeftImageClickListener) }, 0, init)

fun ViewManager.inboxFeedFiNewsItemView(message: Spanned? = null, subtitle: Spanned? = null, rightImageUrl: Uri? = null, isRead: Boolean = false, init: InboxFeedFiNewsItemView.() -> Unit = {}) =
    ankoView({ InboxFeedFiNewsItemView(it, message, subtitle, rightImageUrl, isRead) }, 0, init)

/**
 * With no arguments, the badge shows the bell drawable and no text.
 */
fun ViewManager.badgedIconView(badgeImageResource: Int = R.drawable.ic_bell, badgeText: String? = null, init: BadgedIconView.() -> Unit = {}) =
    ankoView({ BadgedIconView(it, badgeImageResource, badgeText) }, 0, init)

fun ViewManager.badgeView(text: String?, init: BadgeView.() -> Unit = {}) =
    ankoView({ BadgeView(it, text) }, 0, init)
