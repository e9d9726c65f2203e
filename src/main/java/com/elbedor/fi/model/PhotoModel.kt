/*
 * Wraps one GraphQL photo fragment in a Serializable value, so photo data can be passed around
 * without the generated type; the companion builder copies fields one for one and flattens nested
 * image, comment and pet data.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PhotoDetails
import java.io.Serializable
import java.util.Date

data class PhotoModel(
        val id: String,
        val date: Date,
        val photoUrl: String,
        val thumbnail: String,
        val likeCount: Int,
        val liked: Boolean,
        val commentCount: Int,
        val author: String?,
        val caption: String?
) : Serializable {

    companion object {
        /**
         * A null full-size URL throws NullPointerException here, while a missing pet just leaves
         * author null.
         */
        fun from(photo: PhotoDetails) = PhotoModel(
                photo.id,
                photo.date,
                photo.image.fullSize!!,
                photo.image.thumbnail,
                photo.likeCount,
                photo.liked,
                photo.comments.totalCount,
                photo.pet?.name,
                photo.caption
        )
    }
}
