/*
 * Builds styled text from a plain string plus spans given as a start and a length.
 */
package com.elbedor.fi.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.elbedor.fi.graphql.fragment.FormatStringDetails
import com.elbedor.fi.graphql.type.FontStyle

fun FormatStringDetails.toCharSequence() =
    SpannableString(text).apply {
        // A span at start 4 with length 5 covers characters 4 to 8. EMPHASIZED becomes bold and
        // every other style becomes normal. Inclusive-exclusive means text typed at the span's
        // start takes its style, but text typed at its end does not.
        spans.forEach { span ->
            setSpan(
                when (span.style) {
                    FontStyle.EMPHASIZED -> StyleSpan(Typeface.BOLD)
                    else -> StyleSpan(Typeface.NORMAL)
                },
                span.start, span.start + span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
