/*
 * Builds a serializable model of a photo and its comment thread from the PhotoWithComments
 * fragment. The id, name and avatar are taken from the pet first, then from the poster as a
 * stranger user, then as an external user, and otherwise a placeholder string. Fetched comments
 * are converted one by one through PhotoCommentModel.from, and a non-blank caption is prepended as
 * an underlined entry.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PhotoWithComments
import java.io.Serializable
import java.util.Date

data class PhotoCommentsModel(
    val photoId: String,
    val petId: String,
    val petName: String,
    val avatarUrl: String?,
    val createdAt: Date,
    val caption: String?,
    val comments: List<PhotoCommentModel>
) : Serializable {
    companion object {
        fun from(photo: PhotoWithComments) = photo.run {
            val petId = pet?.id ?: poster.asStrangerUser?.id ?: poster.asExternalUser?.id ?: "[PET_ID]"
            val petName = pet?.name ?: poster.asStrangerUser?.name ?: poster.asExternalUser?.name ?: "[PET_NAME]"
            val avatarUrl = pet?.photos?.first?.image?.nearestResized ?: poster.asStrangerUser?.profilePicture?.nearestResized ?: poster.asExternalUser?.profilePicture?.nearestResized ?: "[AVATAR_URL]"
            val createdAt = date
            val caption = caption
            // The list is mutable only so the caption can be inserted at index 0, and toList at
            // the end hands back a read-only list.
            val comments = comments.items.map { PhotoCommentModel.from(it) }.toMutableList()

            // add caption to the top of comments
            if (!caption.isNullOrBlank()) {
                val commentId = "comment_id_for_photo_caption"
                val captionAuthorId = pet?.id ?: poster.asStrangerUser?.id ?: poster.asExternalUser?.id ?: "[AUTHOR_ID]"
                val captionAuthorName = pet?.name ?: poster.asStrangerUser?.name ?: poster.asExternalUser?.name ?: "[AUTHOR_NAME]"
                val captionAvatarUrl = pet?.photos?.first?.image?.nearestResized ?: poster.asStrangerUser?.profilePicture?.nearestResized ?: poster.asExternalUser?.profilePicture?.nearestResized ?: "[AVATAR_URL]"
                // With three fetched comments and a caption, the list becomes four entries with
                // the caption first. That entry is dated at the photo's date and is never hidden
                // or deleted.
                comments.add(0, PhotoCommentModel(commentId, date, captionAuthorId, captionAuthorName, captionAvatarUrl, caption, isUnderlined = true, hidden = false, deleted = false))
            }
            PhotoCommentsModel(id, petId, petName, avatarUrl, createdAt, caption, comments.toList())
        }
    }
}
