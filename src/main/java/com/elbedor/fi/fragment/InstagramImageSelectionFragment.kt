/*
 * Shows the user's Instagram media in a three-column grid, loading it one page at a time with a
 * GraphQL query that follows a cursor. The user can pick up to selectionLimit images, and Done
 * turns each picked URL into a photo attached to the pet. The adapter reads the shared images and
 * selectedImageIndices lists, and its click handler edits the selection and shows or hides the
 * toolbar's Done button. Paging starts in onViewCreated and continues from the scroll listener
 * while a next cursor exists.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.AddPetPhotoMutation
import com.elbedor.fi.graphql.CreateImageFromUrlMutation
import com.elbedor.fi.graphql.InstagramUserMediaFeedQuery
import com.elbedor.fi.graphql.fragment.InstagramMediaItemDetails
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SelectableImageView
import com.apollographql.apollo.api.Input
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalLayout

class InstagramImageSelectionFragment : BaseFragment() {
	internal lateinit var toolbar: GenericToolbar
	internal val recyclerViewPaddingDp = 12

	private val imagesAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		override fun onCreateViewHolder(
			parent: ViewGroup,
			viewType: Int
		): RecyclerView.ViewHolder {
			val view = SelectableImageView(parent.context)
			// Each square cell takes a third of the screen width minus the grid's padding on both
			// sides. For example, a 360dp screen gives (360 - 24) / 3 = 112dp per cell.
			val columnWidth = (view.resources.configuration.screenWidthDp - recyclerViewPaddingDp * 2) / 3
			view.layoutParams = RelativeLayout.LayoutParams(view.context.dip(columnWidth), view.context.dip(columnWidth))
			return object : RecyclerView.ViewHolder(view) {}
		}

		override fun getItemCount(): Int {
			return images.size
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			(holder.itemView as SelectableImageView).apply {
				imageUrl = images[position].mediaUrl

				// The item's place in the selection list is its pick order, so the third image
				// tapped shows "3".
				val highlightPosition = selectedImageIndices.indexOf(position)
				isHighlighted = highlightPosition >= 0
				annotation = if (highlightPosition >= 0) "${highlightPosition + 1}" else null

				setOnClickListener {
					if (!selectedImageIndices.contains(position)) {
						// Taps on unselected images are ignored once the limit is reached, and the
						// toolbar is left as it is.
						if (selectedImageIndices.size >= selectionLimit) return@setOnClickListener
						selectedImageIndices.add(position)
						notifyItemChanged(position)
					} else {
						selectedImageIndices.remove(position)
						notifyItemChanged(position)
						// Removing an entry shifts the order numbers of later picks, so every
						// remaining selected cell is rebound to refresh its label.
						selectedImageIndices.forEach { notifyItemChanged(it) }
					}

					toolbar.rightTextView.visibility = if (selectedImageIndices.isNotEmpty()) View.VISIBLE else View.GONE
				}
			}
		}
	}

	internal val images = ArrayList<InstagramMediaItemDetails>()
	internal val selectedImageIndices = ArrayList<Int>()
	@Arg val petId: String by argExtra()
	@Arg val token: String by argExtra()
	@Arg val selectionLimit: Int by argExtra()
	private var fetchMoreImages: Job? = null
	private var mediaFeedCursor: String? = null

	override fun createView(ankoContext: AnkoContext<Context>): LinearLayout {
		return with(ankoContext) {
			verticalLayout() {
				toolbar = ankoView({ GenericToolbar(it, "Add Photos from IG") }, theme = 0) {
					rightTextView.apply {
						text = "Done"
						// The indices are mapped in the order they were tapped, so uploads follow
						// the pick order.
						setOnClickListener { uploadInstagramImages(selectedImageIndices.map { images[it].mediaUrl }) }
					}
				}

				ankoView({ RecyclerView(it) }, theme = 0) {
					horizontalPadding = dip(recyclerViewPaddingDp)
					layoutManager = GridLayoutManager(context, 3)
					adapter = imagesAdapter
					addOnScrollListener(object : RecyclerView.OnScrollListener() {
						override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
							// A null cursor means no next page is known, which is also the case
							// before the first page arrives.
							if (mediaFeedCursor == null) return
							// load the next page once more than half of the loaded images have been scrolled past
							with(layoutManager as GridLayoutManager) {
								// With 20 images loaded, the next page is requested once the last
								// visible position passes 10.
								if (findLastVisibleItemPosition() > images.size / 2) {
									fetchMoreImages()
								}
							}
						}
					})
				}
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		fetchMoreImages()
	}

	private fun fetchMoreImages() {
		// Skipping while a request is still active stops the same cursor from being fetched twice,
		// which would append a duplicate page.
		if (fetchMoreImages?.isActive == true) return

		fetchMoreImages = launch {
			try {
				val data = getMediaFeed().data
				// With no feed in the response, the list and the cursor stay unchanged.
				val mediaFeed = data?.instagramUser?.mediaFeed ?: return@launch
				images += mediaFeed.items.map { it.fragments.instagramMediaItemDetails }
				mediaFeedCursor = mediaFeed.nextCursor
				imagesAdapter.notifyDataSetChanged()
			} catch (exception: Exception) {
				FiLogger.e(TAG, "Unable to load instagram media feed", exception)
				Utils.showMessage(activity, "We're unable to load your photos at this time. Please try again later.")
			}
		}
	}

	/**
	 * The cursor is read when the query is built, so a null cursor on the first call asks for the
	 * first page.
	 */
	private suspend fun getMediaFeed() = withContext(Dispatchers.Default) {
		Apollo.client.query(InstagramUserMediaFeedQuery(
				token,
				Input.optional(mediaFeedCursor)
		)).await().throwIfHasErrors()
	}

	private fun uploadInstagramImages(urls: List<String>) {
		setLoading(true)

		launch {
			try {
				// Every image is created before any is attached, one request at a time. A missing
				// result throws from the !!, and the catch below reports it, so the activity is
				// not finished.
				val photoIds = urls.map { createImageFromUrl(it).data!!.createImageFromUrl!!.photoId }
				photoIds.map { addPetPhoto(it) }
				activity?.finish()
			} catch (exception: Exception) {
				FiLogger.e(TAG, "Unable to upload image from instagram", exception)
				Utils.showMessage(activity, "We're unable to save your selection at this time. Please try again later.")
			} finally {
				// The loading state is cleared on both success and failure.
				setLoading(false)
			}
		}
	}

	internal suspend fun createImageFromUrl(url: String) = withContext(Dispatchers.Default) {
		Apollo.client.mutate(CreateImageFromUrlMutation(url)).await().throwIfHasErrors()
	}

	internal suspend fun addPetPhoto(photoId: String) = withContext(Dispatchers.Default) {
		Apollo.client.mutate(AddPetPhotoMutation(
				petId = petId,
				photoId = photoId,
				isPublished = Input.fromNullable(true)
		)).await().throwIfHasErrors()
	}

	companion object {
		/**
		 * Used as the log tag for the errors logged above.
		 */
		val TAG = InstagramImageSelectionFragment::class.java.simpleName
	}
}
