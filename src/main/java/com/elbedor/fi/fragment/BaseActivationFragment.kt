/*
 * Runs one screen that activates a charging base over Bluetooth and switches a single layout
 * between a waiting look, an activated look and a failed look. createView builds every view up
 * front in one RelativeLayout, with the retry steps hidden and the action button invisible.
 * onViewCreated then calls start. start either jumps straight to the activated look when an
 * activated base id argument is present, or runs the scan-and-activate call off the main thread
 * while a loading view shows. Success moves to the completion look and hands the model to the
 * listener; any exception shows the retry steps, and their button calls start again.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import unnamed.StructuredLogs

class BaseActivationFragment : BaseFragment() {

    companion object {
        val TAG = "BaseActivationFragment"
    }

    /**
     * Callbacks to the host. onBaseActivated fires once per successful scan with the returned
     * model. onContinueFromBaseActivation fires when Continue is tapped in the completion look,
     * including when that look came from a preset activatedBaseId and no onBaseActivated call was
     * made.
     */
    interface Listener {
        fun onBaseActivated(base: ChargingBaseModel)
        fun onContinueFromBaseActivation()
    }

    /**
     * Arguments read through argExtra delegates. petName only changes the subtitle wording, and a
     * non-null activatedBaseId skips the scan entirely. householdId is needed whenever a scan
     * runs: a null one throws inside the try and ends in the error look.
     */
    @get:Arg val petName: String? by argExtra()
    @get:Arg val activatedBaseId: String? by argExtra()
    @get:Arg val householdId: String? by argExtra()

    /**
     * May stay null: every call through it uses a safe call, so activation results and Continue
     * taps are then dropped.
     */
    var listener: Listener? = null

    /**
     * Views kept for the state methods. They are assigned in createView, so start and the state
     * methods only work once the view exists, and onViewCreated ensures that for the first call.
     */
    private lateinit var titleTextView: TextView
    private lateinit var baseImageView: ImageView
    private lateinit var retryStepsView: View
    private lateinit var continueButton: Button
    private lateinit var loadingView: LoadingView

    /**
     * Each entry becomes one numbered row in the retry section, in list order. The last step
     * matches the Connect label that enterErrorState puts on the button.
     */
    private val retrySteps: List<String> =
            listOf(
                    "Unplug the base.",
                    "Turn Bluetooth off from your phone for 1 minute.",
                    "Turn Bluetooth on.",
                    "Tap CONNECT."
            )

    override fun createView(ankoContext: AnkoContext<Context>): View {
        return with(ankoContext) {
            relativeLayout {

                // ------------
                // Activation Details Screen (default state)
                // ------------

                val toolbar = ankoView({ GenericToolbar(it, "Configure Base") }, theme = 0) {}

                titleTextView = textView {
                    id = R.id.title
                    dinNarrowLight(28f)
                    gravity = Gravity.CENTER
                    text = "Plug in the base"
                }.lparams(width = matchParent, height = wrapContent) {
                    below(toolbar)
                    verticalMargin = dip(16)
                }

                val subtitle = textView {
                    id = R.id.subtitle
                    dinNarrowLight(20f)
                    setLineSpacing(0f, 1.2f)
                    gravity = Gravity.CENTER
                    text =
                            "The Fi base helps extend the battery life of the Fi collar when it's nearby. " +
                                    "For max performance, place the base close to where " +
                                    "${petName ?: "your pup"} spends the most time."
                }.lparams(width = matchParent, height = wrapContent) {
                    below(titleTextView)
                    horizontalMargin = dip(16)
                }

                baseImageView =
                        imageView {
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    setPadding(dip(32), dip(16), dip(32), dip(16))
                                    setImageResource(R.drawable.inactive_base)
                                }
                                .lparams(width = matchParent, height = matchParent) {
                                    below(subtitle)
                                    // This rule names the button by id before the button is
                                    // created. RelativeLayout resolves such rules at layout time,
                                    // so this works as long as the button keeps
                                    // R.id.continueButton.
                                    above(R.id.continueButton)
                                    margin = dip(16)
                                }

                // ------------
                // Reconnection Steps Screen (error state)
                // ------------

                retryStepsView =
                        verticalLayout {
                                    // Opaque white on purpose: once shown, this section covers the
                                    // subtitle and base image that share its area.
                                    backgroundResource = R.color.white
                                    visibility = View.GONE

                                    scrollView {
                                        verticalLayout {
                                                    horizontalPadding = dip(32)
                                                    bottomPadding = dip(32)

                                                    imageView {
                                                                setPadding(paddingLeft, dip(12), paddingRight, dip(12))
                                                                scaleType = ImageView.ScaleType.FIT_CENTER
                                                                setImageResource(R.drawable.inactive_base)
                                                            }
                                                            .lparams(matchParent, dip(200))

                                                    textView {
                                                        horizontalPadding = dip(16)
                                                        dinNarrowLight(20f)
                                                        verticalPadding = dip(16)
                                                        gravity = Gravity.CENTER
                                                        text = "We're having trouble activating your base. Try this to connect again."
                                                    }

                                                    for ((index, step) in retrySteps.withIndex()) {
                                                        linearLayout {
                                                                    padding = dip(16)
                                                                    gravity = Gravity.CENTER_VERTICAL
                                                                    // Only rows after the first get the top border, so
                                                                    // lines appear between steps but not above step 1.
                                                                    if (index > 0) backgroundResource = R.drawable.border_top_white_bg

                                                                    textView {
                                                                                background = ovalDrawable(context.getColor(R.color.fiYellow))
                                                                                gravity = Gravity.CENTER
                                                                                // The circle label is one-based: index 0 shows 1,
                                                                                // and index 3, the last step, shows 4.
                                                                                text = "${index + 1}"
                                                                                dinNarrowRegular(18f)
                                                                            }
                                                                            .lparams(
                                                                                    width = dip(32),
                                                                                    height = dip(32)
                                                                            ) {
                                                                                rightMargin = dip(24)
                                                                            }

                                                                    textView {
                                                                        gravity = Gravity.CENTER_VERTICAL
                                                                        dinNarrowLight(18f)
                                                                        text = step
                                                                    }
                                                                }
                                                                .lparams(width = matchParent, height = wrapContent)
                                                    }
                                                }
                                                .lparams(width = matchParent, height = matchParent)
                                    }
                                            .lparams(width = matchParent, height = matchParent)
                                }
                                .lparams(width = matchParent, height = matchParent) {
                                    // Stretched from below the title to above the button, so the
                                    // error look keeps the title and the button visible around the
                                    // steps.
                                    below(R.id.title)
                                    above(R.id.continueButton)
                                }

                // ------------
                // Bottom Action Button (default/success/error state)
                // ------------

                continueButton =
                        button {
                                    id = R.id.continueButton
                                    usePrimaryStyle()
                                    // INVISIBLE rather than GONE keeps the button laid out, so the
                                    // image and retry views anchored above it keep the same bottom
                                    // edge before any state is chosen.
                                    visibility = View.INVISIBLE
                                    text = "Connect to WiFi"
                                }
                                .lparams(
                                        width = matchParent,
                                        height = dimen(R.dimen.button_height)
                                ) {
                                    alignParentBottom()
                                    margin = dip(16)
                                }

                loadingView =
                        ankoView({ LoadingView(it) }, theme = 0) {}
                                .lparams(
                                        width = matchParent,
                                        height = dimen(R.dimen.button_height)
                                ) {
                                    // The loading view takes the same bottom slot as the button.
                                    // While a scan is running, start keeps the button invisible,
                                    // so the two do not show together.
                                    alignParentBottom()
                                    bottomMargin = dip(16)
                                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen event is recorded on every view creation, before the activation flow begins.
        Segment.analytics.screen("Base Activation")
        start()
    }

    /**
     * Resets the visible state first because it is also the retry handler from the error look. The
     * title, the hidden button and the hidden steps must return to the waiting look before a new
     * attempt. The base image and the button text are not reset here.
     */
    private fun start() {
        titleTextView.text = "Plug in the base"
        continueButton.visibility = View.INVISIBLE
        retryStepsView.visibility = View.GONE
        if (activatedBaseId != null) {
            FiLogger.i(TAG, "User already has an assigned base")
            enterCompletionState()
        } else {
            FiLogger.i(
                    TAG,
                    "Starting base assignment",
                    StructuredLogs.StartingBaseAssignment
            )
            loadingView.show()

            launch {
                try {
                    val model = withContext(Dispatchers.Default) {
                        // Runs on Dispatchers.Default so the scan stays off the main thread.
                        // withContext resumes in the launching coroutine's context, so the view
                        // updates below run there.
                        FiApplication.instance.bleDeviceManager.scanAndActivateBase(householdId!!)
                    }
                    // The completion look is shown and the success tracked before the listener is
                    // told. A listener reacting to the model therefore finds the screen already in
                    // its activated look.
                    this@BaseActivationFragment.enterCompletionState()
                    Segment.analytics.track("Base Activation > Success")
                    listener?.onBaseActivated(model)
                    FiLogger.i(
                        TAG,
                        "Base assignment complete (baseId=${model.baseId})",
                        StructuredLogs.BaseAssignmentSuccess(model.baseId)
                    )
                } catch (e: Exception) {
                    // Every exception lands here, including the one thrown when householdId is
                    // null, and switches the screen to the error look.
                    Segment.analytics.track("Base Activation > Failed")
                    FiLogger.e(TAG, "Error during base assignment", e, StructuredLogs.BaseAssignmentFailure)
                    this@BaseActivationFragment.enterErrorState()
                } finally {
                    // Hides the loading view on both outcomes, after the state method has already
                    // made the button visible.
                    loadingView.hide()
                }
            }
        }
    }

    /**
     * setOnClickListener replaces the retry handler set by enterErrorState, so Continue never
     * restarts the scan. The title, button and image switch together to the activated look.
     */
    private fun enterCompletionState() {
        titleTextView.text = "Base activated"
        continueButton.text = "Continue"
        continueButton.visibility = View.VISIBLE
        continueButton.setOnClickListener { listener?.onContinueFromBaseActivation() }
        baseImageView.setImageResource(R.drawable.active_base)
    }

    /**
     * Leaves the base image inactive and shows the steps over it. Tapping Connect calls start,
     * which hides the steps and the button again until the next outcome.
     */
    private fun enterErrorState() {
        titleTextView.text = "Base activation failed"
        retryStepsView.visibility = View.VISIBLE
        continueButton.text = "Connect"
        continueButton.visibility = View.VISIBLE
        continueButton.setOnClickListener { start() }
    }
}
