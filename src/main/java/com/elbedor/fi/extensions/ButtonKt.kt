/*
 * Chainable helpers that style a Button and return the same button. The default style sets the
 * font, size, centring, caps, padding and a rounded ripple background. The small, primary and
 * secondary variants apply it first, directly or through the small style, then overwrite text
 * size, text colour or background, so the base call must come before those overrides.
 */
package com.elbedor.fi.extensions

import android.view.Gravity
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor

fun Button.useDefaultStyle(): Button {
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_demi)
    textSize = 20f
    gravity = Gravity.CENTER
    setAllCaps(true)
    // Dropping the state list animator removes the platform's press elevation animation.
    stateListAnimator = null
    horizontalPadding = context.dip(16)
    background = rippleDrawable(
        cornerRadius = context.dip(4)
    )
    return this
}

fun Button.useSmallStyle(): Button {
    useDefaultStyle()
    textSize = 14f
    return this
}

fun Button.usePrimaryStyle(): Button {
    useDefaultStyle()
    textColor = context.getColor(R.color.black)
    background = rippleDrawable(
        context.getColor(R.color.fiYellow),
        cornerRadius = context.dip(4)
    )
    return this
}

fun Button.useSmallPrimaryStyle(): Button {
    useSmallStyle()
    textColor = context.getColor(R.color.black)
    background = rippleDrawable(
        context.getColor(R.color.fiYellow),
        cornerRadius = context.dip(4)
    )
    return this
}

/**
 * When inverted, the text is white and both ripple colours are black. Otherwise the text is black
 * and the colours are clear and black50.
 */
fun Button.useSecondaryStyle(inverted: Boolean = false): Button {
    useDefaultStyle()
    textColor = context.getColor(if (inverted) R.color.white else R.color.black)
    background = rippleDrawable(
        context.getColor(if (inverted) R.color.black else R.color.clear),
        context.getColor(if (inverted) R.color.black else R.color.black50),
        cornerRadius = context.dip(4)
    )
    return this
}

/**
 * Same as the secondary style, but built on the small base and using black20 instead of black50
 * when not inverted.
 */
fun Button.useSmallSecondaryStyle(inverted: Boolean = false): Button {
    useSmallStyle()
    textColor = context.getColor(if (inverted) R.color.white else R.color.black)
    background = rippleDrawable(
        context.getColor(if (inverted) R.color.black else R.color.clear),
        context.getColor(if (inverted) R.color.black else R.color.black20),
        cornerRadius = context.dip(4)
    )
    return this
}
