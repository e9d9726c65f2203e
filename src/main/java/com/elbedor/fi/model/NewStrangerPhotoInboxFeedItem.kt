/*
 * Turns a notification that a followed pet added a photo into an inbox row, built once by the
 * companion's from. It copies ids and resized image URLs from the query's nested fragments and
 * pre-renders a bold-name announcement plus a relative time subtitle as immutable spanned text.
 */
package com.elbedor.fi.model

import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.elbedor.fi.graphql.NotificationFeedQuery
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

data class NewStrangerPhotoInboxFeedItem(
        override val id: String,
        override val typename: String,
        override val timestamp: Date,
        val strangerId: String,
        val strangerAvatarUrl: String?,
        val photoId: String,
        val photoUrl: String,
        val message: Spanned,
        val subtitle: Spanned
    ) : InboxFeedItem {

    companion object {
        /**
         * The stranger's name is HTML-escaped before going inside the strong tag, so characters
         * like < or & appear literally. The avatar URL is null if the stranger has no first photo
         * or that photo has no image. The subtitle is computed from the current time when from
         * runs and stays fixed afterwards.
         */
        fun from(item: NotificationFeedQuery.AsNotificationFeedFollowedPetPhotoAddedItem): NewStrangerPhotoInboxFeedItem {
            return NewStrangerPhotoInboxFeedItem(
                    id = item.id,
                    typename = item.__typename,
                    timestamp = item.timestamp,
                    strangerId = item.stranger.fragments.miniStrangerPet.id,
                    strangerAvatarUrl = item.stranger.fragments.miniStrangerPet.photos.first?.image?.nearestResized,
                    photoId = item.photo.fragments.miniPhoto.id,
                    photoUrl = item.photo.fragments.miniPhoto.image.nearestResized,
                    message = SpannedString.valueOf(HtmlCompat.fromHtml(
                            "<strong>${TextUtils.htmlEncode(item.stranger.fragments.miniStrangerPet.name)}</strong> posted a photo!",
                            HtmlCompat.FROM_HTML_MODE_LEGACY)),
                    subtitle = SpannedString.valueOf(HtmlCompat.fromHtml(
                            PrettyTime().format(item.timestamp),
                            HtmlCompat.FROM_HTML_MODE_LEGACY))
            )
        }
    }
}
