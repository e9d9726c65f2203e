/*
 * Lets Anko DSL blocks add a CreditCardView, optionally themed, and configure it in init.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.creditCardView(theme: Int = 0, init: CreditCardView.() -> Unit) = ankoView({ CreditCardView(it) }, theme, init)
