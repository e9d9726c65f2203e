/*
 * Shows a pet's photos as a scrolling feed under a toolbar titled with the pet's name, with
 * subclasses supplying the data as LiveData and the actions as callbacks. createView builds the
 * toolbar and a RecyclerView whose adapter reads photos.value directly at bind time. onViewCreated
 * then observes photos and primaryPhotoUrl and redraws every row when either changes. Each row is
 * a SocialPhotoView filled from one PhotoModel, with listeners that close over that model, while
 * the fragment keeps caption expansion in a set of photo ids.
 */
package com.elbedor.fi.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.model.PhotoModel
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SocialPhotoView
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.ocpsoft.prettytime.PrettyTime

abstract class BasePetPhotosListFragment : BaseFragment() {

    abstract val petName: LiveData<String>
    abstract val photos: LiveData<List<PhotoModel>>
    abstract val primaryPhotoUrl: LiveData<String>
    abstract val onShowProfile: () -> Unit
    /**
     * A null value hides each row's menu and leaves its menu listener null.
     */
    abstract val onOptionsClicked: ((PhotoModel) -> Unit)?
    abstract val onSetPhotoLiked: ((id: String, liked: Boolean, likeCount: Int) -> Unit)?

    abstract val onViewCommentsCTAClicked: ((PhotoModel) -> Unit)?
    abstract val onCommentCTAClicked: ((PhotoModel) -> Unit)?

    private val dateYearFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

    /**
     * Set in createView; reading it before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var recyclerView: RecyclerView

    /**
     * Expanded captions are tracked by photo id, so they follow the photo when the list changes.
     */
    private val expandedPhotoIds = mutableSetOf<String>()

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            ankoView({ GenericToolbar(it, "") }, 0) {
                // Observing with viewLifecycleOwner stops title updates once the view is
                // destroyed.
                petName.observe(viewLifecycleOwner) { titleTextView.text = it }
                titleTextView.setAllCaps(false)
            }
            recyclerView = ankoView({ RecyclerView(it) }, 0) {
                layoutManager = LinearLayoutManager(context)
                // With no animator, the full-list notifyDataSetChanged calls rebind rows without
                // change animations.
                itemAnimator = null
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        val holder =
                            object : RecyclerView.ViewHolder(SocialPhotoView(context)) {}
                        return holder
                    }

                    override fun getItemCount(): Int {
                        // Zero until photos holds a value; count and binding both read
                        // photos.value, so they see the same list.
                        return photos.value?.size ?: 0
                    }

                    override fun onBindViewHolder(
                        holder: RecyclerView.ViewHolder,
                        position: Int
                    ) {
                        // A position past the end of the current list returns early and leaves the
                        // row as it was last bound.
                        val model = photos.value?.getOrNull(position) ?: return
                        (holder.itemView as SocialPhotoView).apply {
                            title = model.author
                            photoUrl = model.photoUrl
                            avatarUrl = primaryPhotoUrl.value
                            suptitle = (
                                if (model.date.isThisYear) {
                                    PrettyTime().format(model.date)
                                } else {
                                    dateYearFormatter.format(model.date)
                                }
                            )
                            likeCount = model.likeCount
                            isLiked = model.liked
                            commentCount = model.commentCount
                            author = model.author
                            caption = model.caption
                            // Set on every bind so a recycled view doesn't keep another photo's
                            // expanded caption.
                            isCaptionExpanded = expandedPhotoIds.contains(model.id)
                            onReadMoreClickListener = {
                                expandedPhotoIds.add(model.id)
                                it.isCaptionExpanded = true
                            }
                            onAvatarClickListener = {
                                onShowProfile()
                            }
                            onLikeStatusChangeListener = {
                                onSetPhotoLiked?.invoke(model.id, it, model.likeCount)
                            }
                            onMenuClickListener = onOptionsClicked?.let { method -> { _: SocialPhotoView -> method(model) } }
                            onCommentIconClickListener = {
                                onViewCommentsCTAClicked?.invoke(model)
                            }
                            onCommentCtaClickListener = {
                                onCommentCTAClicked?.invoke(model)
                            }
                            isMenuVisible = onOptionsClicked != null
                        }
                    }

                }
            }.lparams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers redraw every row, because the adapter has no diffing and every row's
        // avatar comes from primaryPhotoUrl.
        photos.observe(viewLifecycleOwner) { recyclerView.adapter?.notifyDataSetChanged() }
        primaryPhotoUrl.observe(viewLifecycleOwner) { recyclerView.adapter?.notifyDataSetChanged() }
    }
}
