package com.elbedor.fi.manager

import android.util.Log
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.di.AppState
import com.elbedor.fi.graphql.AddCommentComplaintMutation
import com.elbedor.fi.graphql.CreatePhotoCommentMutation
import com.elbedor.fi.graphql.DeleteCommentMutation
import com.elbedor.fi.graphql.GetPhotoCommentsQuery
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.PhotoCommentModel
import com.elbedor.fi.model.PhotoCommentsModel
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Shared constant so every check compares against this exact id string.
 */
const val FAKE_COMMENT_ID_WHICH_WILL_NEVER_SHOW_MENU = "comment_id_for_photo_caption"

/**
 * Keeps a per-photo comment cache, applies local edits to it before each server call, and reports
 * results to registered observers.
 */
class CommentManager(private val appState: AppState) : CoroutineScope {

    //region Job/Coroutine members.

    private var job: Job = Job()

    // By default, CommentManager work will happen on the Default dispatcher.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * One slot per operation kind. Starting a new job of the same kind cancels the stored one.
     */
    private var getPhotoCommentsJob: Job? = null

    private var postCommentJob: Job? = null

    private var deleteCommentJob: Job? = null

    private var reportCommentJob: Job? = null

    //endregion

    //region Internal members.

    /** A set to track all observers. */
    private val observers = HashSet<Observer>()

    /**
     * Keyed by photo id. Entries are replaced, never removed, in this class.
     */
    private val cachedPhotoCommentsModels = HashMap<String, PhotoCommentsModel>()

    //endregion

    //region Companion object.

    companion object {
        val TAG = "CommentManager"

        // Returns the instance held by the application, not a new one.
        fun getInstance(): CommentManager {
            return FiApplication.instance.commentManager
        }
    }

    //endregion

    //region Public interface.

    fun registerObserver(observer: Observer) {
        // HashSet ignores an observer that is already registered, so it is notified once per
        // event.
        observers.add(observer)
    }

    /**
     * Removing an observer that was never registered does nothing.
     */
    fun unregisterObserver(observer: Observer) {
        observers.remove(observer)
    }

    fun getPhotoComments(photoId: String) {
        // Check whether the list of comments is already available in the cache.
        val cachedPhotoCommentsModel: PhotoCommentsModel? = cachedPhotoCommentsModels[photoId]
        if (cachedPhotoCommentsModel != null) {
            // Cached data is shown at once. A fresh fetch still follows, and its result arrives
            // later with isFromCache = false.
            notifyModelUpdated(cachedPhotoCommentsModel, isFromCache = true)
            // While type GetPhotoCommentsQuery is being executed, this cache data will be in use.
        }

        // Cancel existing job if any.
        getPhotoCommentsJob?.cancel()

        // Cancelling first means only the latest fetch can notify. The 50 ms wait lets a quick
        // repeat call cancel this job before any request is sent. The single job slot is shared by
        // all photo ids, so fetching another photo drops this one.
        getPhotoCommentsJob = launch {
            try {
                // Short delay before issuing the request.
                delay(50)

                val call = Apollo.client.query(GetPhotoCommentsQuery(photoId))
                val response = call.await().throwIfHasErrors()
                // A null data or photo throws here and ends in the catch below. Observers get no
                // failure callback, and any cached copy stays as it was.
                val photoWithComments = response.data!!.photo!!.fragments.photoWithComments
                val photoCommentsModel = PhotoCommentsModel.from(photoWithComments)

                // Add to cache.
                cachedPhotoCommentsModels[photoCommentsModel.photoId] = photoCommentsModel

                // Results are delivered to observers on the main thread. The cache-hit
                // notifications before launch run on the caller's thread.
                withContext(Dispatchers.Main) {
                    // Notify observers that the list of comments are updated.
                    notifyModelUpdated(photoCommentsModel, isFromCache = false)
                }
            } catch (e: Exception) {
                // Failures are only logged, and callers are not told.
                Log.e(TAG, "Exception while processing GetPhotoComments: $e")
            }
        }
    }

    fun postPhotoComment(photoId: String, comment: String) {
        val cachedPhotoCommentsModel: PhotoCommentsModel? = cachedPhotoCommentsModels[photoId]
        if (cachedPhotoCommentsModel != null) {

            // With no current pet, the placeholder's user fields fall back to empty strings.
            val currentPet = appState.currentPet.value

            // Tmp comment until graphql notifies.

            val updatedComments = cachedPhotoCommentsModel.comments + listOf(PhotoCommentModel(
                id = "comment_id_for_photo_caption",
                createdAt = Date(),
                authorId = currentPet?.id ?: "",
                authorName = currentPet?.name ?: "",
                authorAvatarUrl = currentPet?.primaryPhoto?.photoUrl ?: "",
                comment = comment,
                hidden = false,
                deleted = false
            ))

            // The optimistic placeholder is only added when the photo is already cached. Otherwise
            // observers hear nothing until the server responds.
            val updatedPhotoCommentsModel = cachedPhotoCommentsModel.copy(comments = updatedComments)

            // Add updated model to cache.
            cachedPhotoCommentsModels[photoId] = updatedPhotoCommentsModel

            // While type CreatePhotoCommentMutation is being executed, this cache data will be in use.
            notifyModelUpdated(updatedPhotoCommentsModel, isFromCache = true)
        }

        // Cancel existing job if any.
        postCommentJob?.cancel()

        // A post made while an earlier post is still waiting or in flight cancels the earlier one.
        // Its placeholder stays in the cache until a later server model for that photo replaces
        // it.
        postCommentJob = launch {
            try {
                // Short delay before issuing the request.
                delay(50)

                val call = Apollo.client.mutate(CreatePhotoCommentMutation(photoId, comment))
                val response = call.await().throwIfHasErrors()
                // The cache key comes from the server model's photoId, not from the photoId
                // argument.
                val photoWithComments = response.data!!.addPhotoComment!!.photo.fragments.photoWithComments
                val photoCommentsModel = PhotoCommentsModel.from(photoWithComments)

                // Add to cache.
                cachedPhotoCommentsModels[photoCommentsModel.photoId] = photoCommentsModel

                withContext(Dispatchers.Main) {
                    // Notify observers that post comment is successful.
                    notifyPostCommentSuccess(photoCommentsModel)
                    // Notify observers that the list of comments are updated.
                    notifyModelUpdated(photoCommentsModel, isFromCache = false)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception while posting comment: $e")
            }
        }
    }

    fun deletePhotoComment(photoId: String, commentId: String) {
        // Remove comment from cache.
        val cachedPhotoCommentsModel: PhotoCommentsModel? = cachedPhotoCommentsModels[photoId]
        if (cachedPhotoCommentsModel != null) {
            val updatedPhotoCommentsModel =
                cachedPhotoCommentsModel.copy(comments = cachedPhotoCommentsModel.comments.filterNot { it.id == commentId })

            // Add updated model to cache.
            cachedPhotoCommentsModels[photoId] = updatedPhotoCommentsModel

            // While type DeleteCommentMutation is being executed, this cache data will be in use.
            notifyModelUpdated(updatedPhotoCommentsModel, isFromCache = true)
        }

        // Cancel existing job if any.
        deleteCommentJob?.cancel()

        deleteCommentJob = launch {
            try {
                // Short delay before issuing the request.
                delay(50)

                val call = Apollo.client.mutate(DeleteCommentMutation(commentId))
                val response = call.await().throwIfHasErrors()
                // A false result is still passed on to observers. The comment was already removed
                // from the cached model above and is not put back here.
                val isDeleted = response.data!!.deleteComment!!

                withContext(Dispatchers.Main) {
                    // Notify observers of regarding deleting comment result.
                    notifyDeleteCommentResult(photoId, commentId, isDeleted)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception while deleting comment: $e")
            }
        }
    }

    fun reportPhotoComment(photoId: String, commentId: String) {
        // Remove comment from cache.
        val cachedPhotoCommentsModel: PhotoCommentsModel? = cachedPhotoCommentsModels[photoId]
        if (cachedPhotoCommentsModel != null) {
            val updatedPhotoCommentsModel =
                cachedPhotoCommentsModel.copy(comments = cachedPhotoCommentsModel.comments.filterNot { it.id == commentId })

            // Add updated model to cache.
            cachedPhotoCommentsModels[photoId] = updatedPhotoCommentsModel

            // While type AddCommentComplaintMutation is being executed, this cache data will be in use.
            notifyModelUpdated(updatedPhotoCommentsModel, isFromCache = true)
        }

        // Cancel existing job if any.
        reportCommentJob?.cancel()

        // Reports wait 200 ms rather than 50 ms, so a repeat report has a longer window to cancel
        // this job before it is sent.
        reportCommentJob = launch {
            try {
                // Short delay before issuing the request.
                delay(200)

                val call = Apollo.client.mutate(AddCommentComplaintMutation(commentId))
                val response = call.await().throwIfHasErrors()
                val isReported = response.data!!.addCommentComplaint!!

                withContext(Dispatchers.Main) {
                    // Notify observers of regarding reporting comment result.
                    notifyReportCommentResult(photoId, commentId, isReported)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception while reporting comment: $e")
            }
        }
    }

    //endregion

    //region Notifying members.

    private fun notifyModelUpdated(photoCommentsModel: PhotoCommentsModel, isFromCache: Boolean) {
        // A throwing observer is logged and skipped, so the remaining observers are still
        // notified.
        for (observer in observers) {
            try {
                observer.onModelUpdated(photoCommentsModel, isFromCache)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Observer failed to process updated PhotoCommentListModel", e)
            }
        }
    }

    private fun notifyPostCommentSuccess(photoCommentsModel: PhotoCommentsModel) {
        for (observer in observers) {
            try {
                observer.onPostCommentSuccess(photoCommentsModel)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Observer failed to process onPostCommentSuccess", e)
            }
        }
    }

    private fun notifyDeleteCommentResult(photoId: String, commentId: String, isDeleted: Boolean) {
        for (observer in observers) {
            try {
                observer.onDeleteCommentResult(photoId, commentId, isDeleted)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Observer failed to process onDeleteCommentResult", e)
            }
        }
    }

    private fun notifyReportCommentResult(photoId: String, commentId: String, isReported: Boolean) {
        for (observer in observers) {
            try {
                observer.onReportCommentResult(photoId, commentId, isReported)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Observer failed to process onReportCommentResult", e)
            }
        }
    }

    //endregion

    interface Observer {

        /**
         * Notify observers that the [PhotoCommentsModel] has been updated.
         */
        fun onModelUpdated(model: PhotoCommentsModel, isFromCache: Boolean)

        /**
         * Notify observers that post comment succeeded.
         */
        fun onPostCommentSuccess(model: PhotoCommentsModel)

        /**
         * Notify observers that delete comment finished with result.
         */
        fun onDeleteCommentResult(photoId: String, commentId: String, isDeleted: Boolean)

        /**
         * Notify observers that report comment finished with result.
         */
        fun onReportCommentResult(photoId: String, commentId: String, isReported: Boolean)
    }
}
