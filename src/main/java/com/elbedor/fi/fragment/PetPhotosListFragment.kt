/*
 * Shows one pet's photos through BasePetPhotosListFragment, feeding it the pet name, primary photo
 * URL and photo list from a view model built for petId, and supplying the callbacks the base
 * invokes. The options callback opens a bottom sheet whose actions call the view model and observe
 * the LiveData it returns, toggling loading and reporting failure or success. The comment
 * callbacks record an analytics event and open the comment screen. Once the view model reports it
 * is initialized, the list scrolls to initialPhotoId.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.elbedor.fi.activity.CommentActivityStarter
import com.elbedor.fi.model.PhotoModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BottomSheetOptionsDialog
import com.elbedor.fi.viewmodel.PetPhotosListViewModel
import com.elbedor.fi.viewmodel.PetPhotosListViewModelFactory
import com.elbedor.fi.viewmodel.Result
import com.marcinmoskala.activitystarter.argExtra
import kotlin.math.max

class PetPhotosListFragment: BasePetPhotosListFragment() {

    @Arg
    var petId: String by argExtra()

    @Arg
    val initialPhotoId: String by argExtra()

    /**
     * Lazy, so petId is read only when the view model is first requested, not when the fragment is
     * constructed.
     */
    private val viewModelFactory: PetPhotosListViewModelFactory by lazy { PetPhotosListViewModelFactory(petId) }
    internal val viewModel: PetPhotosListViewModel by viewModels { viewModelFactory }

    interface Listener {
        fun onRequestProfile()
    }

    var listener: Listener? = null

    override val onSetPhotoLiked: ((String, Boolean, Int) -> Unit)? = null
    override val onOptionsClicked: (PhotoModel) -> Unit = { photo ->

        val options = listOf(
            BottomSheetOptionsDialog.Option("Make profile photo") {
                // Each tap adds a new observer, bound to the view lifecycle, on the LiveData
                // returned for this call; the sheet is dismissed at once, without waiting for the
                // result.
                viewModel
                        .setPetPrimaryPhoto(photo.id)
                        .observe(viewLifecycleOwner) { result ->
                            setLoading(result is Result.Loading)

                            if (result is Result.Failure) {
                                Utils.showMessage(activity, "We're unable to update your pet's profile photo at this time. Please try again later.")
                            }
                            else if (result is Result.Success) {
                                Toast.makeText(requireContext(), "Profile photo updated", Toast.LENGTH_LONG).show()
                            }
                        }
                it.dismiss()
            },
            BottomSheetOptionsDialog.Option("Remove photo") {
                viewModel
                        .removePhoto(photo.id)
                        .observe(viewLifecycleOwner) { result ->
                            setLoading(result is Result.Loading)

                            if (result is Result.Failure) {
                                Utils.showMessage(activity, "We're unable to remove this photo at this time. Please try again later.")
                            }
                            else if (result is Result.Success) {
                                Toast.makeText(requireContext(), "Photo removed", Toast.LENGTH_LONG).show()
                            }
                        }
                it.dismiss()
            }
        )

        BottomSheetOptionsDialog(requireContext(), "Edit photo", options).show()
    }

    override val onShowProfile: () -> Unit = {
        listener?.onRequestProfile()
    }

    override val onViewCommentsCTAClicked: (PhotoModel) -> Unit = { photoModel ->
        track(Segment.analytics, "Social > Comments Page", "Photo Feed")
        CommentActivityStarter.start(requireContext(), photoModel.id, false, null)
    }

    /**
     * Same as the view-comments callback, except the third argument to start is true.
     */
    override val onCommentCTAClicked: (PhotoModel) -> Unit = { photoModel ->
        track(Segment.analytics, "Social > Comments Page", "Photo Feed")
        CommentActivityStarter.start(requireContext(), photoModel.id, true, null)
    }

    /**
     * These getters read the view model on each access, so the base always observes the view
     * model's current LiveData.
     */
    override val petName: LiveData<String> get() = viewModel.petName

    override val primaryPhotoUrl: LiveData<String> get() = viewModel.petPrimaryPhotoUrl
    override val photos: LiveData<List<PhotoModel>> get() = viewModel.photos

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading stays shown until the view model reports it is initialized.
        viewModel.isInitialized.observe(viewLifecycleOwner) { isInitialized ->
            setLoading(!isInitialized)

            // indexOfFirst gives -1 for a missing id and the elvis gives 0 for a null list, and
            // max clamps both to 0; with ids [a, b, c], "c" scrolls to 2 and "z" to 0.
            if (isInitialized) {
                // Scroll to the initially requested photo, or to the top if it isn't in the list
                recyclerView.scrollToPosition(max(photos.value?.indexOfFirst { model -> model.id == initialPhotoId } ?: 0, 0))
            }
        }
    }
}
