/*
 * A pet-switcher dropdown: a header shows the first pet's name and handle, and opening it reveals
 * a list of all pets over a dimmed overlay that fades in and out. Assigning isCollapsed drives the
 * whole cycle: each change runs a ValueAnimator on the overlay's alpha and a ChangeBounds
 * transition on the content height. When collapsed, the content height is 0, or the header height
 * if isHeaderFixed is set; when expanded, it is wrap_content. PetsAdapter reads pets and listener
 * straight from this view and writes isCollapsed back when the add row is tapped.
 */
package com.elbedor.fi.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowExtraBold
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.model.PetModel

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._FrameLayout

/**
 * The view takes extra constructor arguments, so it cannot be inflated from XML and the
 * standard-constructor lint check is silenced.
 */
@SuppressLint("ViewConstructor")
class PetSelectorView(context: Context, addPetAllowed: Boolean, emphasizeFirstItem: Boolean) : _FrameLayout(context) {

    var listener: Listener? = null

    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit setPets
     * function below, which Java callers can use instead.
     */
    @set:JvmName("pets")
    var pets: List<PetModel> = emptyList()
        set(value) {
            field = value
            // Only the first pet reaches the header. An empty list sets both texts to null. The
            // list rows are not refreshed here; refreshList or expanding does that.
            val firstPet = value.firstOrNull()

            nameTextView.text = firstPet?.name
            // A handle of "rex" shows as "@rex"; a null handle clears the text.
            handleTextView?.text = firstPet?.fiHandle?.let { "@$it" }
        }
    fun setPets(pets: List<PetModel>) { this.pets = pets }

    /**
     * Every assignment reruns the collapse or expand animation, even if the value is unchanged.
     * The initial true does not run the setter; init already builds the content at height 0 to
     * match.
     */
    internal var isCollapsed: Boolean = true
        set(value) {
            field = value
            if (value) {
                collapsePetSelector()
            } else {
                expandPetSelector()
            }
        }

    /**
     * Applies the new collapsed height immediately, without animation, and resyncs the pointer.
     * When fixed, collapsing leaves the header visible instead of hiding the whole content.
     */
    var isHeaderFixed: Boolean = false
        set(value) {
            field = value
            content.layoutParams.apply {
                height = if (isCollapsed) getCollapsedHeight() else wrapContent
                content.layoutParams = this
            }
            pointer.rotation = if (isCollapsed) 0f else 180f
        }

    var showNotificationDot: Boolean = false
        set(value) {
            field = value
            updateMenuIcon()
        }

    var isMenuButtonShown: Boolean = false
        set(value) {
            field = value
            updateMenuIcon()
        }

    /**
     * Order matters: expanding starts the overlay animator, whose start callback makes the overlay
     * visible, so it is hidden again afterwards. Setting false changes nothing else.
     */
    var isNeverCollapsed: Boolean = false
        set(value) {
            field = value
            if (isNeverCollapsed) {
                isCollapsed = false
                overlay.visibility = View.GONE
            }
        }

    /**
     * The adapter holds this view so it can read pets and listener live and collapse the selector.
     */
    private val petsAdapter = PetsAdapter(context, this, addPetAllowed, emphasizeFirstItem)

    private val overlay: View
    private val content: ViewGroup
    private lateinit var headerView: View
    private lateinit var nameTextView: TextView
    private lateinit var pointer: View
    /**
     * Nullable, unlike the other header views, so the pets setter uses a safe call on it.
     */
    private var handleTextView: TextView? = null
    private lateinit var notificationDot: View
    private lateinit var menuButton: ImageButton
    private lateinit var petsRecyclerView: RecyclerView
    /**
     * Kept so a fade still running can be cancelled when the state flips mid-animation.
     */
    private var overlayAnimator: ValueAnimator? = null

    init {
        // Both the overlay and the content are pinned to this full-screen width.
        val viewWidth = context.dip(resources.configuration.screenWidthDp) // Screen width in pixels.

        // Added before the content, so it draws underneath it; a tap on the dimmed area collapses
        // the selector.
        overlay = view {
            visibility = View.GONE
            backgroundColorResource = R.color.black50
            // Starts fully transparent and gone; only the expand animation shows it.
            alpha = 0f
            setOnClickListener {
                isCollapsed = true
            }
        }.lparams {
            width = viewWidth
            height = matchParent
        }

        content = verticalLayout {
            headerView = relativeLayout {
                // Without first-item emphasis the header is hidden and only the list is shown.
                if (!emphasizeFirstItem) visibility = View.GONE
                backgroundColorResource = R.color.white

                val headerSize = context.dimen(R.dimen.header_height)
                // Leaves a header-sized square on each side for the menu button; for example, a
                // 1080 px width with a 168 px header gives a 744 px centre.
                val contentSize = viewWidth - headerSize * 2

                verticalLayout {
                    gravity = Gravity.CENTER

                    linearLayout {
                        val pointerSize = context.dip(12)
                        val margin = context.dip(8)
                        gravity = Gravity.CENTER

                        nameTextView = textView {
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            dinNarrowExtraBold(28f)
                            // Reserves room for the pointer and its margin, so a long name
                            // ellipsizes instead of pushing the pointer out.
                            maxWidth = contentSize - pointerSize - margin
                        }

                        pointer = imageView {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                            imageResource = R.drawable.ic_pointer_down
                        }.lparams(pointerSize, pointerSize) {
                            leftMargin = margin
                        }

                        foreground = null
                    }.lparams {
                        topMargin = -context.dip(4)
                    }

                    handleTextView = textView {
                        ellipsize = TextUtils.TruncateAt.END
                        dinNarrowRegular(14f, R.color.light_blue)
                        singleLine = true
                    }.lparams {
                        topMargin = -context.dip(8)
                    }

                    // Tapping the name block toggles between open and closed.
                    setOnClickListener {
                        isCollapsed = !isCollapsed
                    }
                }.lparams(contentSize, matchParent) {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }

                menuButton = imageButton {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    val padding = context.dip(16)
                    setPadding(padding, padding, padding, padding)
                    background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                    setOnClickListener {
                        listener?.onMenuClicked()
                    }

                    imageResource = R.drawable.ic_menu
                }.lparams(headerSize, headerSize) {
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }

                // Aligned to the parent's bottom-end corner, the same corner as the menu button,
                // so the dot overlaps it.
                notificationDot = view {
                    visibility = View.GONE
                    background = ovalDrawable(context.getColor(R.color.red), context.getColor(R.color.white), context.dip(2))
                }.lparams(context.dip(14), context.dip(14)) {
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    rightMargin = context.dip(10)
                    bottomMargin = context.dip(10)
                }
            }.lparams(matchParent, context.dimen(R.dimen.header_height))

            petsRecyclerView = ankoView({ RecyclerView(it) }, theme = 0) {
                backgroundColorResource = R.color.light_gray
                verticalPadding = context.dip(16)
                // Lets rows scroll into the 16 dp vertical padding instead of being clipped at it.
                clipToPadding = false
                adapter = petsAdapter
                layoutManager = LinearLayoutManager(context)
            }.lparams(matchParent, wrapContent)
        }.lparams(viewWidth, 0)
    }

    /**
     * Rebinds every row, which is needed after pets changes because the pets setter only updates
     * the header.
     */
    fun refreshList() {
        petsAdapter.notifyDataSetChanged()
    }

    /**
     * Collapsed height is the header height when the header stays fixed, otherwise 0.
     */
    private fun getCollapsedHeight(): Int = if (isHeaderFixed) context.dimen(R.dimen.header_height) else 0

    private fun collapsePetSelector() {
        // When the header is not fixed it collapses to zero height, so the pointer is left as is;
        // expanding and isHeaderFixed both set it again.
        if (isHeaderFixed) {
            pointer.rotation = 0f
        }

        // Pins the list at its current pixel height so it keeps its size while the content height
        // animates down; expanding restores wrap_content.
        petsRecyclerView.layoutParams.apply {
            height = petsRecyclerView.height
            petsRecyclerView.layoutParams = this
        }

        // Cancelling also fires the old animator's end callback, so a running collapse fade can
        // hide the overlay before a new fade starts.
        overlayAnimator?.cancel()
        overlayAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                overlay.alpha = it.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // The overlay is removed only after it has fully faded, so it stops catching
                    // taps just then.
                    overlay.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })
        }
        overlayAnimator?.start()

        // The transition must begin before the layout params change so ChangeBounds animates only
        // the content's height.
        TransitionManager.beginDelayedTransition(this, ChangeBounds().addTarget(content))
        content.layoutParams.apply {
            height = getCollapsedHeight()
            content.layoutParams = this
        }
    }

    private fun expandPetSelector() {
        pointer.rotation = 180f

        // Rebinds and jumps to the first row, so the opened list shows current data from the top.
        refreshList()
        petsRecyclerView.scrollToPosition(0)

        petsRecyclerView.layoutParams.apply {
            height = wrapContent
            petsRecyclerView.layoutParams = this
        }

        overlayAnimator?.cancel()
        overlayAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {
                    // Made visible at start so the fade-in is seen and its tap-to-collapse works.
                    overlay.visibility = View.VISIBLE
                }
            })
            addUpdateListener {
                overlay.alpha = it.animatedValue as Float
            }
        }
        overlayAnimator?.start()

        TransitionManager.beginDelayedTransition(this, ChangeBounds().addTarget(content))
        content.layoutParams.apply {
            height = wrapContent
            content.layoutParams = this
        }
    }

    private fun updateMenuIcon() {
        // INVISIBLE rather than GONE keeps the button's slot in the header layout. The dot shows
        // only when both the button and the dot flag are on.
        menuButton.visibility = if (isMenuButtonShown) View.VISIBLE else View.INVISIBLE
        notificationDot.visibility = if (isMenuButtonShown && showNotificationDot) View.VISIBLE else View.GONE
    }

    /**
     * Callbacks fire from the menu button, from pet rows and from the add row.
     */
    interface Listener {
        fun onPetSelected(pet: PetModel)
        fun onAddPetSelected()
        fun onMenuClicked()
    }
}
