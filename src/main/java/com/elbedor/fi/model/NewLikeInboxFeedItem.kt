/*
 * Converts a photo-liked notification from the GraphQL feed query into an immutable inbox row. The
 * companion's from reads ids and resized image URLs from nested fragments and prebuilds two styled
 * texts, a bold-name sentence about the like and a relative time, so display code needs no further
 * formatting.
 */
package com.elbedor.fi.model

import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.elbedor.fi.graphql.NotificationFeedQuery
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

/**
 * strangerAvatarUrl is null when the stranger's photo list has no first entry or that entry has no
 * image; photoUrl is always present.
 */
data class NewLikeInboxFeedItem(
        override val id: String,
        override val typename: String,
        override val timestamp: Date,
        val petId: String,
        val strangerId: String,
        val strangerAvatarUrl: String?,
        val photoId: String,
        val photoUrl: String,
        val message: Spanned,
        val subtitle: Spanned
    ) : InboxFeedItem {

    companion object {
        /**
         * PrettyTime formats the timestamp against the clock at conversion time, so the stored
         * subtitle does not advance while the item is kept.
         */
        fun from(item: NotificationFeedQuery.AsNotificationFeedPhotoLikedItem): NewLikeInboxFeedItem {
            return NewLikeInboxFeedItem(
                    id = item.id,
                    typename = item.__typename,
                    timestamp = item.timestamp,
                    petId = item.pet.fragments.miniPet.id,
                    strangerId = item.stranger.fragments.miniStrangerPet.id,
                    strangerAvatarUrl = item.stranger.fragments.miniStrangerPet.photos.first?.image?.nearestResized,
                    photoId = item.photo.fragments.miniPhoto.id,
                    photoUrl = item.photo.fragments.miniPhoto.image.nearestResized,
                    message = if (item.numPhotosLiked < 2) {
                        // Counts below 2, including 0, use the singular wording; both names are
                        // HTML-escaped before wrapping, so a name containing < or & shows as typed
                        // instead of being parsed as markup.
                        SpannedString.valueOf(HtmlCompat.fromHtml(
                                "<strong>${TextUtils.htmlEncode(item.stranger.fragments.miniStrangerPet.name)}</strong> liked ${TextUtils.htmlEncode(item.pet.fragments.miniPet.name)}'s post",
                                HtmlCompat.FROM_HTML_MODE_LEGACY))
                    } else {
                        // From 2 up the count is printed as-is, so numPhotosLiked 3 yields "liked
                        // 3 of" followed by the escaped pet name and "'s posts".
                        SpannedString.valueOf(HtmlCompat.fromHtml(
                                "<strong>${TextUtils.htmlEncode(item.stranger.fragments.miniStrangerPet.name)}</strong> liked ${item.numPhotosLiked} of ${TextUtils.htmlEncode(item.pet.fragments.miniPet.name)}'s posts",
                                HtmlCompat.FROM_HTML_MODE_LEGACY))
                    },
                    subtitle = SpannedString.valueOf(HtmlCompat.fromHtml(
                            PrettyTime().format(item.timestamp),
                            HtmlCompat.FROM_HTML_MODE_LEGACY))
            )
        }
    }
}
