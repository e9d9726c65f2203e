/*
 * Date helpers for formatting, elapsed-time text and calendar checks against the current moment.
 * The checks convert dates with toCalendar, which uses the default time zone and locale. They then
 * compare fields such as day, week or month together with the year.
 */
package com.elbedor.fi.extensions

import android.text.format.DateUtils
import com.elbedor.fi.utils.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun Date.toIsoString(): String =
    Utils.isoDateFormat.format(this)

fun Date.formattedDurationUntilNow(useFullUnits: Boolean = false): String =
    formattedDurationUntil(Date(), useFullUnits)

fun Date.format(pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(this)
/**
 * The JvmName keeps this from clashing with the extension above, which compiles to the same
 * format(Date, String) signature.
 */
@JvmName("formatDate") fun format(date: Date, pattern: String) = date.format(pattern)

/**
 * Splits the gap into whole days, leftover hours and leftover minutes, skipping zero parts and
 * dropping seconds. Example: 1 day, 2 hours, 5 minutes and 30 seconds gives "1d 2h 5m". A gap
 * under a minute, or a date earlier than the receiver, gives an empty string.
 */
fun Date.formattedDurationUntil(date: Date, useFullUnits: Boolean = false): String {
    val duration = (date.time - time).toDuration(DurationUnit.MILLISECONDS)
    val days = duration.inWholeDays.toInt()
    val hours = (duration - days.toDuration(DurationUnit.DAYS)).inWholeHours.toInt()
    val minutes = (duration - days.toDuration(DurationUnit.DAYS) - hours.toDuration(DurationUnit.HOURS)).inWholeMinutes.toInt()

    val stringBuilder = StringBuilder()
    if (days > 0) stringBuilder.append("$days${if (useFullUnits) " day${days.pluralSuffix()}" else "d"} ")
    if (hours > 0) stringBuilder.append("$hours${if (useFullUnits) " hour${hours.pluralSuffix()}" else "h"} ")
    if (minutes > 0) stringBuilder.append("$minutes${if (useFullUnits) " min${minutes.pluralSuffix()}" else "m"} ")

    return stringBuilder.toString().trim()
}

fun Date.isToday(): Boolean =
    DateUtils.isToday(time)

fun Date.isYesterday(): Boolean {
    val targetDate = toCalendar()
    // Calendar arithmetic rolls over month and year, so on 1 January the target is compared with
    // 31 December of the year before.
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    return yesterday[Calendar.DAY_OF_YEAR] == targetDate[Calendar.DAY_OF_YEAR] &&
        yesterday[Calendar.YEAR] == targetDate[Calendar.YEAR]
}

fun Date.isThisWeek(): Boolean {
    val targetDate = toCalendar()
    val thisWeek = Calendar.getInstance()
    return thisWeek[Calendar.WEEK_OF_YEAR] == targetDate[Calendar.WEEK_OF_YEAR] &&
        thisWeek[Calendar.YEAR] == targetDate[Calendar.YEAR]
}

fun Date.isLastWeek(): Boolean {
    val targetDate = toCalendar()
    val lastWeek = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }
    return lastWeek[Calendar.WEEK_OF_YEAR] == targetDate[Calendar.WEEK_OF_YEAR] &&
        lastWeek[Calendar.YEAR] == targetDate[Calendar.YEAR]
}

fun Date.isThisMonth(): Boolean {
    val targetDate = toCalendar()
    val thisMonth = Calendar.getInstance()
    return thisMonth[Calendar.MONTH] == targetDate[Calendar.MONTH] &&
            thisMonth[Calendar.YEAR] == targetDate[Calendar.YEAR]
}

fun Date.isThisYear(): Boolean {
    val targetDate = toCalendar()
    val thisMonth = Calendar.getInstance()
    return thisMonth[Calendar.YEAR] == targetDate[Calendar.YEAR]
}
/**
 * Renamed on the JVM because this getter would otherwise share the signature of the isThisYear()
 * function.
 */
val Date.isThisYear: Boolean @JvmName("isThisYearProperty") get() = isThisYear()

/**
 * Only the month field is compared, so the same month in different years counts as a match.
 */
fun Date.isSameMonth(date: Date): Boolean =
    toCalendar()[Calendar.MONTH] == date.toCalendar()[Calendar.MONTH]

fun Date.isFuture(): Boolean =
    after(Date())

fun Date.toCalendar(): Calendar =
    Calendar.getInstance().apply { time = this@toCalendar }

fun oneWeekAgo(): Date =
    Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }.time

/**
 * Today's midnight in the default time zone, made by zeroing the time fields of the current
 * moment.
 */
fun startOfDay(): Date =
    Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
