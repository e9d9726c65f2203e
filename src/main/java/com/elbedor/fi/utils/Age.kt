package com.elbedor.fi.utils

import java.util.Calendar
import java.util.Date

/**
 * Differences are computed field by field from the calendar values in the default time zone,
 * borrowing a month or a year when a later field has not been reached yet.
 */
data class Age(val years: Int, val months: Int, val days: Int) {
    companion object {
        fun fromDate(date: Date): Age {
            val dob = Calendar.getInstance().apply { timeInMillis = date.time }
            val now = System.currentTimeMillis()
            val currentDate = Calendar.getInstance().apply { timeInMillis = now }

            var years = currentDate.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            // The two +1s cancel, so this is a plain month difference in the range -11..11.
            var months = currentDate.get(Calendar.MONTH) + 1 - (dob.get(Calendar.MONTH) + 1)
            var days: Int

            // Example: born 20 Aug 2000, today 10 May 2024: years 24 becomes 23, months -3 becomes
            // 9, and the day not yet reached makes it 8.
            if (months < 0) {
                years--
                months += 12

                // if the current day is before the day of birth,
                // the current month is not complete yet
                if (currentDate.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    months--
                }
            } else if (months == 0 && currentDate.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                // birth month reached, but the day of birth hasn't passed yet
                years--
                months = 11
            } else if (currentDate.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                // birth month passed this year, but the current month is not complete yet
                months--
            }

            if (currentDate.get(Calendar.DAY_OF_MONTH) > dob.get(Calendar.DAY_OF_MONTH)) {
                days = currentDate.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH)
            }
            else if (currentDate.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                val today = currentDate.get(Calendar.DAY_OF_MONTH)
                // Calendar.add clamps the day to the previous month's length, so getActualMaximum
                // reads that month.
                currentDate.add(Calendar.MONTH, -1)
                // This borrows the length of the previous month. In the example, 10 + 30 (April) -
                // 20 = 20 days, giving 23y 8m 20d.
                days = today + currentDate.getActualMaximum(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH)
            } else {
                days = 0
                if (months == 12) {
                    years++
                    months = 0
                }
            }

            return Age(years, months, days)
        }
    }
}
