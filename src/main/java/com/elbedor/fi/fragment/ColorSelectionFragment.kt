/*
 * Lets the user swipe through a pet device's available LED colors shown as full-screen pages, and
 * applies the chosen color to the collar. Each page change sets selectedLedColor, whose setter
 * restyles the overlaid views for contrast, notifies the listener and starts activateCollarLight.
 * That job waits out quick swipes, then sends the color over BLE and saves it with an Apollo
 * mutation. onViewCreated must run after createView, because the setter writes to the lateinit
 * views; it moves the pager to the device's current color and sets the first selection.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.statusBarHeight
import com.elbedor.fi.extensions.navigationBarHeight
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.graphql.SetDeviceLedMutation
import com.elbedor.fi.model.ColorModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.view.ColorIndicatorView
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ColorSelectionFragment : BaseFragment() {

    /**
     * pet comes from the fragment arguments, and its device must not be null, since getLedColors
     * and onViewCreated use !!.
     */
    @get:Arg val pet: PetModel by argExtra()

    private lateinit var toolbar: GenericToolbar
    private lateinit var titleTextView: TextView
    private lateinit var colorTextView: TextView
    private lateinit var colorIndicatorView: ColorIndicatorView
    private lateinit var colorPager: ViewPager
    private lateinit var doneButton: Button

    var listener: Listener? = null

    /**
     * The setter writes to the views, so it must only be assigned after createView. Assigning null
     * stores the value but leaves the views, the listener and the collar untouched.
     */
    private var selectedLedColor: ColorModel? = null
        set(value) {
            field = value
            if (value != null) {
                // Dark colors get white text and light colors get black, so the text stays
                // readable over the page color.
                val colorPrimary = requireContext().getColor(
                    if (value.isDark) R.color.white else R.color.black
                )
                // The stroke is only set when the button background is a GradientDrawable; any
                // other background keeps its border.
                val doneButtonDrawable = doneButton.background as? GradientDrawable

                toolbar.titleTextView.textColor = colorPrimary
                toolbar.leftImageButton.imageTintList = ColorStateList.valueOf(colorPrimary)
                titleTextView.textColor = colorPrimary
                colorTextView.text = value.name
                colorTextView.textColor = colorPrimary
                colorIndicatorView.highlightColor(value)
                doneButton.textColor = colorPrimary
                doneButtonDrawable?.setStroke(dip(1), colorPrimary)

                listener?.onColorSelected(value)

                activateCollarLight()
            }
        }

    /**
     * The pager adapter, the page listener and the indicator all index into this same list, so a
     * position means the same color in each.
     */
    private fun getLedColors() = pet.device!!.availableLedColors

    /**
     * Holds the pending collar update so that a newer selection can cancel it.
     */
    private var activateCollarLightJob: Job? = null

    override fun createView(
        ankoContext: AnkoContext<Context>
    ): RelativeLayout = with(ankoContext) {
        relativeLayout {
            // colorPagerAdapter is set up when the fragment is constructed, so it is ready here
            // even though it is declared further down.
            colorPager = ankoView({ ViewPager(it) }, theme = 0) {
                adapter = colorPagerAdapter
                addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        // This also fires when onViewCreated moves the pager to a page other than
                        // the current one.
                        selectedLedColor = getLedColors()[position]
                    }
                })
            }.lparams(matchParent, matchParent)

            // The pager is added first and fills the parent, so the views below draw on top of it.
            // The clear toolbar background lets the color show through.
            toolbar = ankoView({ GenericToolbar(it, "Collar Color") }, theme = 0) {
                backgroundColor = context.getColor(R.color.clear)
            }.lparams(matchParent, dimen(R.dimen.button_height)) {
                topMargin = context.statusBarHeight()
            }

            titleTextView = textView("Pick a color for ${pet.name}") {
                id = R.id.title
                gravity = Gravity.CENTER
                dinNarrowLight(22f)
            }.lparams(matchParent, wrapContent) {
                margin = dip(32)
                addRule(RelativeLayout.BELOW, R.id.toolbar)
            }

            colorTextView = textView {
                gravity = Gravity.CENTER
                dinNarrowLight(44f)
            }.lparams(matchParent, matchParent) {
                addRule(RelativeLayout.BELOW, R.id.title)
                addRule(RelativeLayout.ABOVE, R.id.colorIndicator)
            }

            colorIndicatorView = ankoView({ ColorIndicatorView(it, getLedColors()) }, theme = 0) {
                id = R.id.colorIndicator
            }.lparams(matchParent, wrapContent) {
                addRule(RelativeLayout.ABOVE, R.id.button)
                bottomMargin = dip(16)
            }

            doneButton = button("Done") {
                id = R.id.button
                useSecondaryStyle()
                // Done only goes back, because each selection has already been applied.
                setOnClickListener { activity?.onBackPressed() }
            }.lparams(
                matchParent,
                dimen(R.dimen.button_height)
            ) {
                alignParentBottom()
                horizontalMargin = dip(16)
                // Keeps the button clear of the navigation bar. For example, a 48dp bar gives a
                // margin of 64dp.
                bottomMargin = dip(16) + context.navigationBarHeight()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Matches on code rather than on the object. If the current color is not in the list, the
        // index is -1 and the pager stays on the first page.
        val colorIndex = getLedColors().indexOfFirst {
            it.code == pet.device!!.ledColor.code
        }
        if (colorIndex != -1) {
            colorPager.currentItem = colorIndex
        }

        // Set directly so that the views are styled even when the pager did not change page. When
        // it did change, the second collar job cancels the first, so only one update goes out.
        selectedLedColor = pet.device!!.ledColor
    }

    /**
     * Each page is a plain frame filled with its color. The page view itself is the key object
     * that isViewFromObject checks.
     */
    private val colorPagerAdapter = object : PagerAdapter() {
        override fun isViewFromObject(
            view: View,
            anyObject: Any
        ) = view == anyObject

        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ) = _FrameLayout(container.context).apply {
            backgroundColor = getLedColors()[position].color
            // The adapter must add the page to the container itself. destroyItem removes it again.
            container.addView(this)
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            anyObject: Any
        ) {
            container.removeView(anyObject as View)
        }

        override fun getCount() = getLedColors().count()
    }

    /**
     * Each call cancels the pending job and waits 600 ms, so swiping through several colors less
     * than 600 ms apart sends only the last one. selectedLedColor is read after the delay, so the
     * newest value is used.
     */
    private fun activateCollarLight() {
        activateCollarLightJob?.cancel()
        activateCollarLightJob = launch {
            delay(600)
            val ledColorCode = selectedLedColor?.code
            val moduleId = pet.device?.moduleId
            // Nothing is sent when the device has no module id.
            if (moduleId != null && ledColorCode != null) {
                // The collar is set over BLE first. The server mutation follows, and any failure
                // in it, including GraphQL errors raised by throwIfHasErrors, is shown to the user.
                // The BLE change is not rolled back.
                FiApplication.getInstance().bleDeviceManager.setModuleLed(moduleId, ledColorCode)
                try {
                    setDeviceLed(moduleId, ledColorCode)
                } catch (exception: CancellationException) {
                    // Rethrown so that a job cancelled by a newer selection is not reported to the
                    // user as a failed save.
                    throw exception
                } catch (exception: Exception) {
                    // The fragment may have been detached by now. In that case there is no context
                    // and no toast is shown.
                    context?.let { Toast.makeText(it, "Couldn't save the collar color. Please try again.", Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    /**
     * Runs the mutation on Dispatchers.Default. throwIfHasErrors turns GraphQL errors into
     * exceptions that activateCollarLight catches.
     */
    private suspend fun setDeviceLed(moduleId: String, ledColorCode: Int) = withContext(Dispatchers.Default) {
        val mutation = SetDeviceLedMutation(moduleId, ledColorCode)
        Apollo.client.mutate(mutation).await().throwIfHasErrors()
    }

    /**
     * Called for every non-null selection, including the first one made in onViewCreated.
     */
    interface Listener {
        fun onColorSelected(color: ColorModel)
    }
}
