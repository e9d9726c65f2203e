/*
 * Converts a photo-comment notification from the GraphQL notification feed query into an inbox
 * row. The companion factory reads ids and image URLs from the item's pet, stranger, photo and
 * comment fragments and prebuilds the styled message and subtitle, so the row needs no further
 * formatting when shown.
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
 * Every field is set by from(); strangerAvatarUrl is the only nullable one, and it is null when
 * the stranger has no first photo or that photo has no image.
 */
data class NewCommentInboxFeedItem(
    override val id: String,
    override val typename: String,
    override val timestamp: Date,
    val petId: String,
    val strangerId: String,
    val strangerAvatarUrl: String?,
    val photoId: String,
    val photoUrl: String,
    val commentId: String,
    val message: Spanned,
    val subtitle: Spanned
) : InboxFeedItem {

    companion object {
        /**
         * Names and comment text are escaped with TextUtils.htmlEncode before being wrapped in
         * markup, so a name like "A<b>" shows as written rather than as a tag. The subtitle is
         * PrettyTime's relative phrase for the timestamp, such as "5 minutes ago", fixed at
         * creation.
         */
        fun from(item: NotificationFeedQuery.AsNotificationFeedPhotoCommentItem): NewCommentInboxFeedItem {
            return NewCommentInboxFeedItem(
                id = item.id,
                typename = item.__typename,
                timestamp = item.timestamp,
                petId = item.pet.fragments.miniPet.id,
                strangerId = item.stranger.fragments.miniStrangerPet.id,
                strangerAvatarUrl = item.stranger.fragments.miniStrangerPet.photos.first?.image?.nearestResized,
                photoId = item.photo.fragments.miniPhoto.id,
                photoUrl = item.photo.fragments.miniPhoto.image.nearestResized,
                commentId = item.comment.fragments.miniComment.id,
                message = HtmlCompat.fromHtml(
                    "<strong>${TextUtils.htmlEncode(item.stranger.fragments.miniStrangerPet.name)}</strong> " +
                    "commented on ${TextUtils.htmlEncode(item.pet.fragments.miniPet.name)}'s post:" +
                    "</br> ${TextUtils.htmlEncode(item.comment.fragments.miniComment.comment)}", HtmlCompat.FROM_HTML_MODE_LEGACY),
                subtitle = SpannedString.valueOf(
                    HtmlCompat.fromHtml(PrettyTime().format(item.timestamp), HtmlCompat.FROM_HTML_MODE_LEGACY)
                )
            )
        }
    }

}
