package com.elbedor.fi.fragment

import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.SetStrangerWalkClappedMutation
import com.elbedor.fi.log.FiLogger

/**
 * Failures, including GraphQL errors raised by throwIfHasErrors, are only logged, so the caller
 * never learns whether the clap was saved.
 */
suspend fun setStrangerWalkClapped(strangerWalkId: String, isClapped: Boolean) {
    try {
        Apollo.client.mutate(SetStrangerWalkClappedMutation(strangerWalkId, isClapped)).await().throwIfHasErrors()
    } catch (e: Exception) {
        FiLogger.e(FeedFragment.TAG,
            "Unable to ${if (isClapped) "clap" else "un-clap"} stranger walk #$strangerWalkId", e
        )
    }
}
