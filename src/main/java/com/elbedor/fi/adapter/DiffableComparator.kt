/*
 * Decides whether two Diffable items are the same entry by id, and whether anything shown changed
 * by full equality.
 */
package com.elbedor.fi.adapter

import androidx.recyclerview.widget.DiffUtil

class DiffableComparator<T : Diffable> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
