/*
 * Wraps a ContactItemView so adapters can reach it, typed, through view.
 */
package com.elbedor.fi.view

import androidx.recyclerview.widget.RecyclerView

class ContactItemViewHolder(val view: ContactItemView) : RecyclerView.ViewHolder(view)
