/*
 * Plain view holder shared by pet rows and the add-pet row.
 */
package com.elbedor.fi.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PetSelectorViewHolder(view: View) : RecyclerView.ViewHolder(view)
