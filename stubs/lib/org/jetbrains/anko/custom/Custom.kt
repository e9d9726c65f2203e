// Stand-in for Anko's custom-view entry point (org.jetbrains.anko.custom.ankoView).
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    // Anko throws its own AnkoException for a wrong parent, not IllegalArgumentException.
    val parentContext = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is not a ViewGroup or an AnkoContext")
    }
    val view = factory(if (theme == 0) parentContext else ContextThemeWrapper(parentContext, theme))
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}
