/*
 * Adds Anko DSL builders for view types outside Anko's core set. Each builder wraps ankoView, so
 * the view is created from the parent's context, added to the current parent and then configured
 * by the caller's init block. Where a builder accepts a theme it passes it on to ankoView, while
 * mapView, lottieAnimationView and tickerView fix the theme at 0. titledVerticalLayout builds a
 * captioned section from Anko's own builders, and the caption row always comes before any children
 * the caller adds.
 */
package com.elbedor.fi.extensions

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.elbedor.fi.R
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.material.textfield.TextInputLayout
import com.robinhood.ticker.TickerView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

fun ViewManager.drawerLayout(theme: Int = 0, init: DrawerLayout.() -> Unit): DrawerLayout {
    return ankoView({ ctx -> DrawerLayout(ctx) }, theme = theme) { init() }
}

fun ViewManager.textInputLayout(theme: Int = 0, init: TextInputLayout.() -> Unit): TextInputLayout {
    return ankoView({ ctx -> TextInputLayout(ctx) }, theme = theme) { init() }
}

fun ViewManager.recyclerView(theme: Int = 0, init: RecyclerView.() -> Unit): RecyclerView {
    return ankoView({ ctx -> RecyclerView(ctx) },theme = theme) { init() }
}

fun ViewManager.swipeRefreshLayout(theme: Int = 0, init: SwipeRefreshLayout.() -> Unit): SwipeRefreshLayout {
    return ankoView({ ctx -> SwipeRefreshLayout(ctx) },theme = theme) { init() }
}

fun ViewManager.cardView(theme: Int = 0, init: CardView.() -> Unit): CardView {
    return ankoView({ ctx -> CardView(ctx) },theme = theme) { init() }
}

fun ViewManager.viewPager(theme: Int = 0, init: ViewPager.() -> Unit): ViewPager {
    return ankoView({ ctx -> ViewPager(ctx) }, theme = theme) { init() }
}

fun ViewManager.mapView(options: GoogleMapOptions, init: MapView.() -> Unit): MapView {
    // The factory lambda captures options, so the MapView is constructed with them before init
    // runs.
    return ankoView({ ctx -> MapView(ctx, options) }, theme = 0) { init() }
}

fun ViewManager.lottieAnimationView(animRes: Int? = null, init: LottieAnimationView.() -> Unit): LottieAnimationView {
    // When animRes is given it is set inside the factory, before init runs, so init can start
    // playback or replace the animation. A null value leaves the view with no animation.
    return ankoView({ ctx -> LottieAnimationView(ctx).also { animRes?.apply { it.setAnimation(this) } } }, theme = 0) { init() }
}

fun ViewManager.tickerView(init: TickerView.() -> Unit): TickerView {
    return ankoView({ ctx -> TickerView(ctx) }, theme = 0) { init() }
}

fun ViewManager.titledVerticalLayout(title: String, @DrawableRes iconRes: Int? = null, init: LinearLayout.() -> Unit): LinearLayout {
    // The caption row is added first, and init then runs on the outer vertical layout, so the
    // caller's children stack below the caption.
    return verticalLayout {
        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            // Without iconRes the caption row holds only the title text.
            if (iconRes != null) {
                imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // The icon is tinted with the same R.color.black50 as the title text and drawn
                    // at 12 by 12 dip, with a 4 dip gap before the text.
                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                    imageResource = iconRes
                }.lparams(dip(12), dip(12)) {
                    rightMargin = dip(4)
                }
            }
            textView {
                gravity = Gravity.CENTER_VERTICAL
                isAllCaps = true
                dinNarrowDemi(12f, R.color.black50)
                text = title
            }
        }
        init()
    }
}
