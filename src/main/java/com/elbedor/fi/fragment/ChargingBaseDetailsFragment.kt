/*
 * Shows the details of one charging base, chosen by the baseId argument, and keeps them in sync
 * with a ChargingBaseViewModel built for that id. createView builds every widget in code with Anko
 * and stores the ones updated later in lateinit fields. onViewCreated then observes the view
 * model's loading flag and base, and fills the name, network and two alert views on each emission.
 * Save in the toolbar shows only while the typed name differs from the loaded one, and it sends
 * that text to updateBaseName. Both buttons open the configuration screen with the current base
 * and its household id, and differ only in the final boolean.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.elbedor.fi.R
import com.elbedor.fi.activity.ChargingBaseConfigurationActivityStarter
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.viewmodel.ChargingBaseViewModel
import com.elbedor.fi.viewmodel.ChargingBaseViewModelFactory
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChargingBaseDetailsFragment : BaseFragment() {

  companion object {
    val TAG = "ChargingBaseDetailsFragment"
  }

  // Arguments

  @Arg
  val baseId: String by argExtra()


  // View state

  private lateinit var toolbar: GenericToolbar
  /**
   * These views are assigned inside createView and read by the chargingBase observer, so they must
   * be set before the observers registered in onViewCreated deliver anything.
   */
  private lateinit var offlineAlertView: View
  private lateinit var inaccuratePositionAlertView: View
  private lateinit var nameInput: TextView
  private lateinit var networkInput: TextView


  // Fragment lifecycle

  private val viewModelFactory by lazy { ChargingBaseViewModelFactory(baseId) }
  private val viewModel: ChargingBaseViewModel by viewModels { viewModelFactory }

  override fun onResume() {
    super.onResume()
    // Refreshes household data on each return to the foreground; both button handlers later look
    // up this base's household through the same manager.
    householdManager.refresh()
  }

  override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
    relativeLayout {
      // Toolbar
      toolbar = ankoView({ GenericToolbar(it, "") }, 0) {
        rightTextView.text = "Save"
        rightTextView.setOnClickListener { saveChargingBase() }
      }

      // Content
      scrollView {
        backgroundColor = context.getColor(R.color.light_gray)

        verticalLayout {
          backgroundColor = context.getColor(R.color.white)

          ankoView({ TextInputLayout(it) }, 0) {
            useDefaultStyle()

            nameInput = editText {
              useDefaultStyle()
              hint = "Name"
              inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS
              // Compares against the latest emitted base name. Before any base loads, that name is
              // null, so any text, even empty, counts as different and Save shows. When the
              // observer writes the loaded name into this field, the listener fires, the texts
              // match, and Save is hidden.
              afterTextChanged {
                toolbar.rightTextView.visibility =
                  if (nameInput.text.toString() != viewModel.chargingBase.value?.name) View.VISIBLE
                  else View.GONE
              }
            }
          }.lparams(matchParent, dimen(R.dimen.input_height)) {
            topMargin = dip(16)
          }

          relativeLayout {
            ankoView({ TextInputLayout(it) }, 0) {
              useDefaultStyle()

              networkInput = editText {
                useDefaultStyle()
                // Not focusable, so the network name is display-only; changing it goes through the
                // Reconfigure button.
                isFocusable = false
                hint = "Network"
              }
            }.lparams(matchParent, dimen(R.dimen.input_height)) {
              topMargin = dip(16)
            }

            button {
              useSmallSecondaryStyle()
              horizontalPadding = dip(8)
              dinNarrowRegular(14f, R.color.black50)
              setOnClickListener {
                // Both `!!` throw if no base has been emitted yet or if no household contains
                // baseId. The final false is the only argument that differs from the Set Location
                // button.
                ChargingBaseConfigurationActivityStarter.start(
                  requireContext(),
                  viewModel.chargingBase.value!!,
                  householdManager.householdForBaseWithId(baseId)!!.id,
                  false
                )
              }
              text = "Reconfigure"
            }.lparams(wrapContent, dimen(R.dimen.small_button_height)) {
              rightMargin = dip(16)
              alignParentEnd()
              centerVertically()
            }
          }.lparams(matchParent, wrapContent)

          // Stays hidden until the observer receives a base whose isOnline is false.
          offlineAlertView = linearLayout {
            visibility = View.GONE
            backgroundColor = context.getColor(R.color.light_gray)
            padding = dip(32)

            imageView {
              scaleType = ImageView.ScaleType.FIT_CENTER
              imageResource = R.drawable.ic_alert
            }.lparams(wrapContent, wrapContent) {
              rightMargin = dip(12)
            }

            verticalLayout {
              textView {
                dinNarrowRegular(16f)
                text = "Your Fi base seems to be offline"
              }

              textView {
                dinNarrowLight(16f)
                text = "Please make sure it is plugged in and has network connectivity."
              }.lparams(wrapContent, wrapContent) {
                topMargin = dip(4)
              }
            }
          }.lparams(matchParent, wrapContent)
        }.lparams(width = matchParent, height = wrapContent)
      }.lparams(matchParent, matchParent) {
        below(R.id.toolbar)
      }

      // The scroll view above fills the parent, so this bottom-aligned block is drawn over its
      // lower part.
      verticalLayout {
        horizontalPadding = dip(16)
        bottomPadding = dip(16)

        // Used only as the gap between the location alert and the button below it.
        val verticalPadding = dip(12)

        inaccuratePositionAlertView = linearLayout {
          visibility = View.GONE
          gravity = Gravity.CENTER

          imageView {
            imageResource = R.drawable.ic_alert
          }.lparams(dip(12), dip(12))

          textView {
            leftPadding = dip(6)
            dinNarrowLight(12f, R.color.red)
            text = "Your base location seems far away! Reset it to your current location."
          }
        }.lparams {
          width = matchParent
          height = wrapContent
          bottomMargin = verticalPadding
        }

        button {
          useSecondaryStyle(true)
          setOnClickListener {
            // Same launch as Reconfigure, including the same `!!` failure cases, but with true as
            // the final argument.
            ChargingBaseConfigurationActivityStarter.start(
              requireContext(),
              viewModel.chargingBase.value!!,
              householdManager.householdForBaseWithId(baseId)!!.id,
              true
            )
          }
          text = "Set Location"
        }.lparams(matchParent, dimen(R.dimen.button_height))
      }.lparams(matchParent, wrapContent) {
        alignParentBottom()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Forwards every loading change to the base class's setLoading.
    viewModel.isLoading.observe(viewLifecycleOwner) {
      setLoading(it)
    }

    // Runs on every base emission, not just the first, so a later refresh overwrites any name the
    // user has typed but not saved.
    viewModel.chargingBase.observe(viewLifecycleOwner) { chargingBase ->
      toolbar.titleTextView.text = chargingBase.name
      nameInput.text = chargingBase.name
      networkInput.text = chargingBase.networkName
      // Each alert is shown exactly when its condition is false; for example, a base that is
      // online but has an inaccurate position shows only the location warning.
      offlineAlertView.visibility = if (chargingBase.isOnline) View.GONE else View.VISIBLE
      inaccuratePositionAlertView.visibility = if (chargingBase.hasAccuratePosition) View.GONE else View.VISIBLE
    }
  }

  private fun saveChargingBase() {
    // Sends the raw field text with no trimming or empty check. Save then hides only when the view
    // model emits a base carrying the new name.
    viewModel.updateBaseName(nameInput.text.toString())
  }
}
