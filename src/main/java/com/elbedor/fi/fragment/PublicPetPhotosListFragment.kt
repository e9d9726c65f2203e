/*
 * Shows a pet's public photo feed by giving BasePetPhotosListFragment data and callbacks backed by
 * a view model built for petId. Likes go to the view model. Comment actions log a tracking event
 * and open the comment screen. The profile action deeplinks to the pet, and the options action is
 * null. Once the view model reports it is initialized, loading ends and the list jumps to
 * initialPhotoId.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.elbedor.fi.activity.CommentActivityStarter
import com.elbedor.fi.model.PhotoModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.viewmodel.PublicPetPhotosListViewModel
import com.elbedor.fi.viewmodel.PublicPetPhotosListViewModelFactory
import com.marcinmoskala.activitystarter.argExtra

class PublicPetPhotosListFragment : BasePetPhotosListFragment() {

    @Arg
    val petId: String by argExtra()

    @Arg
    val initialPhotoId: String by argExtra()

    /**
     * This is lazy so petId is read from the arguments only when the view model is first built,
     * not when the fragment is constructed.
     */
    private val viewModelFactory by lazy {
        PublicPetPhotosListViewModelFactory(petId)
    }

    private val viewModel: PublicPetPhotosListViewModel by viewModels { viewModelFactory }

    override val onSetPhotoLiked: (String, Boolean, Int) -> Unit = { photoId, shouldLike, position ->
        viewModel.setPhotoLiked(photoId, shouldLike, position)
    }

    // Not used in the public mode
    override val onOptionsClicked: ((photo: PhotoModel) -> Unit)? = null

    override val onShowProfile: () -> Unit = {
        Utils.deeplinkToPet(requireContext(), petId)
    }

    override val onViewCommentsCTAClicked: (photo: PhotoModel) -> Unit = { photo ->
        track(Segment.analytics, "Social > Comments Page", "Photo Feed")
        CommentActivityStarter.start(requireContext(), photo.id, false, null)
    }

    override val onCommentCTAClicked: (photo: PhotoModel) -> Unit = { photo ->
        track(Segment.analytics, "Social > Comments Page", "Photo Feed")
        CommentActivityStarter.start(requireContext(), photo.id, true, null)
    }

    override val petName: LiveData<String>
        get() = viewModel.petName

    override val primaryPhotoUrl: LiveData<String>
        get() = viewModel.petPrimaryPhotoUrl

    override val photos: LiveData<List<PhotoModel>>
        get() = viewModel.photos

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.isInitialized.observe(viewLifecycleOwner) {
            setLoading(!it)

            if (it) {
                // With photos a, b, c and initialPhotoId b, the index is 1. An id that is not
                // found gives -1 from indexOfFirst, and a null list gives 0; both end at the first
                // item.
                val initialPhotoIndex = (photos.value?.indexOfFirst { photo ->
                    photo.id == initialPhotoId
                } ?: 0).coerceAtLeast(0)

                recyclerView.scrollToPosition(initialPhotoIndex)
            }
        }
    }
}
