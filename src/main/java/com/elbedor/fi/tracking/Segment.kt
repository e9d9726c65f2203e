/*
 * Gives a Segment Analytics instance tied to the application context on each read.
 */
package com.elbedor.fi.tracking

import com.elbedor.fi.utils.Utils
import com.segment.analytics.Analytics

object Segment {
    val analytics: Analytics get() {
        return Analytics.with(Utils.applicationContext)
    }
}
