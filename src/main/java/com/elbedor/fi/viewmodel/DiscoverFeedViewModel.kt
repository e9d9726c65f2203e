/*
 * Backs the discover feed with a pager and sends like changes for pet photos and articles. The
 * pager is set up when the view model is created and cleared in onCleared.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel

import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.ApolloUtils
import com.elbedor.fi.graphql.SetArticleLikedMutation
import com.elbedor.fi.pager.DiscoverFeedPager
import com.elbedor.fi.view.DiscoverFeedPhotoItemView

class DiscoverFeedViewModel : ViewModel() {
    val pager = DiscoverFeedPager()

    init {
        pager.initialize()
    }

    override fun onCleared() {
        pager.clear()
    }

    fun setPetPhotoLiked(photoId: String, liked: Boolean, likeCount: Int) {
        ApolloUtils.Pet.setPhotoLiked(photoId, liked, likeCount)
    }

    fun setArticleLiked(articleId: String, liked: Boolean, likeCount: Int) {
        // Sends the mutation with optimistic data where the count is adjusted, so liked=true with
        // 4 gives 5; enqueue(null) ignores the result.
        Apollo.client.mutate(SetArticleLikedMutation(articleId, liked),
            SetArticleLikedMutation.Data(SetArticleLikedMutation.SetArticleLiked(id = articleId, liked = liked, likeCount = likeCount + if (liked) 1 else -1)))
            .enqueue(null)
    }

    fun likePet(model: DiscoverFeedPhotoItemView.Model) {
        // Passes the model's count shifted against its liked state, so isLiked=true with 5 sends
        // 4.
        setPetPhotoLiked(model.id, model.isLiked, model.likeCount - if (model.isLiked) 1 else -1)
    }

    fun likeArticle(model: DiscoverFeedPhotoItemView.Model) {
        // This subtraction cancels the adjustment in setArticleLiked, so the optimistic count
        // equals model.likeCount, for example 5 to 4 and back to 5.
        setArticleLiked(model.id, model.isLiked, model.likeCount - if (model.isLiked) 1 else -1)
    }
}
