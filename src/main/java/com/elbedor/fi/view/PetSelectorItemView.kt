/*
 * Builds, in code with the Anko layout DSL, a rounded card row that shows one pet with its photo,
 * name, handle, chip line, battery level and a small connection badge. The init block creates the
 * whole view tree once and stores the child views in fields. bindPet then fills those views from a
 * PetModel and assigns connectionStatus, whose setter redraws the badge. isActive enlarges the
 * photo and raises the card, and click listeners go to the inner card rather than to this outer
 * frame. Every field set in init is ready as soon as the constructor returns.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.model.DeviceConnectionStateModel
import com.elbedor.fi.model.PetModel
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._FrameLayout

class PetSelectorItemView(context: Context) : _FrameLayout(context) {

    private lateinit var leftImageView: ImageView
    private lateinit var titleTextView: TextView
    private var handleTextView: TextView? = null
    private lateinit var nanoTextView: TextView
    private lateinit var connectionStatusTextView: TextView
    private lateinit var connectionStatusImageView: ImageView
    private lateinit var batteryLevelView: BatteryLevelView
    private lateinit var noCollarView: View
    private val cardView: CardView
    /**
     * Public so callers can show or hide it. It is added after the content layout inside the card,
     * so it draws on top and dims the row with a half-white fill. Because it is not clickable,
     * touches pass through to the card beneath.
     */
    lateinit var inactiveOverlay: View

    /**
     * The setter redraws the badge on every assignment, even when the value is unchanged.
     * Assigning null hides both badge views.
     */
    var connectionStatus: ConnectionStatus? = null
        set(value) {
            field = value
            updateConnectionStatusView(value)
        }

    init {
        // Theme 0 makes the card use the parent's context, with no themed wrapper. The
        // selectableItemBackground foreground gives pressed feedback, and isClickable lets that
        // feedback show even before any listener is attached.
        cardView = ankoView({ CardView(it) }, theme = 0) {
            foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

            isClickable = true

            radius = dip(4).toFloat()

            relativeLayout {
                padding = dip(16)

                leftImageView = imageView {
                    // This id lets rightOf(R.id.leftImage) below anchor the text and status block
                    // to the photo's end edge.
                    id = R.id.leftImage
                }.lparams(dip(48), dip(48)) {
                    alignParentStart()
                    centerVertically()
                }

                relativeLayout {
                    verticalLayout {
                        titleTextView = textView {
                            ellipsize = TextUtils.TruncateAt.END
                            dinNarrowDemi(size = 20f, color = R.color.black)
                            singleLine = true
                        }

                        handleTextView = textView {
                            ellipsize = TextUtils.TruncateAt.END
                            dinNarrowRegular(size = 14f, color = R.color.light_blue)
                            singleLine = true
                        }

                        nanoTextView = textView {
                            visibility = View.GONE
                            dinNarrowRegular(size = 14f, color = R.color.black50)
                        }.lparams(wrapContent, wrapContent) {
                            topMargin = dip(2)
                        }
                    }.lparams(matchParent, wrapContent) {
                        alignParentStart()
                    }

                    verticalLayout {
                        gravity = Gravity.END

                        // A 28dp square that stacks the text badge and the image badge.
                        // updateConnectionStatusView shows at most one of them at a time.
                        frameLayout {
                            connectionStatusTextView = textView {
                                visibility = View.GONE
                                gravity = Gravity.CENTER
                                dinNarrowRegular(size = 14f)
                                setAllCaps(true)
                                // A 2px blue ring with a 14dp corner radius, which makes a circle
                                // inside the 28dp box. updateConnectionStatusView later casts this
                                // background to GradientDrawable to change its fill, so it must
                                // stay a GradientDrawable.
                                background = GradientDrawable().apply {
                                    setStroke(2, context.getColor(R.color.blue))
                                    cornerRadius = dip(14).toFloat()
                                }
                            }.lparams(matchParent, matchParent)

                            connectionStatusImageView = imageView {
                                visibility = View.GONE
                                padding = dip(4)
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.lparams(matchParent, matchParent)
                        }.lparams(dip(28), dip(28))

                        batteryLevelView = ankoView({ BatteryLevelView(it, false) }, theme = 0) {
                            visibility = View.GONE
                        }.lparams(wrapContent, wrapContent) {
                            topMargin = dip(4)
                        }

                        noCollarView = textView {
                            visibility = View.GONE
                            dinNarrowRegular(size = 14f, color = R.color.black50)
                            text = "NO COLLAR"
                        }.lparams(wrapContent, wrapContent)
                    }.lparams(wrapContent, wrapContent) {
                        alignParentEnd()
                    }
                }.lparams(matchParent, wrapContent) {
                    rightOf(R.id.leftImage)
                    leftMargin = dip(16)
                    centerVertically()
                }
            }.lparams(matchParent, wrapContent)

            inactiveOverlay = view {
                visibility = View.GONE
                isClickable = false
                isFocusable = false
                backgroundColor = context.getColor(R.color.white50)
            }.lparams(matchParent, matchParent)
        }.lparams(matchParent, matchParent) {
            horizontalMargin = dip(16)
            verticalMargin = dip(8)
        }

        // Sets the size of the outer frame itself, so the row fills its container's width and
        // takes only the height of the card plus its 8dp vertical margins.
        layoutParams = LayoutParams(matchParent, wrapContent)
    }

    var isActive: Boolean = false
        set(value) {
            field = value

            // Changes the existing params and assigns them back, so the image view gets a new
            // layout pass. The photo is 72dp square when active, for example, and 48dp otherwise.
            leftImageView.layoutParams.apply {
                width = if (value) dip(72) else dip(48)
                height = if (value) dip(72) else dip(48)

                leftImageView.layoutParams = this
            }

            // Raises the active card to 6dp of shadow. Inactive cards sit at 2dp.
            val cardElevationDp = if (value) dip(6) else dip(2)
            cardView.cardElevation = cardElevationDp.toFloat()
        }

    /**
     * Sends clicks to the card, so the click area matches the card's ripple. The 16dp and 8dp
     * margins around the card, which belong to this outer frame, do not respond to touch.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        cardView.setOnClickListener(l)
    }

    private fun updateConnectionStatusView(currentConnectionStatus: ConnectionStatus?) {
        // Hides both badge views first, so a change between an image state and a text state never
        // leaves the old badge showing.
        connectionStatusTextView.visibility = View.GONE
        connectionStatusImageView.visibility = View.GONE

        currentConnectionStatus ?: return

        when (currentConnectionStatus) {
            is ConnectionStatus.PairedSelf -> {
                // The user's own pairing: white initial on a solid blue circle.
                connectionStatusTextView.run {
                    visibility = View.VISIBLE
                    text = currentConnectionStatus.userInitial
                    setTextColor(context.getColor(R.color.white))
                    (background as GradientDrawable).setColor(
                        context.getColor(R.color.blue)
                    )
                }
            }

            is ConnectionStatus.Paired -> {
                // Paired to another user: blue initial with a clear fill, so only the blue ring
                // shows.
                connectionStatusTextView.run {
                    visibility = View.VISIBLE
                    text = currentConnectionStatus.userInitial
                    setTextColor(context.getColor(R.color.blue))
                    (background as GradientDrawable).setColor(
                        context.getColor(R.color.clear)
                    )
                }
            }

            is ConnectionStatus.Base -> {
                // The Base, Wifi and Cellular states show only the image badge, each with its own
                // icon.
                connectionStatusImageView.run {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_base)
                }
            }

            is ConnectionStatus.Wifi -> {
                connectionStatusImageView.run {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_wifi)
                }
            }

            is ConnectionStatus.Cellular -> {
                connectionStatusImageView.run {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_cell)
                }
            }

            is ConnectionStatus.Unknown -> {
                // Uses the same style as Paired but shows a literal "?" in place of an initial.
                connectionStatusTextView.run {
                    visibility = View.VISIBLE
                    text = "?"
                    setTextColor(context.getColor(R.color.blue))
                    (background as GradientDrawable).setColor(
                        context.getColor(R.color.clear)
                    )
                }
            }
        }
    }

    fun bindPet(
        pet: PetModel
    ) {
        // Clears the previous photo, since this row may be re-bound to a different pet. The
        // placeholder and error drawables are the same dog graphic, so a missing URL or a failed
        // load ends on that graphic.
        leftImageView.setImageDrawable(null)

        GlideApp.with(context)
            .load(pet.primaryPhoto?.photoUrl)
            .apply(
                RequestOptions
                    .circleCropTransform()
                    .error(R.drawable.ic_dog_placeholder)
                    .placeholder(R.drawable.ic_dog_placeholder)
            )
            .into(leftImageView)

        titleTextView.text = pet.name

        // A handle such as "rex" is shown as "@rex". A null handle sets null text, which leaves
        // the line empty.
        handleTextView?.text = pet.fiHandle?.let { "@$it" }

        // With a collar device, the battery is shown and NO COLLAR is hidden. The elvis branch
        // runs only when device is null, because this block ends in an assignment and so yields
        // Unit.
        pet.device?.let { device ->
            noCollarView.visibility = View.GONE
            batteryLevelView.visibility = View.VISIBLE

            batteryLevelView.batteryPercent = device.batteryPercent
            batteryLevelView.isCharging = device.isCharging

            // Falls back to "?" when there is no paired user or that user has no initial.
            val userInitial: String =
                device.connectionState.pairedUser?.initial?.let { it } ?: "?"

            // Maps the device state to a badge. For example, WIFI becomes the Wifi icon and
            // PAIRED_SELF becomes a filled circle with the initial. Any state not listed falls to
            // Unknown.
            connectionStatus =
                when (device.connectionState.stateType) {
                    DeviceConnectionStateModel.StateType.PAIRED_SELF -> ConnectionStatus.PairedSelf(userInitial)
                    DeviceConnectionStateModel.StateType.PAIRED -> ConnectionStatus.Paired(userInitial)
                    DeviceConnectionStateModel.StateType.BASE -> ConnectionStatus.Base
                    DeviceConnectionStateModel.StateType.WIFI -> ConnectionStatus.Wifi
                    DeviceConnectionStateModel.StateType.CELLULAR -> ConnectionStatus.Cellular
                    else -> ConnectionStatus.Unknown
                }
        } ?: run {
            // Without a device, the row shows NO COLLAR, hides the battery and clears the badge
            // through the connectionStatus setter.
            noCollarView.visibility = View.VISIBLE
            batteryLevelView.visibility = View.GONE

            connectionStatus = null
        }

        // A chip id of 1234 shows "Fi Nano - 1234". With no chip id, the line is hidden, so its
        // 2dp top margin adds no gap.
        pet.chipId?.let {
            nanoTextView.visibility = View.VISIBLE
            nanoTextView.text = "Fi Nano - $it"
        } ?: run {
            nanoTextView.visibility = View.GONE
        }
    }

    /**
     * The six badge states. The two paired states carry the initial to draw, and the rest are
     * singletons. Because the class is sealed, the when in updateConnectionStatusView covers every
     * case with no else branch.
     */
    sealed class ConnectionStatus {
        class PairedSelf(val userInitial: String) : ConnectionStatus()
        class Paired(val userInitial: String) : ConnectionStatus()
        object Base : ConnectionStatus()
        object Wifi : ConnectionStatus()
        object Cellular : ConnectionStatus()
        object Unknown : ConnectionStatus()
    }
}
