/*
 * Shows a toolbar, an image, text naming the pet and an Allow Access button. A tap on the button
 * launches the system prompt for the activity-recognition permission. The launcher is registered
 * in onViewCreated and used from the click handler, so the view must be created before any tap.
 * Whether the user grants or denies the permission, the host's Listener is told to continue.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * Provides information for why walk tracking is required.
 *
 * This also asks for activity-recognition permission.
 */
class WalkTrackingFragment : BaseFragment() {
    /**
     * Implemented by the host to move on once the permission prompt closes, whatever the answer.
     */
    interface Listener {
        fun onContinueFromWalkTracking()
    }

    @get:Arg
    val petName by argExtra<String>()

    /**
     * If this is still null when the permission result arrives, the result is dropped.
     */
    var listener: Listener? = null

    /**
     * Assigned in onViewCreated; a click before that would hit an uninitialised lateinit property
     * and throw.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.verticalLayout {
        addView(GenericToolbar(context, "Walk Tracking"))

        imageView {
            padding = dip(16)
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            setImageResource(R.drawable.img_walk_tracking)
        }.lparams(matchParent, wrapContent)

        val walkText = "Fi tracks walks $petName takes with you or any of his other owners that use Fi.\n"+
                       "\nWe use your Physical Activity\u2028to show you the most accurate information about $petName's walks."
        // A weight of 1 lets this text take all the leftover height, which pushes the button to
        // the bottom.
        textView {
            verticalPadding = dip(16)
            horizontalPadding = dip(40)
            gravity = Gravity.CENTER
            dinNarrowLight(22f)
            setLineSpacing(0f, 1.2f)
            text = walkText
        }.lparams(matchParent, wrapContent) { weight = 1f }

        val buttonHeight = dimen(R.dimen.button_height)
        val buttonMargin = dip(16)
        button {
            usePrimaryStyle()
            text = "Allow Access"
            setOnClickListener {
                requestPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
                // The flag is set as soon as the prompt is launched, before the user has answered.
                Utils.hasRequestedActivityRecognition = true
            }
        }.lparams(matchParent, buttonHeight) {
            margin = buttonMargin
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered here, before the fragment starts, as registerForActivityResult requires. The
        // callback ignores the granted flag, so both outcomes continue.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            listener?.onContinueFromWalkTracking()
        }
    }
}
