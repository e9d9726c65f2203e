/*
 * Shows a pet's photos as a three-column grid, or a placeholder when there are none, and uploads
 * newly picked images. The view model is built from petId by one of two factories, chosen by
 * allowEditPhotos. Its photos LiveData drives the screen: onViewCreated copies each emission into
 * petPhotos, swaps grid and placeholder visibility, and tells the adapter to rebind. The adapter
 * reads petPhotos directly and, in edit mode, adds an add-photo tile after the last photo. A
 * picked image arrives as a result with request code 55001 and goes to
 * PetProfileViewModel.addPetPhoto, whose progress drives the loading state and a toast.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.PhotoModel
import com.elbedor.fi.utils.ImageUtils
import com.elbedor.fi.viewmodel.BasePetProfileViewModel
import com.elbedor.fi.viewmodel.PetProfileViewModel
import com.elbedor.fi.viewmodel.PetProfileViewModelFactory
import com.elbedor.fi.viewmodel.PublicPetProfileViewModelFactory
import com.elbedor.fi.viewmodel.Result
import com.github.dhaval2404.imagepicker.ImagePicker
import com.elbedor.fi.R
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class PetPhotosGridFragment : BaseFragment() {

    /**
     * Id of the pet whose photos are shown; passed to the view model factory and to every
     * ImageUtils.selectImage call.
     */
    @Arg
    val petId :String by argExtra()

    /**
     * When true, the placeholder offers upload cards, the grid gains a trailing add-photo tile and
     * the editable view model is used; when false, a read-only placeholder image is shown.
     */
    @Arg
    val allowEditPhotos :Boolean by argExtra()

    var onAddPetPhotoSelected :(() -> Unit)? = null
    /**
     * Called with the tapped photo's id; if it is left null, tapping a photo does nothing.
     */
    var onPetPhotoSelected :((String) -> Unit)? = null

    /**
     * Both are assigned while createView builds the layout, so they can only be used once the view
     * exists; the photos observer relies on this.
     */
    lateinit var photosPlaceholder :ViewGroup
    lateinit var photosGrid :RecyclerView

    /**
     * Lazy so the argument-backed petId and allowEditPhotos are read only when viewModels first
     * asks for a factory, not when the fragment is constructed.
     */
    private val viewModelFactory :ViewModelProvider.NewInstanceFactory by lazy {
        if (allowEditPhotos) {
            PetProfileViewModelFactory(petId)
        } else {
            PublicPetProfileViewModelFactory(petId)
        }
    }

    /**
     * Typed as the shared base so either factory fits; onActivityResult casts it to
     * PetProfileViewModel to reach addPetPhoto.
     */
    private val viewModel :BasePetProfileViewModel by viewModels { viewModelFactory }

    /**
     * Latest list from viewModel.photos; the adapter reads it directly, so the adapter must be
     * notified after each replacement, as the observer does.
     */
    private var petPhotos :List<PhotoModel> = emptyList()

    /**
     * Stacks three children in a FrameLayout: the placeholder, the grid over it, and a thin shadow
     * strip drawn across the top edge of both.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.frameLayout {
        // Starts hidden; the photos observer shows it only when the list is empty.
        relativeLayout {
            visibility = View.GONE
            backgroundColorResource = R.color.light_gray
            if (allowEditPhotos) {
                verticalLayout {
                    backgroundColorResource = R.color.white
                    gravity = Gravity.CENTER
                    textView {
                        gravity = Gravity.CENTER
                        dinNarrowLight(22f)
                        text = "Experience the Fi Community"
                    }.lparams(matchParent, wrapContent) {
                        bottomMargin = dip(8)
                    }
                    textView {
                        gravity = Gravity.CENTER
                        dinNarrowRegular(16f)
                        text = "Share a pic of your pup or connect\nyour Instagram to add photos."
                    }.lparams(matchParent, wrapContent) {
                        bottomMargin = dip(16)
                    }
                    imageView {
                        // Turned a quarter turn so the arrow image points down toward the options
                        // row below it.
                        rotation = 90f
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))
                        setImageResource(R.drawable.ic_arrow_right)
                    }
                }.lparams(matchParent, wrapContent) {
                    // Stretched between the parent's top and the options row, so the message is
                    // centred in the space above the cards.
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ABOVE, R.id.options)
                }
                linearLayout {
                    id = R.id.options
                    setPadding(dip(16), dip(16), dip(16), dip(16))
                    // The two cards share the row equally: each has zero width and weight 1, with
                    // 8dp margins on their inner sides.
                    verticalLayout {
                        clipToPadding = false
                        gravity = Gravity.CENTER
                        background = gradientDrawable(fillColor = context.getColor(R.color.black20), cornerRadius = dip(4))
                        imageButton {
                            // Not clickable, so a tap on the icon falls through to the card's own
                            // click listener below.
                            isClickable = false
                            elevation = dip(4).toFloat()
                            background = ovalDrawable(context.getColor(R.color.fiYellow))
                            setImageResource(R.drawable.ic_camera)
                        }.lparams(dimen(R.dimen.button_height), dimen(R.dimen.button_height)) {
                            topMargin = dip(32)
                            bottomMargin = dip(16)
                        }
                        textView {
                            gravity = Gravity.CENTER
                            dinNarrowBold(14f)
                            text = "Share a pic"
                        }.lparams {
                            bottomMargin = dip(8)
                        }
                        textView {
                            maxLines = 2
                            gravity = Gravity.CENTER
                            ellipsize = TextUtils.TruncateAt.END
                            dinNarrowRegular(12f)
                            text = "Tap on the camera to\nshare pics of your pup"
                        }.lparams {
                            bottomMargin = dip(32)
                        }
                        // The whole card is the tap target; it starts image selection for this pet
                        // with the Phone source.
                        setOnClickListener {
                            ImageUtils.selectImage(this@PetPhotosGridFragment, petId, ImageUtils.ImageSelectionSource.Phone)
                        }
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        rightMargin = dip(8)
                    }
                    verticalLayout {
                        clipToPadding = false
                        gravity = Gravity.CENTER
                        background = gradientDrawable(fillColor = context.getColor(R.color.black20), cornerRadius = dip(4))
                        imageButton {
                            isClickable = false
                            elevation = dip(4).toFloat()
                            background = ovalDrawable(context.getColor(R.color.white))
                            setImageResource(R.drawable.ic_instagram_outline_color)
                        }.lparams(dimen(R.dimen.button_height), dimen(R.dimen.button_height)) {
                            topMargin = dip(32)
                            bottomMargin = dip(16)
                        }
                        textView {
                            gravity = Gravity.CENTER
                            dinNarrowBold(14f)
                            text = "Connect Instagram"
                        }.lparams {
                            bottomMargin = dip(8)
                        }
                        textView {
                            maxLines = 2
                            gravity = Gravity.CENTER
                            ellipsize = TextUtils.TruncateAt.END
                            dinNarrowRegular(12f)
                            text = "Add photos directly from\nyour Instagram account"
                        }.lparams {
                            bottomMargin = dip(32)
                        }
                        // Same flow as the camera card, but with a new Instagram source instance.
                        setOnClickListener {
                            ImageUtils.selectImage(this@PetPhotosGridFragment, petId,
                                    ImageUtils.ImageSelectionSource.Instagram())
                        }
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        leftMargin = dip(8)
                    }
                }.lparams(matchParent, wrapContent) {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            } else {
                // Read-only profiles get only a decorative image pinned to the bottom, with no
                // actions.
                imageView {
                    setPadding(dip(32), dip(32), dip(32), dip(32))
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.img_sleepy_dog)
                }.lparams(matchParent, wrapContent) {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            }
        }.also { photosPlaceholder = it }.lparams(matchParent, matchParent)
        // Starts hidden and is shown by the observer once the list has at least one photo.
        ankoView({ RecyclerView(it) }, theme = 0) {
            visibility = View.GONE
            // Each square cell is a third of the screen width in pixels: a 360dp-wide screen at
            // density 3 gives 1080 / 3 = 360px per side.
            val itemSize = context.dip(resources.configuration.screenWidthDp) / 3
            layoutManager = GridLayoutManager(context, 3)
            adapter = object :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                private var typeAddPhoto = 0
                private val typePhoto = 1

                // The slot just past the last photo is the add tile: with 4 photos, position 4
                // gets typeAddPhoto and positions 0 to 3 get typePhoto. That slot exists only in
                // edit mode, because getItemCount adds it only then.
                override fun getItemViewType(position: Int): Int = if (position == petPhotos.size) typeAddPhoto else typePhoto

                override fun onCreateViewHolder(parent :ViewGroup, viewType :Int) :GridViewHolder {
                    // The add tile is a vertical icon-and-label layout, while photo cells are bare
                    // ImageViews, so onBindViewHolder can cast itemView back to ImageView.
                    val view = if (viewType == typeAddPhoto) {
                        _LinearLayout(context).apply {
                            orientation = LinearLayout.VERTICAL
                            backgroundColorResource = R.color.light_gray
                            gravity = Gravity.CENTER
                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                                setImageResource(R.drawable.ic_add_photo)
                            }.lparams(dip(32), dip(32))
                            textView {
                                gravity = Gravity.CENTER
                                dinNarrowRegular(14f, R.color.black50)
                                text = "Add photo"
                            }.lparams {
                                topMargin = dip(8)
                            }
                            // Starts image selection without passing an explicit source.
                            setOnClickListener {
                                ImageUtils.selectImage(this@PetPhotosGridFragment, petId)
                            }
                        }
                    } else {
                        ImageView(context).apply {
                            backgroundColorResource = R.color.light_gray
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }

                    return GridViewHolder(view)
                }

                // Photos plus one add tile in edit mode: 4 photos give 5 items when editing and 4
                // otherwise.
                override fun getItemCount(): Int = petPhotos.size + (if (allowEditPhotos) 1 else 0)

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Set on every bind so each cell is itemSize square, with a 1dp gap below it.
                    // There is also a 1dp gap on the left, except in the first column, where
                    // position % 3 is 0 (positions 0, 3, 6 and so on).
                    holder.itemView.layoutParams = ViewGroup.MarginLayoutParams(itemSize, itemSize).apply {
                        bottomMargin = dip(1)
                        leftMargin = if (position % 3 > 0)
                            dip(1)
                        else 0
                    }

                    // Only photo cells need binding; the add tile is fully built in
                    // onCreateViewHolder.
                    if (getItemViewType(position) == typePhoto) {
                        (holder.itemView as ImageView).apply {
                            setPadding(0, 0, 0, 0)
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            // The id is read from petPhotos at this position at the moment of the
                            // tap.
                            setOnClickListener {
                                onPetPhotoSelected?.invoke(this@PetPhotosGridFragment.petPhotos[position].id)
                            }
                        }

                        // Glide loads the photo URL into this cell and replaces any earlier
                        // request made for the same view.
                        GlideApp.with(context)
                                .load(petPhotos[position].photoUrl)
                                .into(holder.itemView as ImageView)
                    }
                }
            }
        }.also { photosGrid = it }.lparams(matchParent, matchParent)
        // An 8dp strip at the top of the frame; with BOTTOM_TOP the first colour sits at the
        // bottom, so it fades from black10 at the top edge to clear below.
        view {
            background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(context.getColor(R.color.clear), context.getColor(R.color.black10)))
        }.lparams(matchParent, dip(8))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed even if the
        // fragment itself lives on.
        viewModel.photos.observe(viewLifecycleOwner, {
            petPhotos = it
            // An empty list shows the placeholder instead of the grid; in edit mode this also
            // hides the add tile, and the placeholder's cards offer upload instead.
            if (it.isNotEmpty()) {
                photosGrid.visibility = View.VISIBLE
                photosPlaceholder.visibility = View.GONE
            } else {
                photosGrid.visibility = View.GONE
                photosPlaceholder.visibility = View.VISIBLE
            }
            // Full rebind, because the whole list was replaced and the item count may have
            // changed.
            photosGrid.adapter?.notifyDataSetChanged()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 55001 are handled; any other result ends after the super
        // call.
        if (requestCode == 55001) {
            when (resultCode) {
                // The upload runs only when the view model is a PetProfileViewModel; otherwise the
                // picked image is ignored.
                Activity.RESULT_OK -> {
                    (viewModel as? PetProfileViewModel)?.let { viewModel ->
                        val file = ImagePicker.getFile(data)!!
                        // addPetPhoto may return null, and then nothing is observed; otherwise
                        // each emitted Result updates the loading state and, once the upload ends,
                        // shows a toast.
                        viewModel.addPetPhoto(file)?.observe(viewLifecycleOwner) {
                            // Loading stays on only while the result is Result.Loading, so it
                            // clears on success, failure or any other state.
                            setLoading(it is Result.Loading)

                            when (it) {
                                is Result.Success -> Toast.makeText(requireContext(), "Upload complete", Toast.LENGTH_LONG).show()
                                is Result.Failure -> Toast.makeText(requireContext(), "Unable to upload image", Toast.LENGTH_LONG).show()
                                else -> {}
                            }
                        }
                    }
                }
                // Picker errors are logged with the picker's error message wrapped in a Throwable;
                // any other result code is logged as a cancellation.
                ImagePicker.RESULT_ERROR -> FiLogger.e(PetProfileFragment.TAG, "ImagePicker error", Throwable(ImagePicker.getError(data)))
                else -> FiLogger.e(PetProfileFragment.TAG, "ImagePicker task cancelled", Throwable(ImagePicker.getError(data)))
            }
        }
    }
}
