/*
 * Recycler adapter for the discover feed. Its list is diffed by item id, with a content change
 * detected by model equality. Each item gets an article or photo view type, chosen by whether the
 * model is an ArticleModel. Photo views record the positions the user unfolds into the fragment's
 * expandedItemPositions. On bind, any position in that set is marked unfolded before binding.
 */
package com.elbedor.fi.fragment

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.view.DiscoverFeedArticleItemView
import com.elbedor.fi.view.DiscoverFeedPhotoItemView

class DiscoverFeedAdapter(private val fragment: DiscoverFeedFragment) :
    ListAdapter<DiscoverFeedPhotoItemView.Model, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<DiscoverFeedPhotoItemView.Model>() {
            override fun areItemsTheSame(oldItem: DiscoverFeedPhotoItemView.Model, newItem: DiscoverFeedPhotoItemView.Model) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: DiscoverFeedPhotoItemView.Model, newItem: DiscoverFeedPhotoItemView.Model) =
                oldItem == newItem
        }
    ) {

    // The enum ordinal is the view type, and onCreateViewHolder maps it back with
    // values()[viewType].
    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is DiscoverFeedFragment.ArticleModel) {
            DiscoverFeedFragment.ItemType.DISCOVER_FEED_ARTICLE.ordinal
        } else {
            DiscoverFeedFragment.ItemType.DISCOVER_FEED_PHOTO.ordinal
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder is declared before the view so the photo view's override can read its
        // position. It is assigned below, before any unfold can happen.
        lateinit var holder: RecyclerView.ViewHolder
        val view = when (DiscoverFeedFragment.ItemType.values()[viewType]) {
            DiscoverFeedFragment.ItemType.DISCOVER_FEED_ARTICLE -> DiscoverFeedArticleItemView(parent.context)
            DiscoverFeedFragment.ItemType.DISCOVER_FEED_PHOTO -> object : DiscoverFeedPhotoItemView(parent.context) {
                override fun unfoldPhotoCaption() {
                    super.unfoldPhotoCaption()
                    // adapterPosition is read at unfold time, so it reflects the holder's current
                    // position, not the position at creation.
                    fragment.expandedItemPositions.add(holder.adapterPosition)
                }
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
        holder = object : RecyclerView.ViewHolder(view) {}
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = getItem(position)
        if (position in fragment.expandedItemPositions) {
            // The flag is set on the model itself, so a folded caption that was expanded earlier
            // stays open when it is rebound.
            model.isUnfolded = true
        }
        (holder.itemView as DiscoverFeedPhotoItemView).bind(model, fragment.listener)
    }
}
