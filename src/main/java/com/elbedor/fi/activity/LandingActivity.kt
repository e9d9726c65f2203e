/*
 * Builds a full-screen landing screen in code with Anko: a looping background video sized to cover
 * the whole display, a logo, and a button that moves on to the get-started flow. The window flags
 * make the status and navigation bars translucent, so the logo and button are pushed clear of them
 * by the bar heights. Playback follows the lifecycle: the video starts in onResume and pauses in
 * onPause, and adjustVideoSize runs once the player is prepared. On internal builds, a long press
 * on the logo opens a dialog that overrides the API URL.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import android.app.AlertDialog
import android.content.res.ColorStateList
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.elbedor.fi.R
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.navigationBarHeight
import com.elbedor.fi.extensions.statusBarHeight
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.videoView

@MakeActivityStarter
class LandingActivity : AppCompatActivity() {

    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content draws behind both system bars from here on, which is why later margins and the
        // video height add statusBarHeight and navigationBarHeight.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )

        relativeLayout {
            videoView = videoView {
                // setAudioFocusRequest exists only from API 26; AUDIOFOCUS_NONE keeps this
                // silent-style background playback from taking audio focus away from other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                }
                // The URI addresses the raw resource by this app's package name and the resource
                // id.
                setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.landing_background}"))
                // Sizing is applied once the player is prepared; adjustVideoSize uses only screen
                // metrics, not the video's own dimensions.
                setOnPreparedListener { mp ->
                    mp.isLooping = true
                    adjustVideoSize()
                }
            }.lparams(matchParent, matchParent) {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }

            imageView {
                backgroundColorResource = R.color.black
                padding = dip(15)
                scaleType = ImageView.ScaleType.FIT_CENTER

                imageTintList = ColorStateList.valueOf(getColor(R.color.white))

                // The long-press listener is attached only on internal builds, so other builds
                // have no route to the URL dialog.
                if (Utils.isInternalBuild) {
                    setOnLongClickListener {
                        showEnvironmentSwitcher()
                        true
                    }
                }

                setImageResource(R.drawable.logo)
            }.lparams(dip(60), dip(60)) {
                topMargin = dip(100) + statusBarHeight()
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }

            button {
                usePrimaryStyle()

                setOnClickListener {
                    // The launching intent's data URI is forwarded to the next screen, and finish
                    // removes this activity from the back stack.
                    startActivity(GetStartedActivityStarter.getIntent(this@LandingActivity).setData(intent.data))
                    finish()
                }

                text = "Get Started"
            }.lparams(width = matchParent, height = dimen(R.dimen.button_height)) {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                horizontalMargin = dip(16)
                bottomMargin = dip(16) + navigationBarHeight()
            }
        }

        Segment.analytics.screen("Get Started")
    }

    private fun showEnvironmentSwitcher() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // lateinit because the field is assigned inside the setView block, while the Apply lambda
        // reads it only after the dialog is shown.
        lateinit var editText: EditText

        alertDialogBuilder.apply {
            setTitle("Enter URL")

            // The trimmed text replaces the override when Apply is tapped; Cancel leaves it
            // unchanged.
            setPositiveButton("Apply") { _, _ ->
                ApiUtils.apiUrlOverride = editText.text.toString().trim()
            }

            setNegativeButton("Cancel", null)

            setView(FrameLayout(context).apply {
                horizontalPadding = dip(20)
                editText = EditText(context).apply {
                    inputType = EditorInfo.TYPE_CLASS_TEXT
                    setText(ApiUtils.apiUrlOverride)
                }
                addView(editText)
            })
        }.create().show()
    }

    private fun adjustVideoSize() {
        val videoWidth: Int = resources.displayMetrics.widthPixels
        // The height includes both bar heights because the translucent window extends under them.
        val videoHeight: Int = resources.displayMetrics.heightPixels + navigationBarHeight() + statusBarHeight()
        val videoProportion = videoHeight.toFloat() / videoWidth.toFloat()

        val layoutParams = videoView.layoutParams

        // The box is kept at a 1:2 width-to-height ratio and always covers the screen. With 1080
        // by 2109 (ratio 1.95), the width stays 1080 and the height becomes 2160, so the top and
        // bottom are cropped. With 1080 by 2400 (ratio 2.22), the height stays 2400 and the width
        // becomes 1200, so the sides are cropped. CENTER_IN_PARENT keeps the cropping even.
        if (2.0f < videoProportion) {
            layoutParams.height = videoHeight
            layoutParams.width = (videoHeight / 2.0f).toInt()
        } else {
            layoutParams.width = videoWidth
            layoutParams.height = (videoWidth * 2.0f).toInt()
        }
        videoView.layoutParams = layoutParams
    }

    override fun onResume() {
        super.onResume()
        videoView.start()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

}
