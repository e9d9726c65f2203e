package com.elbedor.fi.view

import android.view.View

/**
 * An implementation of the IBarView.Model interface. Used by the BarView class.
 */
data class BarViewModel(val heightRatio: Double = 0.0,
                        val topLabel: String? = null,
                        val bottomLabel: String? = null,
                        val isHighlighted: Boolean = false,
                        val isBottomLabelHighlighted: Boolean = false,
                        val isAnimated: Boolean = false,
                        val iconRes: Int? = null,
                        val onBarClicked: View.OnClickListener? = null) : IBarView.Model
