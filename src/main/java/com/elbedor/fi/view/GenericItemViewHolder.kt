/*
 * Holds a GenericItemView for a RecyclerView, keeping its exact type through the view property.
 */
package com.elbedor.fi.view

import androidx.recyclerview.widget.RecyclerView

class GenericItemViewHolder(val view: GenericItemView): RecyclerView.ViewHolder(view)
