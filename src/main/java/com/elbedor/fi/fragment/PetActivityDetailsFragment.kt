/*
 * Shows one pet activity as a full-screen map with overlays: a header with the pet's photo,
 * location, description and step, mile and clap counts, plus a close button, an "approximate
 * tracking" notice and a share button along the bottom. Every overlay view observes its own
 * LiveData stream from PetActivityDetailsViewModel, bound to viewLifecycleOwner, so values flow
 * one way from the view model into the views. The initialLoad stream has two observers. The one in
 * createView mounts and configures the map child fragment on success. The one in onViewCreated
 * drives the loading state and the failure dialog.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView.ScaleType
import androidx.fragment.app.viewModels
import com.elbedor.fi.R
import com.elbedor.fi.extensions.formatToDecimal
import com.elbedor.fi.extensions.getColor
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.extensions.pluralSuffix
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.paktCondensedBlack
import com.elbedor.fi.extensions.paktCondensedRegular
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.IconValueUnitView
import com.elbedor.fi.view.MapStyleMode
import com.elbedor.fi.viewmodel.PetActivityDetailsViewModel
import com.elbedor.fi.viewmodel.PetActivityDetailsViewModelFactory
import com.elbedor.fi.viewmodel.Result
import com.bumptech.glide.request.RequestOptions
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColorResource

/**
 * Needs both petId and activityId in its arguments, because the view model factory reads them.
 */
class PetActivityDetailsFragment : BaseFragment() {

    companion object {
        val TAG = "PetActivityDetailsFragment"
    }

    @get:Arg
    val petId: String by argExtra()

    @get:Arg
    val activityId: String by argExtra()

    /**
     * Created lazily on first access and scoped to this fragment. The first observe call in
     * createView builds it, and the factory passes the two ids through.
     */
    private val vm: PetActivityDetailsViewModel by viewModels {
        PetActivityDetailsViewModelFactory(petId, activityId)
    }

    /**
     * Builds the whole view tree in code as stacked layers inside one frame: map container, header
     * overlay, bottom fade, close button, warning row and share button. Each view is wired to its
     * view-model stream as it is created.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {

        frameLayout {
            frameLayout {
                id = R.id.mapContainer
            }.lparams(matchParent, matchParent)

            verticalLayout {
                // GradientDrawable spreads the five colors evenly. That puts black80 at 0% and 25%
                // of the header height, black50 at 50% and 75%, and clear at the bottom edge, so
                // text stays readable while the map shows through lower down.
                background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    arrayOf(R.color.black80, R.color.black80, R.color.black50, R.color.black50, R.color.clear)
                        .map { getColor(it) }
                        .toIntArray()
                )
                padding = dip(16)

                val iconSize = dip(64)

                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        // The url is null when the pet has no primary photo. Both placeholder and
                        // error use the same dog drawable, so a missing or failed photo looks the
                        // same as one still loading. The circle crop fits the 64dp square.
                        vm.pet.observe(viewLifecycleOwner) { pet ->

                            val photoUrl = pet.primaryPhoto?.photoUrl
                            GlideApp.with(context)
                                .load(photoUrl)
                                .apply(
                                    RequestOptions.circleCropTransform()
                                        .error(R.drawable.ic_dog_placeholder)
                                        .placeholder(R.drawable.ic_dog_placeholder)
                                )
                                .into(this)
                        }
                    }.lparams(iconSize, iconSize)

                    verticalLayout {
                        ankoView({ IconValueUnitView(it) }, theme = 0) {
                            // A null location name leaves the view untouched. The yellow pin tint,
                            // white text and icon are applied only once a non-null name arrives.
                            vm.locationName.observe(viewLifecycleOwner) { locationName ->
                                if (locationName != null) {
                                    iconView.imageTintList =
                                        ColorStateList.valueOf(context.getColor(R.color.fiYellow))
                                    valueView.textColorResource = R.color.white
                                    setIcon(R.drawable.ic_pin)
                                    setValue(locationName)
                                }
                            }
                        }

                        textView {
                            // Shows the view model's prebuilt spanned text as is, so any styling
                            // spans it carries stay intact.
                            vm.spannedDescription.observe(viewLifecycleOwner) { spannedDescription ->
                                text = spannedDescription
                            }
                            dinNarrowRegular(18f, R.color.white80)
                        }
                    }.lparams {
                        leftMargin = dip(12)
                    }
                }.lparams(matchParent, wrapContent)

                // A 2dp rule with 12dp above and below separates the pet row from the stats row.
                view {
                    backgroundColorResource = R.color.white80
                }.lparams(matchParent, dip(2)) {
                    verticalMargin = dip(12)
                }

                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    imageView {
                        padding = dip(8)
                        // The yellow oval is the background and the black tint below applies only
                        // to the image, giving a black icon on a yellow 34dp disc.
                        background = ovalDrawable(context.getColor(R.color.fiYellow))

                        // The activity icon comes from the view model as a drawable resource id.
                        vm.activityImageResource.observe(viewLifecycleOwner) { resource ->
                            setImageResource(resource)
                        }

                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
                    }.lparams(dip(34), dip(34))

                    textView {
                        vm.steps.observe(viewLifecycleOwner) { steps ->
                            text = steps.stepsFormatted()
                        }
                        paktCondensedBlack(48f, R.color.fiYellow)
                    }.lparams {
                        leftMargin = dip(12)
                    }

                    textView {
                        text = "STEPS"
                        paktCondensedRegular(28f, R.color.white)
                    }.lparams {
                        // The negative bottom margin lowers the 28-size label from where centering
                        // would put it, so it sits nearer the bottom of the 48-size number beside
                        // it.
                        bottomMargin = -dip(7)
                        leftMargin = dip(3)
                    }

                    textView {
                        vm.distanceMiles.observe(viewLifecycleOwner) { distanceMiles ->
                            text = distanceMiles.formatToDecimal()
                            // Zero or negative distance hides the number. The MILES label below
                            // has its own observer with the same test, so both toggle together.
                            // For example, 0.0 hides both and 1.25 shows both.
                            visibility = if (distanceMiles > 0) View.VISIBLE else View.GONE
                        }
                        // Starts hidden so nothing flashes before the first distance value
                        // arrives.
                        visibility = View.GONE
                        paktCondensedBlack(48f, R.color.fiYellow)
                    }.lparams {
                        leftMargin = dip(12)
                    }

                    textView {
                        text = "MILES"
                        vm.distanceMiles.observe(viewLifecycleOwner) { distanceMiles ->
                            visibility = if (distanceMiles > 0) View.VISIBLE else View.GONE
                        }
                        paktCondensedRegular(28f, R.color.white)
                    }.lparams {
                        bottomMargin = -dip(7)
                        leftMargin = dip(3)
                    }

                    textView {
                        vm.clapCount.observe(viewLifecycleOwner) { clapCount ->
                            text = clapCount.toString()
                            // The feature flag is read again on every emission. Both the number
                            // and the label stay hidden unless claps are enabled and the count is
                            // above zero.
                            visibility = if (FeatureFlagManager.instance.walkClapsEnabled && clapCount > 0) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                        visibility = View.GONE
                        paktCondensedBlack(48f, R.color.fiYellow)
                    }.lparams {
                        leftMargin = dip(12)
                    }

                    textView {
                        vm.clapCount.observe(viewLifecycleOwner) { clapCount ->
                            text = clapCount.let { "CLAP${it.pluralSuffix()}" }
                            visibility = if (FeatureFlagManager.instance.walkClapsEnabled && clapCount > 0) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                        visibility = View.GONE
                        isAllCaps = true
                        paktCondensedRegular(28f, R.color.white)
                    }.lparams {
                        bottomMargin = -dip(7)
                        leftMargin = dip(3)
                    }
                }
            }.lparams(matchParent, wrapContent)

            view {
                // A 240dp fade anchored to the bottom, with black80 at the bottom edge, black50 at
                // 120dp and clear at the top. It sits behind the close button, warning row and
                // share button.
                background = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    arrayOf(R.color.black80, R.color.black50, R.color.clear)
                        .map { getColor(it) }
                        .toIntArray()
                )
            }.lparams(matchParent, dip(240)) {
                gravity = Gravity.BOTTOM
            }

            imageButton {
                elevation = dip(6).toFloat()

                background = GradientDrawable().apply {
                    setColor(context.getColor(R.color.white))
                    // A 22dp radius on a 44dp square makes the white button a full circle.
                    cornerRadius = dip(22).toFloat()
                }

                setOnClickListener {
                    // Goes back through the hosting activity's back handling rather than removing
                    // this fragment directly.
                    activity?.onBackPressed()
                }

                setImageResource(R.drawable.ic_x)
            }.lparams(
                dip(44),
                dip(44),
            ) {
                gravity = Gravity.BOTTOM
                verticalMargin = dip(32)
                horizontalMargin = dip(16)
            }

            linearLayout {
                // Stays hidden until the view model reports true, so the notice never shows before
                // data arrives.
                visibility = View.GONE
                vm.shouldShowApproximateWarning.observe(viewLifecycleOwner) { shouldShow ->
                    visibility = if (shouldShow) View.VISIBLE else View.GONE
                }
                padding = dip(22)

                imageView {
                    scaleType = ScaleType.FIT_CENTER
                    setImageResource(R.drawable.ic_warning)
                }.lparams(dip(22), dip(22)) {
                    rightMargin = dip(8)
                }

                textView {
                    val builder = SpannableStringBuilder()
                    builder.append("This walk tracking is approximate. ")
                    val underlinedSpan = UnderlineSpan()
                    // The span covers only "Learn more". The first sentence with its trailing
                    // space is 35 characters, so startIndex is 35 and endIndex is 45.
                    val startIndex = builder.length
                    builder.append("Learn more")
                    val endIndex = builder.length
                    builder.setSpan(underlinedSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    // Wraps the builder in an immutable SpannedString before assigning it as the
                    // text.
                    text = SpannedString(builder)

                    dinNarrowRegular(16f, R.color.white)
                }

                // The whole row is the click target, not just the underlined words, and it opens
                // an explanatory dialog.
                setOnClickListener {
                    Utils.showMessage(
                        activity,
                        "Your Fi Collar used approximate satellite positioning to track this walk. To see a clear path of your walk, please bring your phone.",
                        "Got it!"
                    )
                }
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.BOTTOM
                // The 80dp margin lifts the row clear of the bottom buttons, which are 44dp tall
                // with a 32dp bottom margin, so they reach 76dp from the bottom edge.
                bottomMargin = dip(80)
            }

            linearLayout {
                vm.shouldShowShareCta.observe(viewLifecycleOwner) { shouldShow ->
                    visibility = if (shouldShow) View.VISIBLE else View.GONE
                }

                elevation = dip(6).toFloat()

                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = dip(12)

                // No click listener exists until walkModel emits. Each later emission replaces it
                // with one that captures the newest model.
                vm.walkModel.observe(viewLifecycleOwner) { walkModel ->
                    setOnClickListener {
                        // Shows the share sheet as a child of this fragment with no tag.
                        ShareWalkFragmentStarter.newInstance(walkModel)
                            .show(childFragmentManager, null)
                    }
                }

                background = rippleDrawable(
                    fillColor = context.getColor(R.color.white),
                    cornerRadius = dip(22)
                )

                textView {
                    dinNarrowDemi(16f)
                    text = "SHARE"
                }

                imageView {
                    scaleType = ScaleType.FIT_CENTER
                    setImageResource(R.drawable.ic_share)
                }.lparams(dip(18), dip(18)) {
                    leftMargin = dip(8)
                }
            }.lparams(wrapContent, dip(44)) {
                gravity = Gravity.BOTTOM or Gravity.END
                verticalMargin = dip(32)
                horizontalMargin = dip(16)
            }

            // Only Success does anything here. Loading and failure are handled by the observer in
            // onViewCreated.
            vm.initialLoad.observe(viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Loading -> { /* Nop */ }
                    is Result.Failure -> { /* Nop */ }
                    is Result.Success -> {

                        // A fresh map fragment replaces the container's content on every Success
                        // emission. commitNow attaches it synchronously, so the setters and
                        // getMapAsync below act on an added fragment.
                        val petLocationMapFragment = PetLocationMapFragmentStarter.newInstance(null, false)
                        childFragmentManager.beginTransaction()
                            .replace(R.id.mapContainer, petLocationMapFragment)
                            .commitNow()

                        // Relies on pet already holding a value when Success arrives; a null here
                        // throws.
                        petLocationMapFragment.setUpdatedPet(vm.pet.value!!)
                        petLocationMapFragment.mapStyleMode = MapStyleMode.SATELLITE
                        petLocationMapFragment.pairedUser = vm.pairedUser.value
                        // A safe zone is passed on only when one exists, wrapped as a one-item
                        // list.
                        vm.safeZone.value?.let { safeZone ->
                            petLocationMapFragment.setSafeZones(listOf(safeZone))
                        }
                        // Missing values fall back to an empty trail and to not map-matched.
                        petLocationMapFragment.locationTrail = vm.locationTrail.value ?: listOf()
                        petLocationMapFragment.isMapMatched = vm.mapMatched.value ?: false
                        petLocationMapFragment.getMapAsync { googleMap ->
                            googleMap.uiSettings.isMapToolbarEnabled = false
                            googleMap.uiSettings.isCompassEnabled = false
                            googleMap.uiSettings.isIndoorLevelPickerEnabled = false
                            // Lets the map be dragged while the user is also pinching or rotating.
                            googleMap.uiSettings.isScrollGesturesEnabledDuringRotateOrZoom = true

                            // The 64dp padding on every side keeps map content and camera framing
                            // inset from the screen edges.
                            val offset = dip(64)
                            googleMap.setPadding(offset, offset, offset, offset)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A second observer on initialLoad. Loading turns the loading state on and Success turns
        // it off. Failure shows a message whose OK action finishes the hosting activity.
        vm.initialLoad.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result.Loading -> {
                    setLoading(true)
                }
                is Result.Failure -> {
                    Utils.showMessage(
                        activity,
                        "We're unable to get activity data. Please try again later.",
                        onOk = {
                            this.activity?.finish()
                        }
                    )
                }
                is Result.Success -> {
                    setLoading(false)
                }
            }
        }
    }
}
