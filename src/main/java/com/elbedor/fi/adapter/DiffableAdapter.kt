/*
 * Backs a RecyclerView adapter with an AsyncListDiffer, so subclasses bind from the differ's
 * current list and replace data only through submitList.
 */
package com.elbedor.fi.adapter

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

abstract class DiffableAdapter<T : Diffable> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val differ: AsyncListDiffer<T> by lazy { AsyncListDiffer(this, DiffableComparator<T>()) }

    val list: List<T> get() = differ.currentList

    fun submitList(list: List<T>) = differ.submitList(list)

    fun submitList(list: List<T>, commitCallback: Runnable) = differ.submitList(list, commitCallback)

    override fun getItemCount() = list.size

    fun getItem(position: Int) = list[position]

    /**
     * True when the receiver is the final index; on an empty list that index is -1.
     */
    fun Int.isLast() = (list.size - 1) == this
}
