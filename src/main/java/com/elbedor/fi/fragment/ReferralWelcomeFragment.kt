/*
 * Builds a post-setup welcome screen entirely in code with Anko builders. A yellow header holds a
 * toolbar and two greeting lines, and a lower area holds a referral pitch, an image of bands and a
 * "Refer a Friend" button. Tapping the toolbar's Done text reports to the host through listener,
 * while the button opens the referral page in a web view.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.activity.WebViewActivityStarter
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.view.GenericToolbar
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class ReferralWelcomeFragment : BaseFragment() {
  /**
   * The host sets this before the user can tap Done; while it is null, the Done tap is silently
   * ignored because of the safe call.
   */
  var listener: Listener? = null

  override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
    verticalLayout {
      verticalLayout {
        backgroundColorResource = R.color.fiYellow

        // The toolbar is constructed directly rather than through an Anko builder, so it is not
        // attached automatically and must be added by hand below.
        GenericToolbar(context, "Welcome").apply {
          backgroundColorResource = R.color.fiYellow

          with (rightTextView) {
            visibility = View.VISIBLE
            text = "Done"
            setOnClickListener { listener?.onContinueFromReferral() }
          }

          // this@verticalLayout is the innermost enclosing verticalLayout, the yellow header, so
          // the toolbar becomes that header's first child.
          this@verticalLayout.addView(this)
        }

        textView {
          text = "You're all set up!"
          dinNarrowLight(44f)
          gravity = Gravity.CENTER
          layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).apply {
            topMargin = dip(40)
          }
        }

        textView {
          text = "So, what's next?"
          dinNarrowLight(22f)
          gravity = Gravity.CENTER
          layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).apply {
            bottomMargin = dip(64)
          }
        }
      }.apply {
        // The header only wraps its content, which leaves the rest of the outer column for the
        // relative layout below.
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
      }

      // Children here overlap: the text block pins to the top, while the image and the button both
      // pin to the bottom.
      relativeLayout {
        verticalLayout {
          topPadding = dip(64)
          horizontalPadding = dip(16)

          textView {
            text = "Claim a Free Band!"
            gravity = Gravity.CENTER
            dinNarrowDemi(22f)
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
              bottomMargin = dip(12)
            }
          }

          textView {
            text =
              "Refer a friend to Fi and earn rewards. They buy a collar, you both get free bands!"
            gravity = Gravity.CENTER
            setLineSpacing(0f, 1.2f)
            dinNarrowLight(20f)
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
          }
        }.apply {
          // ALIGN_PARENT_TOP keeps the pitch text above the image and button, which are pinned to
          // the bottom edge.
          layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
            .apply { addRule(RelativeLayout.ALIGN_PARENT_TOP) }
        }

        imageView {
          scaleType = ImageView.ScaleType.FIT_XY
          setImageResource(R.drawable.img_bands)
          layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
            .apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
        }

        // Added after the image, so when both pin to the bottom the button is drawn over the
        // image, inset by a 16dp margin.
        button {
          useSecondaryStyle(true)
          setOnClickListener {
            // Passes the screen title, the referral page address and null as the last argument.
            WebViewActivityStarter.start(
              context,
              "Refer a Friend",
              "https://shop.example/referrals/?utm_medium=app&utm_source=app_onboarding&nav=false&hasSharing=true",
              null
            )
          }
          text = "Refer a Friend"
        }.apply {
          layoutParams = RelativeLayout.LayoutParams(matchParent, dimen(R.dimen.button_height))
            .apply {
              addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
              margin = dip(16)
            }
        }
      }.apply {
        // Takes the full remaining height beneath the header.
        layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
      }
    }
  }

  /**
   * Implemented by the host so it can move on once the user taps Done.
   */
  interface Listener {
    fun onContinueFromReferral()
  }
}
