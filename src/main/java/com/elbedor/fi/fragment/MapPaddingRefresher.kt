/*
 * Runnable that updates the action buttons' bottom margin, then map padding.
 */
package com.elbedor.fi.fragment

class MapPaddingRefresher(private val fragment: LiveFragment) : Runnable {
    override fun run() {
        fragment.updateActionButtonsBottomMargin()
        fragment.updateMapPadding()
    }
}
