/*
 * Maps one comment item from the PhotoWithComments GraphQL fragment into a serializable data
 * class. It reads each field from the nested photoComment fragment and takes the author fields
 * from its strangerPet. isUnderlined defaults to false for fetched comments.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PhotoWithComments
import java.io.Serializable
import java.util.Date

data class PhotoCommentModel(
    val id: String,
    val createdAt: Date,
    val authorId: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val comment: String,
    val hidden: Boolean,
    val deleted: Boolean,
    val isUnderlined: Boolean = false
) : Serializable {
    companion object {
        /**
         * The avatar URL comes from the author pet's first photo. If that photo, its image or its
         * resized URL is null, the !! throws a NullPointerException, so each author must have one.
         */
        fun from(comment: PhotoWithComments.Item) = PhotoCommentModel(
            id = comment.fragments.photoComment.id,
            createdAt = comment.fragments.photoComment.createdAt,
            authorId = comment.fragments.photoComment.strangerPet.id,
            authorName = comment.fragments.photoComment.strangerPet.name,
            authorAvatarUrl = comment.fragments.photoComment.strangerPet.photos.first?.image?.nearestResized!!,
            comment = comment.fragments.photoComment.comment,
            hidden = comment.fragments.photoComment.hidden,
            deleted = comment.fragments.photoComment.deleted
        )
    }
}
