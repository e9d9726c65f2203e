/*
 * Converts a pet-followed notification from the GraphQL notification feed query into an inbox row.
 * The companion factory reads the follower's id, name, avatar and follow status from the stranger
 * fragment, and the followed pet from the pet fragment. It prebuilds the bold-name message and the
 * relative-time subtitle, so a row needs no further formatting when shown.
 */
package com.elbedor.fi.model

import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.elbedor.fi.extensions.capitalize
import com.elbedor.fi.graphql.NotificationFeedQuery
import com.elbedor.fi.graphql.type.FollowStatus
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

/**
 * strangerName is kept as raw text beside the formatted message. isStrangerFollowed records
 * whether the follower is already followed back.
 */
data class NewFollowerInboxFeedItem(
    override val id: String,
    override val typename: String,
    override val timestamp: Date,
    val petId: String,
    val strangerId: String,
    val strangerName: String,
    val strangerAvatarUrl: String?,
    val isStrangerFollowed: Boolean,
    val message: Spanned,
    val subtitle: Spanned
) : InboxFeedItem {

    companion object {

        /**
         * isStrangerFollowed is true only for FollowStatus.FOLLOWED; every other status gives
         * false. The pet's name passes through the capitalize extension before HTML escaping, and
         * the stranger's name is escaped and shown bold. The timestamp becomes a phrase such as "2
         * hours ago" once, here, so it does not update later.
         */
        fun from(item: NotificationFeedQuery.AsNotificationFeedPetFollowedItem): NewFollowerInboxFeedItem {
            return NewFollowerInboxFeedItem(
                id = item.id,
                typename = item.__typename,
                timestamp = item.timestamp,
                petId = item.pet.fragments.miniPet.id,
                strangerId = item.stranger.fragments.miniStrangerPet.id,
                strangerName = item.stranger.fragments.miniStrangerPet.name,
                strangerAvatarUrl = item.stranger.fragments.miniStrangerPet.photos.first?.image?.nearestResized,
                isStrangerFollowed = item.stranger.fragments.miniStrangerPet.followStatus == FollowStatus.FOLLOWED,
                message = SpannedString.valueOf(
                    HtmlCompat.fromHtml("<strong>${TextUtils.htmlEncode(item.stranger.fragments.miniStrangerPet.name)}</strong> " +
                            "followed ${TextUtils.htmlEncode(item.pet.fragments.miniPet.name.capitalize())}!", HtmlCompat.FROM_HTML_MODE_LEGACY)
                ),
                subtitle = SpannedString.valueOf(
                    HtmlCompat.fromHtml(PrettyTime().format(item.timestamp), HtmlCompat.FROM_HTML_MODE_LEGACY)
                )
            )
        }
    }
}
