/*
 * Wraps a view group as a RecyclerView holder for feed item views.
 */
package com.elbedor.fi.fragment

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FeedItemViewHolder(group: ViewGroup) : RecyclerView.ViewHolder(group)
