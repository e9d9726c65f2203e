// Stand-in for the Anko library (org.jetbrains.anko): the view DSL, its layout containers and helpers that the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import android.widget.Toolbar
import android.widget.VideoView
import org.jetbrains.anko.custom.ankoView

@DslMarker
@Target(AnnotationTarget.TYPE)
annotation class AnkoViewDslMarker

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

class AnkoContext<out T>(val ctx: Context, private val setContentView: Boolean) : ViewManager {
    lateinit var view: View
        private set

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        // A second call replaces the stored view here, while Anko's AnkoContext implementation
        // throws once a view is already set.
        this.view = view
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    /**
     * Applies the parameters here, while Anko's AnkoContext implementation throws
     * UnsupportedOperationException.
     */
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException("AnkoContext cannot remove its view")
    }

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> = AnkoContext(ctx, setContentView)
    }
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        this@lparams.layoutParams = LinearLayout.LayoutParams(width, height, weight).apply(init)
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        this@lparams.layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _Toolbar(ctx: Context) : Toolbar(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: Toolbar.LayoutParams.() -> Unit = {}): T {
        this@lparams.layoutParams = Toolbar.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout = ankoView({ _RelativeLayout(it) }, 0, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): ScrollView = ankoView({ _ScrollView(it) }, 0, init)

inline fun Activity.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout =
    _RelativeLayout(this).apply(init).also { setContentView(it) }

inline fun Activity.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout =
    _FrameLayout(this).apply(init).also { setContentView(it) }

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView({ View(it) }, 0, init)

inline fun ViewManager.space(init: Space.() -> Unit = {}): Space = ankoView({ Space(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    ankoView({ TextView(it) }, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView =
    ankoView({ ImageView(it) }, 0) {
        setImageResource(imageResource)
        init()
    }

inline fun ViewManager.imageView(imageDrawable: Drawable?, init: ImageView.() -> Unit = {}): ImageView =
    ankoView({ ImageView(it) }, 0) {
        setImageDrawable(imageDrawable)
        init()
    }

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit = {}): ImageButton = ankoView({ ImageButton(it) }, 0, init)

inline fun ViewManager.imageButton(imageResource: Int, init: ImageButton.() -> Unit = {}): ImageButton =
    ankoView({ ImageButton(it) }, 0) {
        setImageResource(imageResource)
        init()
    }

inline fun ViewManager.button(init: Button.() -> Unit = {}): Button = ankoView({ Button(it) }, 0, init)

inline fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit = {}): Button =
    ankoView({ Button(it) }, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.editText(text: CharSequence?, init: EditText.() -> Unit = {}): EditText =
    ankoView({ EditText(it) }, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = ankoView({ ProgressBar(it) }, 0, init)

inline fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = ankoView({ WebView(it) }, 0, init)

inline fun ViewManager.videoView(init: VideoView.() -> Unit = {}): VideoView = ankoView({ VideoView(it) }, 0, init)

fun RelativeLayout.LayoutParams.below(id: Int) = addRule(RelativeLayout.BELOW, id)
fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, view.id)
fun RelativeLayout.LayoutParams.above(id: Int) = addRule(RelativeLayout.ABOVE, id)
fun RelativeLayout.LayoutParams.leftOf(id: Int) = addRule(RelativeLayout.LEFT_OF, id)
fun RelativeLayout.LayoutParams.leftOf(view: View) = addRule(RelativeLayout.LEFT_OF, view.id)
fun RelativeLayout.LayoutParams.rightOf(id: Int) = addRule(RelativeLayout.RIGHT_OF, id)
fun RelativeLayout.LayoutParams.alignTop(id: Int) = addRule(RelativeLayout.ALIGN_TOP, id)
fun RelativeLayout.LayoutParams.alignBottom(id: Int) = addRule(RelativeLayout.ALIGN_BOTTOM, id)
fun RelativeLayout.LayoutParams.alignEnd(id: Int) = addRule(RelativeLayout.ALIGN_END, id)
fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.alignParentStart() = addRule(RelativeLayout.ALIGN_PARENT_START)
fun RelativeLayout.LayoutParams.alignParentEnd() = addRule(RelativeLayout.ALIGN_PARENT_END)
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
@Suppress("DEPRECATION")
fun Context.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity).toInt()
@Suppress("DEPRECATION")
fun Context.sp(value: Float): Int = (value * resources.displayMetrics.scaledDensity).toInt()
fun Context.px2dip(px: Int): Float = px.toFloat() / resources.displayMetrics.density
@Suppress("DEPRECATION")
fun Context.px2sp(px: Int): Float = px.toFloat() / resources.displayMetrics.scaledDensity
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

fun View.dip(value: Int): Int = context.dip(value)
fun View.sp(value: Int): Int = context.sp(value)
fun View.dimen(resource: Int): Int = context.dimen(resource)

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

/**
 * There is no range check here, while Anko requires alpha from 0 to 255 and throws otherwise. Only
 * the low eight bits of alpha survive the shift, so 256 gives alpha 0 and 257 gives alpha 1.
 */
fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)

private const val NO_GETTER = "Property does not have a getter"

private fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)

var View.padding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setPadding(v, v, v, v)

var View.horizontalPadding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setPadding(v, paddingTop, v, paddingBottom)

var View.verticalPadding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setPadding(paddingLeft, v, paddingRight, v)

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

var ViewGroup.MarginLayoutParams.margin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setMargins(v, v, v, v)

@JvmName("applyMargin")
fun ViewGroup.MarginLayoutParams.setMargin(value: Int) = setMargins(value, value, value, value)

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) {
        leftMargin = v
        rightMargin = v
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) {
        topMargin = v
        bottomMargin = v
    }

var View.backgroundColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundColorResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(colorId) = setBackgroundColor(context.getColor(colorId))

@JvmName("applyBackgroundColorResource")
fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(context.getColor(colorId))

var View.backgroundResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundResource(v)

/**
 * Readable here, while in Anko this property has no getter and reading it does not compile.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.textColorResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(colorId) = setTextColor(context.getColor(colorId))

@JvmName("applyTextColorResource")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(context.getColor(colorId))

/**
 * Readable here, while in Anko this property has no getter.
 */
var TextView.singleLine: Boolean
    get() = isSingleLine
    set(v) = setSingleLine(v)

var ImageView.imageResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setImageResource(v)

/**
 * Readable here, while in Anko this property has no getter.
 */
var TextView.allCaps: Boolean
    get() = isAllCaps
    set(v) = setAllCaps(v)
