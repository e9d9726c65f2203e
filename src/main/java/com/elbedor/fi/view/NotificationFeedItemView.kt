/*
 * Renders a feed row for generic notification items. It supplies no content view, showing only a
 * white bell icon on gray and gray time text, and binds each item's formatted body as the title.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.View
import com.elbedor.fi.R
import com.elbedor.fi.extensions.tint
import com.elbedor.fi.extensions.toCharSequence
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import org.jetbrains.anko._FrameLayout

class NotificationFeedItemView(context: Context) : FeedItemView<FiFeedItemDetails.AsFiFeedGenericNotificationItem>(context) {

    override fun createContentView(frame: _FrameLayout): View? {
        timeTextView.setTextColor(context.getColor(R.color.black38))

        setIcon(
                context.getDrawable(R.drawable.ic_bell)!!.tint(context.getColor(R.color.white)),
                context.getColor(R.color.gray)
        )

        return null
    }

    override fun bindFeedItem(item: FiFeedItemDetails.AsFiFeedGenericNotificationItem) {
        // Passes a null time when the item asks for its timestamp to be hidden.
        setTime(if (item.hideTimestamp) null else item.timestamp)

        setTitle(item.body.fragments.formatStringDetails.toCharSequence(), context.getColor(R.color.black38))
    }

}
