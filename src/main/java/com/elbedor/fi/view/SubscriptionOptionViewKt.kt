/*
 * Anko DSL builder that adds a SubscriptionOptionView for the given option to any ViewManager.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import com.elbedor.fi.model.SubscriptionOptionModel

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.subscriptionOptionView(option: SubscriptionOptionModel, theme: Int = 0, init: SubscriptionOptionView.() -> Unit) = ankoView({ SubscriptionOptionView(it, option) }, theme) { init() }
