/*
 * Waits ten seconds, then fades out the join loader over one second if still visible and pauses
 * its animation.
 */
package com.elbedor.fi.fragment

import android.view.View
import com.elbedor.fi.extensions.fadeOut
import kotlinx.coroutines.delay

private suspend fun hideJoinLoaderAfterDelay(fragment: PackFragment) {
    // after 10s, hide loader if it's still showing
    delay(10 * 1000)
    if (fragment.joinLoader.visibility == View.VISIBLE) {
        fragment.joinLoader.fadeOut(1000) {
            fragment.joinLoaderAnimView.pauseAnimation()
        }
    }
}
