/*
 * Bare RecyclerView holder that wraps one grid cell view and adds no behavior.
 */
package com.elbedor.fi.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridViewHolder(view :View) :RecyclerView.ViewHolder(view)
