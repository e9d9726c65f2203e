/*
 * Activates a pet's collar module over Bluetooth and shows whether it worked. createView builds
 * the layout and stores the image, title, button and loading views in lateinit fields, and start
 * relies on them already being set. If an activated module id was passed in, start goes straight
 * to the completion state. Otherwise it shows the loader and runs the scan-and-activate call on a
 * background dispatcher, then switches to the completion or error state. Each state rebinds the
 * single button: completion tells the listener to continue, and error reruns start.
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
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import unnamed.StructuredLogs
import kotlinx.coroutines.withContext

class ModuleActivationFragment : BaseFragment() {

    /**
     * Only read when activatedModuleId is null. If it is null then, the `!!` throws inside the
     * coroutine, and the catch block turns that into the error state.
     */
    @get:Arg
    val petId: String? by argExtra()

    @get:Arg
    val petName: String? by argExtra()

    /**
     * Any non-null value, even an empty string, skips scanning entirely.
     */
    @get:Arg
    val activatedModuleId: String? by argExtra()

    interface Listener {
        fun onContinueFromModuleActivation()
        fun onModuleActivated(module: DeviceModel)
    }

    /**
     * When this is null, both callbacks are silently skipped, but the screen still changes state.
     */
    var listener: Listener? = null

    private lateinit var moduleImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var continueButton: Button
    private lateinit var loadingView: LoadingView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.analytics.screen("Collar Activation")
        start()
    }

    private fun start() {
        // The button is hidden for the whole scan so a retry cannot start a second activation, and
        // it sits in the same bottom slot as the loader.
        continueButton.visibility = View.INVISIBLE

        activatedModuleId?.let {
            enterCompletionState()
            FiLogger.i(TAG, "User already has an assigned module")
        } ?: run {
            FiLogger.i(TAG, "Starting module assignment", StructuredLogs.StartingModuleAssignment)
            loadingView.show()
            titleTextView.text = "Place $petName's collar module on the Fi base to activate it."
            launch {
                try {
                    // withContext suspends until activation finishes and then resumes on the
                    // coroutine's own context, so the view updates that follow run off the Default
                    // pool.
                    val deviceModel = withContext(Dispatchers.Default) {
                        FiApplication.instance.bleDeviceManager.scanAndActivateModule(petId!!)
                    }
                    // The completion state is entered before the listener and household refresh.
                    // An exception from those later calls still reaches the catch block, which
                    // then shows the error state.
                    enterCompletionState()
                    Segment.analytics.track("Collar Activation > Success")
                    listener?.onModuleActivated(deviceModel)
                    FiLogger.i(TAG, "Module assignment complete (moduleId=${deviceModel.moduleId})", StructuredLogs.ModuleAssignmentSuccess(deviceModel.moduleId))
                    householdManager.refresh()
                } catch (e: Exception) {
                    Segment.analytics.track("Collar Activation > Failed")
                    FiLogger.e(TAG, "Error during module assignment", e, StructuredLogs.ModuleAssignmentFailure)
                    enterErrorState()
                } finally {
                    // Runs on both success and failure, so the loader never stays visible after
                    // the attempt ends.
                    loadingView.hide()
                }
            }
        }
    }

    private fun enterCompletionState() {
        titleTextView.text = "Collar activated!"
        continueButton.text = "Continue"
        continueButton.visibility = View.VISIBLE
        continueButton.setOnClickListener { listener?.onContinueFromModuleActivation() }
        moduleImageView.imageResource = R.drawable.active_module
    }

    /**
     * The module image is left as it was. The retry handler calls start again, which hides the
     * button and repeats the full scan.
     */
    private fun enterErrorState() {
        titleTextView.text = "Collar activation failed."
        continueButton.text = "Try Again"
        continueButton.visibility = View.VISIBLE
        continueButton.setOnClickListener { start() }
    }

    /**
     * The image stretches to fill the space between the title and the button. The loading view is
     * pinned to the same bottom position as the button, so only one of them should be visible at a
     * time.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        relativeLayout {
            val toolbar = ankoView({ GenericToolbar(it, "Activate Collar") }, theme = 0) {}

            moduleImageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(R.drawable.inactive_module)
            }.lparams(width = matchParent, height = matchParent) {
                // These rules name ids that are assigned further down. RelativeLayout resolves
                // them by id when it lays out its children, so the order of declaration does not
                // matter.
                below(R.id.title)
                above(R.id.continueButton)
            }

            // The pet name is read when the view is built, so a null name is shown as the text
            // "null".
            titleTextView = textView("Place $petName's collar module on the Fi base to activate it.") {
                id = R.id.title
                dinNarrowLight(20f)
                gravity = Gravity.CENTER
                horizontalPadding = dip(32)
                setLineSpacing(0f, 1.2f)
            }.lparams(width = matchParent, height = wrapContent) {
                below(toolbar)
                horizontalMargin = dip(16)
                topMargin = dip(32)
                bottomMargin = dip(16)
            }

            continueButton = button {
                id = R.id.continueButton
                usePrimaryStyle()
                visibility = View.INVISIBLE
            }.lparams(width = matchParent, height = dimen(R.dimen.button_height)) {
                alignParentBottom()
                margin = dip(16)
            }

            loadingView = ankoView({ LoadingView(it) }, theme = 0) {
            }.lparams(width = matchParent, height = dimen(R.dimen.button_height)) {
                alignParentBottom()
                bottomMargin = dip(16)
            }
        }
    }

    companion object {
        val TAG: String = "ModuleActivationFragment"
    }
}
