/*
 * Shows a list that mixes pack search headers and pack results in a RecyclerView. Each item's
 * runtime type picks a view type, which builds either a styled full-width TextView or a
 * PackSearchResultView for binding. Taps on a result send its pack id to one of two optional
 * callbacks. The callbacks are read when the tap happens, not when the view is bound, so they can
 * be assigned or replaced after the list is shown.
 */
package com.elbedor.fi.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.model.PackSearchHeader
import com.elbedor.fi.model.PackSearchItem
import com.elbedor.fi.model.PackSearchResult
import com.elbedor.fi.view.PackSearchResultView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class SearchPacksResultsAdapter : DiffableAdapter<PackSearchItem>() {

    var onPackSelected: ((packId: String) -> Unit)? = null
    var onJoinPack: ((packId: String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_HEADER -> TextView(parent.context).apply {
                dinNarrowRegular(14f, R.color.black50)
                backgroundColorResource = R.color.light_gray
                horizontalPadding = context.dip(16)
                verticalPadding = context.dip(8)
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            }

            TYPE_RESULT -> PackSearchResultView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            }

            else -> View(parent.context)
        }

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough here. It
        // holds no view references, and onBindViewHolder casts itemView according to the item
        // type.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        if (item is PackSearchHeader) {
            (holder.itemView as TextView).text = item.title
        } else if (item is PackSearchResult) {
            with(holder.itemView as PackSearchResultView) {
                // Views are recycled across positions, so the join callback and click listener are
                // attached again on every bind. That keeps a reused view from reporting the pack
                // id of an earlier item. If a callback is null, the tap does nothing.
                bind(item) { onJoinPack?.invoke(item.pack.id) }
                setOnClickListener { onPackSelected?.invoke(item.pack.id) }
            }
        }
    }

    /**
     * Any item that is neither a header nor a result throws here. The list must therefore contain
     * only those two subtypes.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is PackSearchHeader -> TYPE_HEADER
            is PackSearchResult -> TYPE_RESULT
            else -> throw IllegalArgumentException("Unsupported view type")
        }
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_RESULT = 1
    }
}
