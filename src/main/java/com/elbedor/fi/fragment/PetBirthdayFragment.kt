/*
 * Collects a pet's birthday as a year with an optional month and day, and hands it to a listener
 * only once it falls between 50 years ago and tomorrow. createView builds the toolbar, title, date
 * input and a hidden Continue button. onViewCreated prefills the input from the optional arguments
 * and opens the keyboard shortly afterwards. Every input change runs validateDateInput to show or
 * hide the button. Pressing done on the keyboard or clicking the button goes through
 * submitPetBirthday, which validates again before calling the listener.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.DateInputView
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class PetBirthdayFragment: BaseFragment() {

    /**
     * Optional prefill values; each is copied into the date input in onViewCreated only when it is
     * non-null.
     */
    @Arg(optional = true) val initialYear : Int? by argExtra()
    @Arg(optional = true) val initialMonth : Int? by argExtra()
    @Arg(optional = true) val initialDay : Int? by argExtra()

    /**
     * Both limits are computed once, at construction, keeping the current time of day, so they
     * stay fixed for the fragment's lifetime.
     */
    private val birthdayUpperLimit : Date
    private val birthdayLowerLimit : Date

    init {
        val birthdayUpperLimitCalendar = Calendar.getInstance()
        birthdayUpperLimitCalendar.add(Calendar.DAY_OF_YEAR, 1)
        birthdayUpperLimit = birthdayUpperLimitCalendar.time

        val birthdayLowerLimitCalendar = Calendar.getInstance()
        birthdayLowerLimitCalendar.add(Calendar.YEAR, -50)
        birthdayLowerLimit = birthdayLowerLimitCalendar.time
    }

    // user input listener
    interface Listener {
        /**
         * year is always non-null here; month is passed as entered, which validation treats as
         * 1-based because it subtracts 1 before handing it to Calendar.
         */
        fun onSubmitPetBirthday(year: Int, month: Int?, day: Int?)
    }

    /**
     * When unset, submitting does nothing.
     */
    var listener : PetBirthdayFragment.Listener? = null

    /**
     * Assigned in createView; validation and submit assume the view has been built.
     */
    private lateinit var dateInput : DateInputView
    private lateinit var continueButton : Button

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        relativeLayout {
            val toolbar = ankoView({ GenericToolbar(it, "Birthday") }, theme = 0) {}
            val titleView = textView("Adoption date works too!") {
                id = R.id.title
                gravity = Gravity.CENTER
                textColor = context.getColor(R.color.black)
                textSize = 22f
                typeface = ResourcesCompat.getFont(context, R.font.din_narrow_light)
            }.lparams {
                below(toolbar)
                centerHorizontally()
                height = wrapContent
                width = wrapContent
                topMargin = dip(32)
            }

            dateInput = ankoView({ DateInputView(it) }, theme = 0) {
                onEditorDone { submitPetBirthday() }
                // continueButton is assigned later in this same block; this works because the
                // callback only runs on later input changes.
                afterInputChanged = { -> continueButton.visibility = if (validateDateInput()) View.VISIBLE else View.INVISIBLE }
            }.lparams {
                centerHorizontally()
                below(titleView)
                topMargin = dip(48)
                height = wrapContent
                width = wrapContent
                minimumWidth = dip(10)
            }

            continueButton = button("Continue") {
                usePrimaryStyle()
                setOnClickListener { submitPetBirthday() }
                visibility = View.INVISIBLE
            }.lparams {
                alignParentBottom()
                bottomMargin = dip(16)
                height = dimen(R.dimen.button_height)
                leftMargin = dip(16)
                rightMargin = dip(16)
                width = matchParent
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.analytics.screen("Pet Birthday")

        val input = dateInput
        initialYear?.let { input.year = it }
        initialMonth?.let { input.month = it }
        initialDay?.let { input.day = it }

        // Handler() binds to the current thread's looper, so showKeyboard runs on the main thread
        // after 400 ms.
        Handler().postDelayed({
            dateInput.showKeyboard()
        },  400)
    }

    /**
     * Checks from coarse to fine. The year is tested as 1 January, the month, if present, as its
     * first day, and the day only when a month is also present, since a day without a month is
     * never checked. Example: year valid and month 13 gives index 12, which the non-lenient
     * calendar rejects, so the result is false.
     */
    private fun validateDateInput(): Boolean {
        val year = dateInput.year
        if (year != null && isDateWithinValidRange(year)) {
            val month = dateInput.month
            if (month != null) {
                if (!isDateWithinValidRange(year, month - 1)) {
                    return false
                }
                val day = dateInput.day
                if (day != null && !isDateWithinValidRange(year, month - 1, day)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Missing parts default to January and day 1, so an entry of year Y alone is judged by 1
     * January of Y. The year exactly 50 years back is therefore usually rejected.
     */
    private fun isDateWithinValidRange(year: Int, month: Int? = null, day: Int? = null): Boolean {
        val calendar = Calendar.getInstance()
        // non-lenient calendar throws on impossible dates
        calendar.isLenient = false
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month ?: 0)
        calendar.set(Calendar.DAY_OF_MONTH, day ?: 1)
        return try {
            val time = calendar.time
            // Both comparisons are strict, so a time equal to either limit is out of range.
            time.after(birthdayLowerLimit) && time.before(birthdayUpperLimit)
        } catch (e: Exception) {
            false
        }
    }

    private fun submitPetBirthday() {
        if (validateDateInput()) {
            // The !! relies on validateDateInput having just returned true, which it does only
            // with a non-null year.
            listener?.onSubmitPetBirthday(dateInput.year!!, dateInput.month, dateInput.day)
        }
    }

}
