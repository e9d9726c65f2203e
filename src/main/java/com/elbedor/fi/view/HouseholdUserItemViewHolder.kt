/*
 * Wraps a HouseholdUserItemView so a RecyclerView adapter can recycle it.
 */
package com.elbedor.fi.view

import androidx.recyclerview.widget.RecyclerView

class HouseholdUserItemViewHolder(val view: HouseholdUserItemView): RecyclerView.ViewHolder(view)
