/*
 * Sends pet-follow and photo-like mutations through the shared Apollo client. Each call passes a
 * prebuilt optimistic result, so the cache shows the change before the server answers. Neither
 * call waits for or reports the outcome.
 */
package com.elbedor.fi.apollo

import com.elbedor.fi.graphql.SetPetFollowedMutation
import com.elbedor.fi.graphql.SetPhotoLikedMutation
import com.elbedor.fi.graphql.type.FollowStatus

object ApolloUtils {
    object Pet {
        fun setFollowed(petId: String, followed: Boolean) {
            val followStatus = if (followed) FollowStatus.FOLLOWED else FollowStatus.UNFOLLOWED
            Apollo.client.mutate(SetPetFollowedMutation(followed, petId),
                SetPetFollowedMutation.Data(
                    SetPetFollowedMutation.SetPetFollowed(
                        id = petId,
                        followStatus = followStatus
                    )
                )
            ).enqueue(null)
        }

        /**
         * likeCount is the count before the toggle: liking a photo at 5 writes 6 to the optimistic
         * result, and unliking it at 5 writes 4.
         */
        fun setPhotoLiked(photoId: String, liked: Boolean, likeCount: Int) {
            Apollo.client.mutate(SetPhotoLikedMutation(photoId = photoId, liked = liked),
                SetPhotoLikedMutation.Data(
                    SetPhotoLikedMutation.SetPhotoLiked(
                        id = photoId,
                        liked = liked,
                        likeCount = likeCount + if (liked) 1 else -1
                    )
                )
            ).enqueue(null)
        }
    }
}
