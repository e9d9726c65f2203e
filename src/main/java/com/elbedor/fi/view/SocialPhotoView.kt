/*
 * Builds a photo card whose whole view tree is created once in the init block with Anko builders,
 * then filled from the constructor arguments by a final bind() call. Each public property setter
 * that sees a new value stores it and calls bind() again, which reloads the images through Glide
 * and resets every text, visibility and click listener from current state. Like requests never
 * change isLiked here: taps on the photo or heart only report the wanted status to
 * onLikeStatusChangeListener, and the owner must assign isLiked for the icon to change. The photo
 * tap tells a single tap from a double tap by using a short coroutine delay held in
 * attemptLikeJob.
 */
package com.elbedor.fi.view

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.manager.FeatureFlagManager
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Card showing a photo with an optional header, like and comment counts, a caption
 * and a call to action for adding a comment.
 */
class SocialPhotoView(
    context: Context,
    photoUrl: String? = null,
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
    var onAvatarClickListener: ((SocialPhotoView) -> Unit)? = null,
    onMenuClickListener: ((SocialPhotoView) -> Unit)? = null,
    var onCommentCtaClickListener: ((SocialPhotoView) -> Unit)? = null,
    var onPhotoClickListener: ((SocialPhotoView) -> Unit)? = null,
    var onCommentIconClickListener: ((SocialPhotoView) -> Unit)? = null,
    onLikeStatusChangeListener: ((newStatus: Boolean) -> Unit)? = null,
    var onReadMoreClickListener: ((SocialPhotoView) -> Unit)? = null,
    val marginPx: Int = 16,
    ) : _FrameLayout(context), KoinComponent {

    /**
     * Resolved lazily through Koin and read only during init for the current pet's photo and name,
     * so the comment prompt does not change when the current pet changes later.
     */
    private val appState by inject<AppState>()

    /**
     * Every rebinding setter returns early on an equal value, so assigning the same URL does not
     * restart a Glide load. Constructor initializers write the backing fields directly and skip
     * the setters, so bind() never runs before the lateinit views exist. Setting several
     * properties in a row runs bind() once for each change.
     */
    var photoUrl = photoUrl
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var avatarUrl = avatarUrl
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var title = title
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var subtitle = subtitle
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var subtitleIcon = subtitleIcon
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var suptitle = suptitle
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var author = author
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var caption = caption
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var likeCount = likeCount
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var isLiked = isLiked
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var commentCount = commentCount
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var isCaptionExpanded = isCaptionExpanded
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var isMenuVisible = isMenuVisible
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var isHeaderVisible = isHeaderVisible
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    /**
     * Lambdas are compared by identity, so even an equivalent new lambda counts as a change and
     * triggers bind().
     */
    var onLikeStatusChangeListener = onLikeStatusChangeListener
        set(value) {
            if (field == value) return

            field = value
            bind()
        }
    var onMenuClickListener = onMenuClickListener
        set(value) {
            if (field == value) return

            field = value
            bind()
        }

    /**
     * All of these are assigned inside the init layout DSL before its final bind(); any use before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var avatarView: ImageView
    private lateinit var menuView: ImageView
    private lateinit var actionsContainer: ViewGroup
    private lateinit var suptitleTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: IconValueUnitView
    private lateinit var headerView: ViewGroup
    private lateinit var photoView: ImageView
    private lateinit var heartOverlay: ExpandingHeartOverlay
    private lateinit var likedIconView: ImageView
    private lateinit var likeCountTextView: TextView
    private lateinit var commentIconView: ImageView
    private lateinit var commentCountTextView: TextView
    private lateinit var likeAndCommentCountContainer: ViewGroup
    private lateinit var photoCaptionView: CommentTextView

    /**
     * The pending delayed photo open; while it is still active, a second tap is read as a double
     * tap.
     */
    private var attemptLikeJob: Job? = null

    init {
        backgroundColorResource = R.color.white
        val width = context.resources.displayMetrics.widthPixels

        verticalLayout {
            elevation = dip(4).toFloat()
            background = gradientDrawable(context.getColor(R.color.white), cornerRadius = dip(4))
            // Animates the visibility changes that bind() makes to the header, counts and caption.
            layoutTransition = LayoutTransition()
            clipChildren = false
            clipToPadding = false

            headerView = relativeLayout {
                visibility = if(isHeaderVisible) View.VISIBLE else View.GONE
                clipToPadding = false
                clipChildren = false

                avatarView = imageView {
                    id = R.id.thumb
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // This listener is replaced during bind(), which either installs a captured
                    // listener or clears it.
                    setOnClickListener { this@SocialPhotoView.onAvatarClickListener?.invoke(this@SocialPhotoView) }
                }.lparams(dip(36), dip(36)) {
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                    leftMargin = dip(12)
                    topMargin = dip(12)
                    bottomMargin = dip(12)
                }

                actionsContainer = linearLayout {
                    id = R.id.actions
                    clipToPadding = false
                    clipChildren = false
                    gravity = Gravity.CENTER_VERTICAL

                    menuView = imageView {
                        visibility = View.GONE
                        foreground = context.getDrawableFromAttrRes(
                            attrRes = android.R.attr.selectableItemBackgroundBorderless,
                        )
                        // Here the name refers to the card's property, read at click time; bind()
                        // overwrites this listener anyway.
                        setOnClickListener { onMenuClickListener?.invoke(this@SocialPhotoView) }
                        imageResource = R.drawable.ic_more
                    }.lparams(dimen(R.dimen.icon_size), dimen(R.dimen.icon_size)) {
                        leftMargin = dip(12)
                    }
                }.lparams {
                    rightMargin = dip(12)
                    topMargin = dip(12)
                    bottomMargin = dip(12)
                    alignParentEnd()
                    centerVertically()
                }

                verticalLayout {
                    suptitleTextView = textView {
                        dinNarrowRegular(size = 14f, color = R.color.black50)
                    }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                        // The negative top margins pull the stacked header lines closer together.
                        topMargin = -dip(2)
                    }

                    titleTextView = textView {
                        dinNarrowDemi(size = 16f)
                    }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                        topMargin = -dip(2)
                    }

                    subtitleTextView = iconValueUnitView {
                        visibility = View.GONE
                        valueFontSize = 12f
                        setValueColor(R.color.black50)
                    }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                        topMargin = -dip(2)
                    }

                }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(8)
                    rightMargin = dip(8)
                    topMargin = dip(12)
                    bottomMargin = dip(12)
                    // The text column sits between the avatar and the actions, which is why those
                    // two views get the ids thumb and actions.
                    addRule(RelativeLayout.RIGHT_OF, R.id.thumb)
                    addRule(RelativeLayout.LEFT_OF, R.id.actions)
                }

            }

            frameLayout {
                photoView = imageView {
                    setOnClickListener { attemptLike() }
                    scaleType = ImageView.ScaleType.FIT_XY
                    adjustViewBounds = true
                }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.WRAP_CONTENT)
                // Added after the photo, the overlay fills the same FrameLayout and draws on top
                // of it, so expand() animates across the image.
                heartOverlay = expandingHeartOverlay {}.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.MATCH_PARENT)

            }.lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = LinearLayout.LayoutParams.WRAP_CONTENT)

            likeAndCommentCountContainer = linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                leftPadding = dip(16)
                topPadding = dip(4)
                clipChildren = false
                clipToPadding = false

                likedIconView = imageView {
                    visibility = View.GONE
                    foreground = context.getDrawableFromAttrRes(
                        attrRes = android.R.attr.selectableItemBackgroundBorderless,
                    )
                    imageTintList = ColorStateList.valueOf(Color.DKGRAY)
                    padding = dip(5)
                    // The click only computes the opposite of the current state and reports it.
                    // For example, when isLiked is false the overlay expands and the listener gets
                    // true; when it is true the listener gets false and nothing animates. The
                    // filled icon appears only after the owner sets isLiked.
                    setOnClickListener {
                        val isLiked = !this@SocialPhotoView.isLiked

                        if(isLiked) {
                            heartOverlay.expand()
                        }

                        this@SocialPhotoView.onLikeStatusChangeListener?.invoke(isLiked)
                    }
                    imageResource = R.drawable.ic_heart
                }.lparams(dip(36), dip(36)) {
                    margin = dip(0)
                }

                likeCountTextView = textView {
                    visibility = View.GONE
                    rightPadding = dip(4)
                    dinNarrowRegular(16f)
                }.lparams(wrapContent, wrapContent) {  rightMargin = dip(4) }

                commentIconView = imageView {
                    setPadding(dip(6), dip(6), dip(6), dip(6))

                    // The feature flag is read once at construction. bind() copies this visibility
                    // onto the comment count, so the count follows the flag too.
                    visibility = if(FeatureFlagManager.getInstance().photoCommentsEnabled) View.VISIBLE else View.GONE
                    foreground = context.getDrawableFromAttrRes(
                        attrRes = android.R.attr.selectableItemBackgroundBorderless,
                    )
                    imageTintList = ColorStateList.valueOf(Color.DKGRAY)
                    setOnClickListener { this@SocialPhotoView.onCommentIconClickListener?.invoke(this@SocialPhotoView) }
                    imageResource = R.drawable.ic_comment
                }.lparams(dip(36), dip(36)) {
                    margin = dip(0)
                }

                commentCountTextView = textView {
                    visibility = if(FeatureFlagManager.getInstance().photoCommentsEnabled) View.VISIBLE else View.GONE
                    foreground = context.getDrawableFromAttrRes(
                        attrRes = android.R.attr.selectableItemBackgroundBorderless,
                    )
                    setOnClickListener { this@SocialPhotoView.onCommentIconClickListener?.invoke(this@SocialPhotoView) }
                    dinNarrowRegular(16f)
                }
            }.lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = LinearLayout.LayoutParams.WRAP_CONTENT)

            photoCaptionView = commentTextView {  }
            .lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = LinearLayout.LayoutParams.WRAP_CONTENT) {
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(8)
            }

            frameLayout {
                linearLayout {

                    // The whole add-comment prompt row is left out when photo comments are turned
                    // off.
                    visibility = if(FeatureFlagManager.getInstance().photoCommentsEnabled) View.VISIBLE else View.GONE
                    foreground = context.getDrawableFromAttrRes(
                        attrRes = android.R.attr.selectableItemBackgroundBorderless,
                    )
                    setOnClickListener { this@SocialPhotoView.onCommentCtaClickListener?.invoke(this@SocialPhotoView) }

                    avatarImageView(appState.currentPet.value?.primaryPhoto?.photoUrl, 36)

                    textView {
                        dinNarrowRegular(size = 18, color = R.color.black38)
                        // A current pet named Max gives "Add a comment as Max"; with no pet or no
                        // name the text is "Add a comment".
                        text = appState.currentPet.value?.name?.let { "Add a comment as $it" } ?: "Add a comment"
                    }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                        leftMargin = dip(8)
                        gravity = Gravity.CENTER_VERTICAL
                    }

                }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(8)
                    leftMargin = dip(16)
                    topMargin = dip(4)
                    bottomMargin = dip(16)
                }

            }.lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = LinearLayout.LayoutParams.WRAP_CONTENT) {
            }

        }.lparams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) {
            // marginPx is used as raw pixels with no dip conversion, so the default 16 means 16 px
            // on every side of the card.
            this.setMargins(marginPx, marginPx, marginPx, marginPx)
        }

        // Runs only after every lateinit view above has been assigned, so the initial constructor
        // values are drawn.
        bind()
    }

    /**
     * A tap on a liked photo opens it right away. Otherwise the open is delayed briefly so that
     * a second tap in that window likes the photo instead.
     */
    private fun attemptLike(){
        // A photo that is already liked opens at once with no delay. Trace for an unliked photo: a
        // tap at 0 ms starts the job; a second tap at 150 ms finds it active, likes, and cancels
        // the open. A second tap at 300 ms finds the job done, so it starts a new one and the
        // photo opens again at 500 ms.
        if(this.isLiked) {
            onPhotoClickListener?.invoke(this@SocialPhotoView);
        } else if(attemptLikeJob?.isActive == true) {
            heartOverlay.expand()
            onLikeStatusChangeListener?.invoke(true)
            // Cancelling after the like ensures the pending open never fires for a double tap.
            attemptLikeJob?.cancel();
        } else {
            // GlobalScope.launch runs on Dispatchers.Default, so the listener call switches to
            // Main because it may touch views.
            attemptLikeJob = GlobalScope.launch {
                delay(200)
                withContext(Dispatchers.Main) {
                    onPhotoClickListener?.invoke(this@SocialPhotoView);
                }
            }
        }
    }

    /**
     * Pushes the full current state into the child views. It can run any number of times with the
     * same result, apart from restarting image loads.
     */
    private fun bind() {

        // With the header hidden the photo is the top of the card, so only its top corners are
        // rounded. The 4dp value matches the card's corner radius; with the header showing the
        // radius is 0 and the corners stay square.
        val radius = if(isHeaderVisible) 0f else context.dip(4).toFloat()
        if (photoUrl == null) {
            // Clearing cancels any in-flight Glide load, so an earlier URL cannot land in the view
            // after the URL was set to null.
            GlideApp.with(context).clear(photoView)
            photoView.setImageDrawable(null)
        } else {
            // The !! is needed because a mutable property cannot be smart-cast after the null
            // check.
            GlideApp.with(context).load(Uri.parse(photoUrl!!))
                .transform(FitCenter(), GranularRoundedCorners(radius, radius, 0f, 0f))
                .into(photoView)
        }

        if (avatarUrl == null) {
            GlideApp.with(context).clear(avatarView)
            // With no avatar URL, the placeholder drawable is shown instead of a blank circle.
            avatarView.setImageResource(R.drawable.ic_dog_placeholder)
        } else {
            GlideApp.with(context).load(Uri.parse(avatarUrl!!))
                .apply(RequestOptions.circleCropTransform()).into(avatarView)
        }

        // A null count renders as the text "null", but the visibility lines below hide that view
        // in that case.
        likeCountTextView.text = likeCount.toString()
        likedIconView.setImageResource(if(isLiked) R.drawable.ic_heart_fill else R.drawable.ic_heart)
        commentCountTextView.text = commentCount.toString()
        // A null comment count always hides the count. Otherwise the count takes the icon's
        // visibility, so it stays hidden when the comments flag is off.
        commentCountTextView.visibility = if(commentCount == null) View.GONE else commentIconView.visibility
        likeCountTextView.visibility = if(likeCount == null) View.GONE else View.VISIBLE
        // A null likeCount also hides the heart, which removes the like toggle along with the
        // number.
        likedIconView.visibility = if(likeCount == null) View.GONE else View.VISIBLE
        menuView.visibility = if (isMenuVisible) View.VISIBLE else View.GONE

        titleTextView.text = title
        subtitleTextView.setValue(subtitle)
        subtitleTextView.setIcon(subtitleIcon)
        subtitleTextView.visibility = if(subtitle == null) View.GONE else View.VISIBLE
        suptitleTextView.text = suptitle
        suptitleTextView.visibility = if(suptitle == null) View.GONE else View.VISIBLE
        photoCaptionView.setAuthor(author)
        photoCaptionView.setComment(caption)
        photoCaptionView.visibility = if(caption == null) View.GONE else View.VISIBLE
        // A collapsed caption is cut to 3 lines; an expanded one has no line limit.
        photoCaptionView.maxLines = if(isCaptionExpanded) Int.MAX_VALUE else 3
        // The lambda reads onReadMoreClickListener when clicked, so assigning that plain property
        // takes effect without a rebind.
        photoCaptionView.setOnReadMoreClickListener { onReadMoreClickListener?.invoke(this@SocialPhotoView) }

        // onAvatarClickListener has no rebinding setter, so the listener captured here stays until
        // some other change runs bind(). Clickable is cleared after removing the listener because
        // a non-null setOnClickListener had made the view clickable.
        onAvatarClickListener.let { listener ->
            if(listener == null) {
                avatarView.setOnClickListener(null)
                avatarView.isClickable = false
            } else
                avatarView.setOnClickListener { listener(this) }
        }

        // onMenuClickListener's setter calls bind(), so this wiring always matches the property.
        onMenuClickListener.let { listener ->
            if(listener == null) {
                menuView.setOnClickListener(null)
                menuView.isClickable = false
            } else
                menuView.setOnClickListener { listener(this) }
        }

        menuView.visibility = if (isMenuVisible) View.VISIBLE else View.GONE
        // Header visibility also decides the photo corner radius computed at the start of this
        // method, so both change together.
        headerView.visibility = if (isHeaderVisible) View.VISIBLE else View.GONE
    }
}
