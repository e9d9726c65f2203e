/*
 * Shows the comments for one photo in a pull-to-refresh list, with an input field below for
 * posting a new comment. When the view is created, it registers an observer with the comment
 * manager and requests the photo's comments. The observer stores each new model for this photo in
 * photoComments, redraws the list and scrolls. The adapter reads photoComments at bind time, so
 * that field is the state the observer and the list share. Posting disables the input until
 * onPostCommentSuccess re-enables it, and the observer is unregistered when the view is destroyed.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.manager.CommentManager
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.PhotoCommentModel
import com.elbedor.fi.model.PhotoCommentsModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BottomSheetOptionsDialog
import com.elbedor.fi.view.CommentEditText
import com.elbedor.fi.view.CommentItemView
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.commentEditText
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class CommentListFragment : BaseFragment() {
    /**
     * The window resizes around the soft keyboard, and the keyboard starts hidden unless
     * onViewCreated focuses the input.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN

    @Arg val photoId: String? by argExtra()
    @Arg val openSoftKeyboard: Boolean by argExtra()
    /**
     * When set, the first update that reaches the scroll step goes to this comment instead of the
     * end of the list.
     */
    @Arg var commentId: String? by argExtra()

    var photoComments: PhotoCommentsModel? = null
    /**
     * Once true, every later update scrolls to the last item rather than to commentId.
     */
    var hasScrolledToRequestedComment: Boolean = false

    private val commentManagerObserver = object : CommentManager.Observer {
        override fun onModelUpdated(model: PhotoCommentsModel, isFromCache: Boolean) {
            // Only a non-cached result clears the loading state, and this runs before the photo
            // filter, so a fresh result for another photo also clears it.
            if (!isFromCache and isLoading()) setLoading(false)
            // Models for other photos, and models equal to the one already shown, cause no redraw
            // or scroll.
            if (model.photoId != photoId) return
            if (model == photoComments) return

            photoComments = model
            recyclerView.adapter?.notifyDataSetChanged()

            if (hasScrolledToRequestedComment or (commentId == null)) {
                // An empty list gives itemCount - 1 = -1, which the clamp raises to 0.
                recyclerView.smoothScrollToPosition((recyclerView.adapter!!.itemCount - 1).coerceAtLeast(0))
            } else {
                // indexOfFirst gives -1 when the requested id is missing, and the clamp then moves
                // it to 0, the top of the list.
                val pos = photoComments?.comments?.indexOfFirst { it.id == commentId } ?: -1
                recyclerView.smoothScrollToPosition(pos.coerceAtMost(recyclerView.adapter!!.itemCount - 1).coerceAtLeast(0))
                // This is set even when the id was not found, so the search for the requested
                // comment runs only once.
                hasScrolledToRequestedComment = true
            }
        }

        override fun onPostCommentSuccess(model: PhotoCommentsModel) {
            // This re-enables the input that onPostClickListener disabled.
            commentET.setCommentingEnabled(true)
        }

        override fun onDeleteCommentResult(photoId: String, commentId: String, isDeleted: Boolean) {
            // No photoId or commentId check is made here, so the result is shown for any delete
            // the manager reports.
            Toast.makeText(requireContext(), if (isDeleted) "Comment deleted" else "Error deleting comment", Toast.LENGTH_SHORT).show()
        }

        override fun onReportCommentResult(photoId: String, commentId: String, isReported: Boolean) {
            Toast.makeText(requireContext(), if (isReported) "Comment reported" else "Error reporting comment", Toast.LENGTH_SHORT).show()
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var commentET: CommentEditText

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            fitsSystemWindows = true

            ankoView({ GenericToolbar(it, "COMMENTS") }, 0) {}

            refreshLayout = ankoView({ SwipeRefreshLayout(it) }, 0) {
                setOnRefreshListener {
                    // The spinner is cleared at once; the reloaded comments arrive later through
                    // the observer.
                    isRefreshing = false
                    FiApplication.getInstance().commentManager.getPhotoComments(photoId!!)
                }

                recyclerView = ankoView({ RecyclerView(it) }, 0) {
                    layoutManager = GridLayoutManager(context, 1)
                    itemAnimator = null
                    adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                            object : RecyclerView.ViewHolder(CommentItemView(parent.context)) {}

                        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                            // Before any model has arrived there is nothing to bind, so the holder
                            // is left as it is.
                            val photoCommentModel = photoComments?.comments?.get(position) ?: return
                            val view = (holder.itemView as CommentItemView)
                            view.avatarUrl = photoCommentModel.authorAvatarUrl
                            view.author = photoCommentModel.authorName
                            view.comment = photoCommentModel.comment
                            view.createdAt = photoCommentModel.createdAt
                            // The options are built when the menu is tapped, so they reflect the
                            // current pet at that moment.
                            view.onMenuClickListener = {
                                val options = mutableListOf<BottomSheetOptionsDialog.Option>()
                                if (canDeleteComment(photoCommentModel)) {
                                    options.add(BottomSheetOptionsDialog.Option("Delete comment") { dialog ->
                                        CommentManager.getInstance().deletePhotoComment(photoId!!, photoCommentModel.id)
                                        dialog.dismiss()
                                    })
                                }
                                if (canReportComment(photoCommentModel)) {
                                    options.add(BottomSheetOptionsDialog.Option("Report Comment") { dialog ->
                                        CommentManager.getInstance().reportPhotoComment(photoId!!, photoCommentModel.id)
                                        dialog.dismiss()
                                    })
                                }
                                BottomSheetOptionsDialog(requireContext(), "Comment actions", options).show()
                            }
                            // The menu is hidden when the comment offers neither delete nor
                            // report.
                            view.isMenuVisible = isMenuVisible(photoCommentModel)
                            view.isUnderlined = photoCommentModel.isUnderlined
                            view.onAvatarClickListener = {
                                Utils.deeplinkToPet(requireContext(), photoCommentModel.authorId, null)
                            }
                        }

                        private fun canDeleteComment(photoCommentModel: PhotoCommentModel): Boolean {
                            // Delete is offered only when the current pet wrote the comment.
                            return getAppState().currentPet.value?.id == photoCommentModel.authorId
                        }

                        private fun canReportComment(photoCommentModel: PhotoCommentModel): Boolean {
                            // Report is offered only when the feature flag is on and the current
                            // pet is not the author, so a single comment never offers both delete
                            // and report.
                            return FeatureFlagManager.getInstance().commentComplaintsEnabled && (getAppState().currentPet.value?.id != photoCommentModel.authorId)
                        }

                        private fun isMenuVisible(photoCommentModel: PhotoCommentModel): Boolean {
                            // The entry with this id never shows a menu, even for its author.
                            return photoCommentModel.id != "comment_id_for_photo_caption" && (canDeleteComment(photoCommentModel) || canReportComment(photoCommentModel))
                        }

                        // This is 0 until the first model arrives.
                        override fun getItemCount(): Int = photoComments?.comments?.size ?: 0
                    }
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, 0) { weight = 1f }

            commentET = commentEditText("", "") {
                padding = dip(8)
                avatarUrl = getAppState().currentPet.value?.primaryPhoto?.photoUrl
                comment = ""
                // For example, a pet named Rex gives "Add a comment as Rex"; with no current pet
                // or no name, the plain text is used.
                placeholder = getAppState().currentPet.value?.name?.let { "Add a comment as $it" } ?: "Add a comment"
                onPostClickListener = { editable: Editable ->
                    if (editable.length > 0) {
                        // A post made before any model has loaded is dropped. When it goes
                        // through, the model's own photoId is used, not the fragment argument.
                        photoComments?.let {
                            FiApplication.getInstance().commentManager.postPhotoComment(it.photoId, editable.toString())
                            commentET.comment = ""
                            // The receiver here is the input itself, so typing stays disabled
                            // until the post succeeds.
                            setCommentingEnabled(false)
                        }
                    }
                }
                // The post action is shown only for non-blank text of at most 2200 characters. For
                // example, 2201 characters hides it, while the click handler itself checks only
                // for non-empty text.
                showPostCtaPredicate = { it: String -> it.isNotBlank() and (it.length <= 2200) }
            }.lparams(matchParent, wrapContent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is registered before the request, so the result cannot arrive unobserved.
        // The loading state stays on until a non-cached update comes in.
        setLoading(true)
        FiApplication.getInstance().commentManager.registerObserver(commentManagerObserver)
        FiApplication.getInstance().commentManager.getPhotoComments(photoId!!)

        // Focusing the input brings up the keyboard, which the soft input mode otherwise keeps
        // hidden.
        if (openSoftKeyboard) {
            commentET.requestFocus()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, manager updates no longer reach this fragment's views once they are gone.
        FiApplication.getInstance().commentManager.unregisterObserver(commentManagerObserver)
    }
}
