/*
 * A feed card that lays out its whole view tree in code with the Anko DSL. The top row holds the
 * avatar, time, title and like and comment counts. Below it, a photo column holds the title,
 * image, caption, a footer with Read more and share, the location, and a comment box, with a heart
 * overlay drawn on top. bind stores a Model and a Listener, then calls reset to hide the footer
 * and location parts a previous binding may have shown, and then update to push every Model field
 * into its view and re-attach the listeners. The view writes like, comment and unfold state back
 * into the bound Model, so the caller's instance stays in step with what is shown.
 */
package com.elbedor.fi.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elbedor.fi.R
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.manager.FeatureFlagManager
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions

import java.util.Date

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import org.ocpsoft.prettytime.PrettyTime

/**
 * Only a Context constructor exists, which XML inflation cannot use, so the lint rule asking for
 * the (Context, AttributeSet) constructor is silenced.
 */
@SuppressLint("ViewConstructor")
open class DiscoverFeedPhotoItemView(context: Context) : _FrameLayout(context), KoinComponent {

    /**
     * Resolved lazily through Koin and read once in init to fill the comment box, so a pet change
     * after construction is not reflected until a new view is built.
     */
    private val appState by inject<AppState>()

    /**
     * Placeholder instances until bind replaces both; update reads only these fields, so calling
     * it before bind shows the defaults.
     */
    var model = Model()
    var listener = Listener()

    /**
     * Assigned directly in init, so it needs no lateinit; every lateinit field below is also
     * assigned inside the same init DSL, so they are ready once construction returns.
     */
    var rootView: LinearLayout
    lateinit var headerView: RelativeLayout
    lateinit var iconView: ImageView
    lateinit var timeTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var rightView: FrameLayout
    lateinit var likeCountView: TextView
    lateinit var heartView: ImageView
    lateinit var commentCountTextView: TextView
    lateinit var commentIconView: View
    lateinit var contentFrameView: FrameLayout
    lateinit var photoFrameView: FrameLayout
    lateinit var photoTitleView: TextView
    lateinit var photoView: ImageView
    lateinit var locationView: IconValueUnitView
    lateinit var photoCaptionView: TextView
    lateinit var readMoreView: Button
    lateinit var contentFooter: LinearLayout
    lateinit var shareView: ImageView
    lateinit var heartOverlay: ExpandingHeartOverlay
    lateinit var commentCTAView: View
    lateinit var commentCTAClickTargetView: View
    lateinit var viewAllCommentsTextView: TextView

    /**
     * Called by the click listener set on commentCTAClickTargetView in init, but update replaces
     * that listener with setCommentCTAClickListener, so this callback only fires before the first
     * update.
     */
    var onCommentCTAClick: (() -> Unit)? = null

    init {
        rootView = verticalLayout {

            // Turning off clipping here and in the nested containers lets elevated children, such
            // as the avatar shadow, draw past their parents' bounds.
            clipToPadding = false
            clipChildren = false
            backgroundColorResource = R.color.white

            headerView = relativeLayout {

                clipToPadding = false
                clipChildren = false

                horizontalPadding = dip(8)
                topPadding = dip(12)
                bottomPadding = dip(8)
                gravity = Gravity.CENTER_VERTICAL

                iconView = imageView {

                    // The text column and its rightOf rule refer to this id, so it must stay set.
                    id = R.id.icon

                    // Icon background, will show when we don't have the user's avatar
                    val iconInnerPadding = dip(10)
                    // Leaves room for the white oval background around a placeholder; setAvatar
                    // later replaces this padding with 0 for a loaded image or 8dp for the
                    // placeholder.
                    setPadding(iconInnerPadding, iconInnerPadding, iconInnerPadding, iconInnerPadding)
                    background = ovalDrawable(context.getColor(R.color.white))
                    elevation = dip(4).toFloat()

                }.lparams {
                    val iconSize = dip(36)
                    width = iconSize
                    height = iconSize
                    rightMargin = dip(12)
                    leftMargin = dip(8)
                    alignParentStart()
                }

                // Fills the space between the icon and the right-side counters; alignWithParent
                // makes RelativeLayout anchor to the parent edge if either anchor view is GONE.
                verticalLayout {

                    timeTextView = textView {
                        dinNarrowRegular(14f, R.color.black50)
                    }.lparams {
                        // Negative margin pulls the time text 2dp up, closer to the top of the
                        // header.
                        topMargin = -dip(2)
                    }

                    titleTextView = textView {
                        dinNarrowRegular(18f)
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    rightOf(R.id.icon)
                    alignWithParent = true
                    leftOf(R.id.rightView)
                }

                rightView = frameLayout {

                    clipToPadding = false
                    clipChildren = false

                    // Needed so the text column's leftOf(R.id.rightView) can find this view.
                    id = R.id.rightView

                    linearLayout {

                        clipToPadding = false
                        clipChildren = false

                        gravity = Gravity.CENTER_VERTICAL

                        likeCountView = textView {
                            // Left blank until setLikeCount writes the count during update.
                            text = ""
                            dinNarrowLight(16f)
                        }

                        heartView = imageView {
                            // Adds a borderless ripple over the heart without changing its image.
                            foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                            padding = dip(8)
                        }

                        commentCountTextView = textView {
                            // The feature flag is read only at construction; nothing later changes
                            // this visibility, so a flag change affects only newly built views.
                            visibility = if (FeatureFlagManager.instance.photoCommentsEnabled) View.VISIBLE else View.GONE
                            dinNarrowRegular(16f)
                        }

                        commentIconView = imageView {
                            visibility = if (FeatureFlagManager.instance.photoCommentsEnabled) View.VISIBLE else View.GONE
                            setImageResource(R.drawable.ic_comment)
                        }.lparams {
                            val iconSize = dimen(R.dimen.icon_size)
                            width = iconSize
                            height = iconSize
                            leftMargin = dip(6)
                        }
                    }
                }.lparams {
                    width = wrapContent
                    height = wrapContent

                    leftMargin = dip(12)
                    alignParentEnd()
                }
            }.lparams {
                width = matchParent
                height = wrapContent
            }

            // This frame receives the gesture touch listener installed in update, which handles
            // double-tap to like and single-tap on content.
            contentFrameView = frameLayout {

                photoFrameView = frameLayout {

                    verticalLayout {

                        photoTitleView = textView {
                            visibility = View.GONE
                            dinNarrowDemi(20f, R.color.black)
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }

                        photoView = imageView {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }

                        photoCaptionView = textView {
                            topPadding = dip(8)
                            horizontalPadding = dip(16)
                            visibility = View.GONE
                            dinNarrowRegular(18f, R.color.black)
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }

                        contentFooter = linearLayout {
                            clipChildren = false
                            clipToPadding = false
                            gravity = Gravity.CENTER_VERTICAL
                            // Stays hidden until ellipsizePhotoCaptionView finds that the caption
                            // overflows; reset hides it again on each bind.
                            visibility = View.GONE

                            readMoreView = button {
                                visibility = View.GONE
                                elevation = dip(4).toFloat()

                                val containerColor = context.getColor(R.color.white)
                                val cornerRadius = dip(32)

                                background = gradientDrawable(containerColor, cornerRadius = cornerRadius)
                                foreground = rippleDrawable(cornerRadius = cornerRadius)

                                text = "Read more"

                                // Expands the caption to its full text; see unfoldPhotoCaption.
                                setOnClickListener { unfoldPhotoCaption() }
                            }.lparams {
                                margin = dip(8)
                            }

                            // A weighted space takes the leftover width, pushing the share button
                            // to the end of the row.
                            space().lparams {
                                weight = 1f
                            }

                            shareView = imageView {
                                visibility = View.GONE
                                padding = dip(16)
                                elevation = dip(4).toFloat()

                                val containerColor = context.getColor(R.color.white)
                                val cornerRadius = dip(32)

                                background = ovalDrawable(containerColor)
                                foreground = rippleDrawable(cornerRadius = cornerRadius)

                                setImageResource(R.drawable.ic_share)
                            }.lparams {
                                width = dip(48)
                                // Height copies the width, giving a 48dp square that the oval
                                // background turns into a circle.
                                height = width
                                margin = dip(8)
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }

                        // A theme of 0 makes Anko build the view with the plain context rather
                        // than a themed wrapper.
                        locationView = ankoView({ IconValueUnitView(it) }, theme = 0) {
                            setIcon(R.drawable.ic_pin)
                            iconView.imageTintList =
                                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black38))

                            valueView.dinNarrowLight(16, R.color.black38)
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            horizontalMargin = dip(10)
                            verticalMargin = dip(10)
                        }

                        commentCTAView = verticalLayout {
                            visibility = if (FeatureFlagManager.instance.photoCommentsEnabled) View.VISIBLE else View.GONE

                            viewAllCommentsTextView = textView {
                                dinNarrowRegular(16, R.color.black38)
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                horizontalMargin = dip(16)
                            }

                            frameLayout {
                                // The box is display-only, with commenting disabled. The
                                // placeholder uses the current pet's name, so a pet named Rex
                                // gives "Add a comment as Rex", while a missing pet or name gives
                                // "Add a comment".
                                commentEditText(avatarUrl = null, placeholder = "") {
                                    setCommentingEnabled(false)
                                    padding = dip(8)
                                    avatarUrl = appState.currentPet.value?.primaryPhoto?.photoUrl
                                    placeholder = appState.currentPet.value?.name?.let { "Add a comment as $it" } ?: "Add a comment"
                                }.lparams {
                                    width = matchParent
                                    height = wrapContent
                                }

                                // Added after the comment box and matching its size, so it is
                                // drawn on top and catches the taps; the box underneath never gets
                                // them.
                                commentCTAClickTargetView = frameLayout {
                                    setOnClickListener { onCommentCTAClick?.invoke() }
                                }.lparams {
                                    width = matchParent
                                    height = matchParent
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    // The last child of the photo frame, so it draws over the photo column when
                    // setLiked triggers expand().
                    heartOverlay = expandingHeartOverlay {}.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }
            }.lparams {
                width = matchParent
                height = wrapContent
            }
        }.lparams {
            width = matchParent
            height = wrapContent
            // The 4dp top and bottom margins separate this card from neighbouring cards.
            verticalMargin = dip(4)
        }
    }

    /**
     * bindListener defaults to a no-op Listener, so a caller that omits it gets no callbacks.
     * reset must run before update so footer and location views shown for an earlier model start
     * hidden.
     */
    open fun bind(bindModel: Model, bindListener: Listener = Listener()) {
        this.model = bindModel
        this.listener = bindListener
        reset()
        update()
    }

    /**
     * Only these four views are hidden here; every other view has its visibility set by the
     * matching setter in update.
     */
    open fun reset() {
        readMoreView.visibility = View.GONE
        shareView.visibility = View.GONE
        contentFooter.visibility = View.GONE
        locationView.visibility = View.GONE
    }

    /**
     * setLikeCount runs before setLiked(model.isLiked, true). Because the value passed equals
     * model.isLiked, setLiked leaves the count alone. For example, likeCount 5 with isLiked true
     * stays 5. The true flag also keeps the heart burst from playing on bind.
     */
    open fun update() {
        setAvatar(model.avatarUri)
        setTime(model.time)
        setTitle(model.title)
        setPhotoTitle(model.photoTitle)
        setPhoto(model.photoUri)
        setPhotoCaption(model.photoCaption)
        setLocation(model.location)
        setLikeCount(model.likeCount)
        setLiked(model.isLiked, true)
        setCommentCount(model.commentCount)
        // Toggles the like state. setLiked adjusts the count by one and updates the model before
        // the listener receives it.
        setHeartClickListener {
            setLiked(!model.isLiked)
            listener.onDFPILikeStatusChanged(model)
        }
        setAvatarClickListener { listener.onDFPIAvatarTapped(model) }
        setContentTouchListener(object : OnTouchListener {

            // A new detector is built on every update and captures this view's model and listener
            // through the enclosing class.
            private val gestureDetector =
                    GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

                        override fun onDown(e: MotionEvent): Boolean {
                            super.onDown(e)
                            return true // Consume the down click so that the onClick and onLongClick will not fire
                        }

                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            super.onDoubleTap(e)
                            // Double-tap only ever likes. If the model is already liked, the
                            // handler returns false and does nothing, so it never unlikes.
                            return if (model.isLiked) false else {
                                setLiked(true)
                                listener.onDFPILikeStatusChanged(model)
                                true
                            }
                        }

                        // Runs only after the double-tap timeout has passed with no second tap, so
                        // content taps are reported with a short delay but never alongside a
                        // double-tap like.
                        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                            super.onSingleTapConfirmed(e)
                            listener.onDFPIContentTapped(model)
                            return true
                        }

                    })

            // Returning the detector's result lets the consumed down event keep the gesture stream
            // coming to this listener.
            override fun onTouch(view: View, motionEvent: MotionEvent) =
                    gestureDetector.onTouchEvent(motionEvent)
        })
        setShareTapListener { listener.onDFPIShareTapped(model) }
        setCommentCTAClickListener { listener.onDFPICommentCtaTapped(model) }
    }

    private fun setContentTouchListener(onTouchListener: OnTouchListener) {
        contentFrameView.setOnTouchListener(onTouchListener)
    }

    private fun setAvatarClickListener(onClickListener: OnClickListener) {
        iconView.setOnClickListener(onClickListener)
    }

    private fun setHeartClickListener(onClickListener: OnClickListener) {
        heartView.setOnClickListener(onClickListener)
    }

    private fun setShareTapListener(onClickListener: OnClickListener) {
        shareView.setOnClickListener(onClickListener)
    }

    private fun setCommentCTAClickListener(onClickListener: OnClickListener) {
        commentCTAClickTargetView.setOnClickListener(onClickListener)
    }

    /**
     * A non-null uri drops the icon padding so Glide's circle-cropped image fills the oval. A null
     * uri restores 8dp padding and shows the dog drawable on the white background.
     */
    open fun setAvatar(uri: String?) {
        uri?.let {
            iconView.setPadding(0, 0, 0, 0)
            GlideApp.with(context)
                .load(it)
                .apply(RequestOptions.circleCropTransform())
                .into(iconView)
        } ?: with((iconView)) { // setting the avatar to a placeholder
            val padding = dip(8)
            setPadding(padding, padding, padding, padding)
            imageResource = R.drawable.ic_dog
        }
    }

    /**
     * This method uses PrettyTime to automatically format the given time. If you need to set an already
     * formatted time as a String, then use the setTime(text: CharSequence?, color: Int) to set a String as the
     * time instead.
     */
    open fun setTime(time: Date?, color: Int = context.getColor(R.color.black)) {
        // A null time hides the view, leaving the previous text in place. update passes
        // model.time, which is a CharSequence?, so it resolves to the CharSequence overload below,
        // not this Date one.
        time?.run {
            timeTextView.text = PrettyTime().format(time)
            timeTextView.textColor = color
            timeTextView.visibility = View.VISIBLE
        } ?: run {
            timeTextView.visibility = View.GONE
        }
    }

    /**
     * Use this method if you want to set an already formatted text as the time, instead of passing in a
     * Date object and letting PrettyTime automatically format the time.
     */
    open fun setTime(text: CharSequence?, color: Int = context.getColor(R.color.black)) {
        // The text is shown as given; a null value hides the view.
        text?.run {
            timeTextView.text = text
            timeTextView.textColor = color
            timeTextView.visibility = View.VISIBLE
        } ?: run {
            timeTextView.visibility = View.GONE
        }
    }

    /**
     * The color defaults to black on every call, so a custom color must be passed again each time
     * the title is set.
     */
    open fun setTitle(text: CharSequence?, color: Int = context.getColor(R.color.black)) {
        text?.run {
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = text
            titleTextView.textColor = color
        } ?: run {
            titleTextView.visibility = View.GONE
        }
    }

    /**
     * Sets an image for the photo
     * @param url: The url of the photo
     */
    open fun setPhoto(url: String?) {
        // Glide applies a FitCenter transform to the loaded bitmap. A null url hides the image
        // view entirely instead of clearing it.
        url?.run {
            GlideApp.with(context)
                .load(url)
                .transform(FitCenter())
                .into(photoView)
            photoView.visibility = View.VISIBLE
        } ?: run {
            photoView.visibility = View.GONE
        }
    }

    /**
     * Use this method to set the text title of the photo
     * @param text
     */
    open fun setPhotoTitle(text: CharSequence?) {
        text?.run {
            photoTitleView.text = this
            photoTitleView.visibility = View.VISIBLE
        } ?: run { photoTitleView.visibility = View.GONE }
    }

    /**
     * Use this method to set the caption of the photo
     * @param caption
     */
    open fun setPhotoCaption(caption: CharSequence?) {
        // The full caption is set first so that the deferred line count measures the whole text.
        // Ellipsizing is skipped once the model is unfolded, and isUnfolded stays on the model, so
        // rebinding the same model keeps the caption open.
        caption?.run {
            photoCaptionView.text = this
            photoCaptionView.visibility = View.VISIBLE
            if (!model.isUnfolded) ellipsizePhotoCaptionView()
        } ?: run { photoCaptionView.visibility = View.GONE }
    }

    /**
     * Use this method to toggle the heart view as either liked/unliked
     * @param setLiked
     */
    open fun setLiked(setLiked: Boolean, noAnimation: Boolean = false) {
        // The comparisons read model.isLiked before it is overwritten at the end, so the order
        // matters. For example, likeCount 5, isLiked false and setLiked(true) gives a count of 6
        // and plays the heart burst unless noAnimation is set. Going from liked to unliked drops
        // the count by one, and an unchanged state leaves the count alone.
        heartView.setImageResource(if (setLiked) R.drawable.ic_heart_fill else R.drawable.ic_heart)
        heartView.visibility = View.VISIBLE
        if (!model.isLiked && setLiked) {
            setLikeCount(model.likeCount + 1)
            if (!noAnimation) heartOverlay.expand()
        } else if (model.isLiked && !setLiked) {
            setLikeCount(model.likeCount - 1)
        }
        model.isLiked = setLiked
    }

    /**
     * Use this method to set the number of likes
     * @param count
     */
    open fun setLikeCount(count: Int) {
        // The count is stored back on the model so that later setLiked calls add or subtract from
        // it; the Model default of -1 is shown as "-1" if never set.
        model.likeCount = count
        likeCountView.text = count.toString()
        likeCountView.visibility = View.VISIBLE
    }

    /**
     * The count is stored on the model and shown next to the comment icon. The CTA line reads as
     * follows: 0 gives empty text and hides the line, 1 gives "View 1 comment", and 3 gives "View
     * all 3 comments".
     */
    open fun setCommentCount(count: Int) {
        model.commentCount = count

        // updating the comment count icon
        commentCountTextView.text = count.toString()

        // updating the comment CTA
        viewAllCommentsTextView.text = when (count) {
            0 -> ""
            1 -> "View 1 comment"
            else -> "View all $count comments"
        }
        viewAllCommentsTextView.visibility = if (count == 0) View.GONE else View.VISIBLE
    }

    /**
     * A null location hides the row; otherwise its string form becomes the row's value.
     */
    open fun setLocation(location: CharSequence?) {
        location?.run {
            locationView.value = toString()
            locationView.visibility = View.VISIBLE
        } ?: run {
            locationView.visibility = View.GONE
        }
    }

    /**
     * post defers the check until the TextView has been laid out, since lineCount and layout are
     * not ready before that. With the default of 4, getLineVisibleEnd(3) finds where the fourth
     * line ends. If that is offset 200, the first 199 characters are kept and "…" replaces the
     * last one. Read more and the footer are shown only when the caption overflows.
     */
    open fun ellipsizePhotoCaptionView(maxLines: Int = 4) {
        with(photoCaptionView) {
            post {
                if (lineCount > maxLines) {
                    val lineEndIndex = layout.getLineVisibleEnd(maxLines - 1)
                    text = "${text.subSequence(0, (lineEndIndex - 1))}…"
                    readMoreView.visibility = View.VISIBLE
                    contentFooter.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The flag is set before setPhotoCaption so the full caption is restored without being
     * ellipsized again. The footer stays visible, and only the Read more button is hidden.
     */
    open fun unfoldPhotoCaption() {
        model.isUnfolded = true
        setPhotoCaption(model.photoCaption)
        readMoreView.visibility = View.GONE
    }

    /**
     * A mutable holder that the view writes back into: likeCount, isLiked, commentCount and
     * isUnfolded change as the user interacts, and the caller sees the changes on the same
     * instance.
     */
    open class Model {
        open var id: String = ""
        open var avatarUri: String? = null
        open var time: CharSequence? = null
        open var title: CharSequence? = null
        open var photoTitle: CharSequence? = null
        open var photoUri: String? = null
        open var photoCaption: CharSequence? = null
        open var location: CharSequence? = null
        open var likeCount = -1
        open var commentCount = -1
        open var isLiked = false
        open var isUnfolded = false
    }

    /**
     * Every callback is a no-op by default, so a subclass overrides only the events it cares
     * about; each call receives the bound model with its latest state.
     */
    open class Listener {

        /**
         * When the current user changes the like status of the post
         */
        open fun onDFPILikeStatusChanged(model: Model) = Unit

        /**
         * When the user taps on the avatar/pet icon of the view
         */
        open fun onDFPIAvatarTapped(model: Model) = Unit

        /**
         * When the user taps on the content of the view
         */
        open fun onDFPIContentTapped(model: Model) = Unit

        /**
         * When the user taps on the share button
         */
        open fun onDFPIShareTapped(model: Model) = Unit

        /**
         * When the user taps on the CTA that says, "Add a comment as X"
         */
        open fun onDFPICommentCtaTapped(model: Model) = Unit

        /**
         * When the user taps on the comment icon
         */
        open fun onDFPICommentIconTapped(model: Model) = Unit
    }
}
