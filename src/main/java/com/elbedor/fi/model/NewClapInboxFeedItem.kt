/*
 * Turns a walk-clapped notification from the feed query into an inbox feed item. It reads ids from
 * the pet, stranger and walk fragments, and builds styled text ready for display.
 */
package com.elbedor.fi.model

import android.text.Spanned
import android.text.SpannedString

import androidx.core.text.parseAsHtml

import com.elbedor.fi.graphql.NotificationFeedQuery

import java.util.Date

import org.ocpsoft.prettytime.PrettyTime

data class NewClapInboxFeedItem(
    override val id: String,
    override val typename: String,
    override val timestamp: Date,
    val petId: String,
    val strangerId: String,
    val strangerAvatarUrl: String?,
    val strangerWalkId: String,
    val message: Spanned,
    val subtitle: Spanned
) : InboxFeedItem {
    companion object {
        fun from(item: NotificationFeedQuery.AsNotificationFeedWalkClappedItem): NewClapInboxFeedItem {
            val miniPet = item.pet.fragments.miniPet
            val miniStrangerPet = item.stranger.fragments.miniStrangerPet
            val strangerWalk = item.walk.fragments.strangerWalk

            // The avatar URL is null when there is no first photo or resized image. The message
            // wraps the stranger's name in strong tags, and the HTML parse turns that into bold.
            // The subtitle is a relative time such as "3 minutes ago", fixed when the item is
            // built.
            return NewClapInboxFeedItem(
                item.id,
                item.__typename,
                item.timestamp,
                miniPet.id,
                miniStrangerPet.id,
                miniStrangerPet.photos.first?.image?.nearestResized,
                strangerWalk.id,
                "<strong>${miniStrangerPet.name}</strong> clapped for ${miniPet.name}'s walk!".parseAsHtml(),
                SpannedString.valueOf(PrettyTime().format(item.timestamp).parseAsHtml())
            )
        }
    }
}
