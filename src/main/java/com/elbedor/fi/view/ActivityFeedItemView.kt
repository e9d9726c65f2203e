/*
 * Renders one feed card for a pet activity (walk, rest or play): a lite-mode Google map under a
 * radial white fade, with location, steps and claps stats on top and a styled title sentence.
 * createContentView builds the view tree once and stores the parts in lateinit fields, so it must
 * run before bindFeedItem, which fills those parts for each item. Binding sets the title and stats
 * right away, then posts the map work. That work hides the map, cancels the previous item's map
 * job, waits for the GoogleMap, clears it, draws the route or marker, fits the camera and fades
 * the map in.
 */
package com.elbedor.fi.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.Gravity
import android.view.View

import androidx.core.text.bold
import androidx.core.text.color

import com.elbedor.fi.R
import com.elbedor.fi.extensions.formattedDurationUntil
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.extensions.hideGoogleWatermark
import com.elbedor.fi.extensions.addPairedPetMarker
import com.elbedor.fi.extensions.addPetMarker
import com.elbedor.fi.extensions.addPlaceCircle
import com.elbedor.fi.extensions.addWalkPolyline
import com.elbedor.fi.extensions.formattedString
import com.elbedor.fi.extensions.toLatLng
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.extensions.tint
import com.elbedor.fi.graphql.fragment.ActivityDetails
import com.elbedor.fi.graphql.fragment.BasePetProfile
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.PositionModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.SphericalUtil

import java.text.DecimalFormat

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko._FrameLayout

class ActivityFeedItemView(context: Context) : FeedItemView<FiFeedItemDetails.AsFiFeedActivityItem>(context) {
    /**
     * "0.##" keeps at most two decimals and drops trailing zeros: 1.5 shows as "1.5" and 2.0 as
     * "2".
     */
    private val distanceFormatter = DecimalFormat("0.##")
    private lateinit var mapView: MapView
    private lateinit var locationView: IconValueUnitView
    private lateinit var stepsView: IconValueUnitView
    private lateinit var clapsView: IconValueUnitView
    /**
     * Kept so hideMap can stop a fade still running from an earlier bind before this reused view
     * shows a new item.
     */
    private var mapAlphaAnimator: ValueAnimator? = null
    private lateinit var contentView: View
    var onMapClicked: ((FiFeedItemDetails.AsFiFeedActivityItem) -> Unit)? = null
    /**
     * Job of the latest bind's map work, cancelled at the next bind so an older item's drawing
     * can't land on this reused view.
     */
    private var displayActivityJob: Job? = null

    override fun createContentView(frame: _FrameLayout): View {
        // 256dp is both the card height and the base size of the fade gradient below.
        val mapSize = frame.context.dip(256)

        contentView = with(frame) {
            frameLayout {
                elevation = context.dip(4).toFloat()
                val cornerRadius = context.dip(4)
                background = gradientDrawable(context.getColor(R.color.white), cornerRadius = cornerRadius)
                foreground = rippleDrawable(rippleColor = context.getColor(R.color.black20), cornerRadius = cornerRadius)
                // Clipping to the outline keeps the map and the gradient inside the rounded
                // corners of the background.
                clipToOutline = true

                val mapOptions = GoogleMapOptions().liteMode(true)
                mapView = ankoView({ MapView(it, mapOptions) }, theme = 0) {
                    // The map starts invisible, and fadeInMap raises alpha only after it is drawn;
                    // with isClickable false, taps fall through to the card's click listener.
                    alpha = 0f
                    isClickable = false
                    // MapView needs onCreate forwarded before getMapAsync is used; Bundle.EMPTY
                    // passes no saved state.
                    onCreate(Bundle.EMPTY)
                }.lparams(matchParent, matchParent)

                // Radial fade behind the stats so they stay readable over the map
                view {
                    background = GradientDrawable().apply {
                        colors = arrayOf(
                            R.color.white,
                            R.color.white80,
                            R.color.clear
                        ).map { context.getColor(it) }.toIntArray()
                        gradientType = GradientDrawable.RADIAL_GRADIENT
                        // The radius equals mapSize, so with mapSize 256dp the 512dp square goes
                        // from white at its center to clear at its edges.
                        gradientRadius = (mapSize * 2).toFloat() / 2
                        shape = GradientDrawable.RECTANGLE
                        // With the 512dp square shifted left by 256dp, its center sits at x 0, y
                        // 256dp, the card's bottom-left corner, right where the bottom-aligned
                        // stats column is.
                        setSize(mapSize * 2, mapSize * 2)
                    }
                }.lparams(mapSize * 2, mapSize * 2) { leftMargin = -mapSize }

                verticalLayout {
                    horizontalPadding = context.dip(12)
                    verticalPadding = context.dip(8)

                    locationView = iconValueUnitView {
                        // Hidden by default and shown by bindFeedItem only when a walk has an area
                        // name.
                        visibility = View.GONE
                        setIcon(R.drawable.ic_pin)
                        setValueColor(R.color.black50)
                    }

                    linearLayout {
                        stepsView = iconValueUnitView {
                            setIcon(R.drawable.ic_paw)
                            setUnitPadding(context.dip(4))
                            setValueColor(R.color.black50)
                        }

                        clapsView = iconValueUnitView {
                            setIcon(R.drawable.ic_clap_icon_grey)
                            setUnitPadding(context.dip(4))
                            setValueColor(R.color.black50)
                        }.lparams {
                            leftMargin = context.dip(6)
                        }
                    }
                }.lparams(wrapContent, wrapContent) {
                    // Bottom gravity pins the stats to the bottom-left corner, the brightest part
                    // of the fade.
                    gravity = Gravity.BOTTOM
                }
            }.lparams(matchParent, mapSize)
        }
        return contentView
    }

    override fun bindFeedItem(item: FiFeedItemDetails.AsFiFeedActivityItem) {
        // The !! throws if the pet fragment carries no basePetProfile.
        val pet = item.pet.fragments.basePetProfile!!
        val activity = item.activity.fragments.activityDetails

        val duration = activity.start.formattedDurationUntil(activity.end, true)
        timeTextView.text = timeFormatter.format(activity.start) + " • " + duration

        // Rest and play are checked first, and every other activity, walks included, gets the walk
        // icon.
        val iconRes = when {
            activity.asRest != null -> R.drawable.ic_dog_rest
            activity.asPlay != null -> R.drawable.ic_dog_play
            else -> R.drawable.ic_dog_walk
        }
        val icon = context.getDrawable(iconRes)!!
        setIcon(icon.tint(context.getColor(R.color.black)), context.getColor(R.color.fiYellow))

        val titleBuilder = SpannableStringBuilder()
        val highlightColor = context.getColor(R.color.black)
        // The pet name always opens the title as a bold black span, and the sentence is appended
        // after it.
        titleBuilder.color(highlightColor) { bold { append(pet.name) } }

        val walk = activity.asWalk
        // line2 takes the value of the branch's last expression, the presentUser let, so it is
        // non-null only for a walk with a present user; otherwise the rest and play checks below
        // also run.
        val line2 = if (walk != null) {
            titleBuilder.append(" was on a ")
            titleBuilder.color(highlightColor) {
                bold {
                    // If metersToMiles gives 1.5, the bold text reads "1.5 mile"; the unit is
                    // always singular and sits before " walk".
                    append(distanceFormatter.format(walk.distance.metersToMiles()))
                    append(" mile")
                }
            }
            titleBuilder.append(" walk")

            walk.presentUser?.let {
                titleBuilder.append(" with ")
                titleBuilder.color(highlightColor) { bold { append(it.fragments.userDetails.firstName) } }
            }
        } else {
            null
        }

        if (line2 == null) {
            val rest = activity.asRest
            // line3 is the result of the color call, so it is non-null whenever the activity is a
            // rest.
            val line3 = if (rest != null) {
                titleBuilder.append(" was ")
                // The location name falls back from the place name to the area name and then to
                // the formatted coordinates.
                val activityLocationName = rest.place?.fragments?.placeDetails?.name
                    ?: rest.areaName
                    ?: rest.position.fragments.positionCoordinates.formattedString()

                // Together with " was " this yields "<pet> was at <location>".
                titleBuilder.append("at ")
                titleBuilder.color(highlightColor) { bold { append(activityLocationName) } }
            } else {
                null
            }

            if (line3 == null) {
                val play = activity.asPlay
                // Play builds the same sentence as rest, using its own place, area name and
                // position.
                if (play != null) {
                    titleBuilder.append(" was ")
                    val activityLocationName = play.place?.fragments?.placeDetails?.name
                        ?: play.areaName
                        ?: play.position.fragments.positionCoordinates.formattedString()

                    titleBuilder.append("at ")
                    titleBuilder.color(highlightColor) { bold { append(activityLocationName) } }
                }
            }
        }

        // Text appended outside the bold black spans, such as " was at ", takes the black65 color
        // passed here.
        setTitle(SpannedString(titleBuilder), context.getColor(R.color.black65))

        // Only walks fill the location row, since rests and plays already name their location in
        // the title.
        activity.asWalk?.areaName?.let {
            locationView.visibility = View.VISIBLE
            locationView.value = it
        } ?: run {
            locationView.visibility = View.GONE
        }

        stepsView.value = activity.totalSteps.stepsFormatted()

        // For non-walks the value is null and the row is hidden by the next line.
        clapsView.value = activity.asWalk?.clapCount?.toString()
        // Claps show only when the feature flag is on and the activity is a walk.
        clapsView.visibility = if (FeatureFlagManager.instance.walkClapsEnabled && activity.asWalk != null) View.VISIBLE else View.GONE

        // The listener is replaced on each bind, so a tap always passes on the item bound most
        // recently.
        contentView.setOnClickListener {
            onMapClicked?.invoke(item)
        }

        // The map work runs in a later main-thread message rather than inside bindFeedItem.
        mapView.post {
            hideMap()
            displayActivityJob?.cancel()
            displayActivityJob = GlobalScope.launch(Dispatchers.Main) {
                // This turns the getMapAsync callback into a suspension; if the job is cancelled
                // first, the later resume is ignored and nothing below runs.
                val map = suspendCancellableCoroutine<GoogleMap> { continuation ->
                    mapView.getMapAsync {
                        continuation.resume(it)
                    }
                }

                hideGoogleWatermark()
                map.uiSettings.isMapToolbarEnabled = false
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.light_map_style))
                // Clearing removes the markers, polylines and circles drawn for a previous item on
                // this reused map.
                map.clear()

                displayActivityOnMap(map, pet, activity)
                fadeInMap()
            }
        }
    }

    private fun hideMap() {
        mapAlphaAnimator?.cancel()
        mapView.alpha = 0f
    }

    private suspend fun displayActivityOnMap(map: GoogleMap, pet: BasePetProfile, activity: ActivityDetails) {
        val boundsBuilder = LatLngBounds.builder()

        val mapPath = activity.asWalk?.mapPath
        if (mapPath != null) {
            // Raw unmatched locations come first, then the map-matched path; with neither, the
            // function returns without moving the camera, though fadeInMap still runs afterward.
            val coordinates = mapPath.asUnmatchedPath?.locations?.map {
                val coordinates = it.fragments.locationPoint.position.fragments.positionCoordinates
                PositionModel(coordinates.latitude, coordinates.longitude)
            } ?: mapPath.asMapMatchedPath?.path?.map {
                val coordinates = it.fragments.positionCoordinates
                PositionModel(coordinates.latitude, coordinates.longitude)
            } ?: return

            // All points are drawn only for the unmatched path.
            map.addWalkPolyline(coordinates, context.getColor(R.color.black), showAllPoints = mapPath.asUnmatchedPath != null)
            coordinates.forEach {
                boundsBuilder.include(it.toLatLng())
            }
        } else {
            val photoUrl = pet.photos.first?.fragments?.photoDetails?.image?.fullSize
            // Only the first letter of the contact's first name is used, turned into a
            // one-character string, taken from rest first and then from play.
            val contactName = activity.asRest?.presentUser?.fragments?.userDetails?.firstName?.firstOrNull()?.toString()
                ?: activity.asPlay?.presentUser?.fragments?.userDetails?.firstName?.firstOrNull()?.toString()
            val mapPoint = activity.asRest?.position?.fragments?.positionCoordinates?.toLatLng()
                ?: activity.asPlay?.position?.fragments?.positionCoordinates?.toLatLng()

            val place = activity.asRest?.place?.fragments?.placeDetails
                ?: activity.asPlay?.place?.fragments?.placeDetails

            if (mapPoint != null) {
                if (contactName != null) {
                    // Add both pet and contact as paired pin
                    map.addPairedPetMarker(mapPoint, contactName, photoUrl)
                } else {
                    // Add just the pet on this pin
                    map.addPetMarker(mapPoint, photoUrl)
                }

                // Zoom enough so as not to zoom too close into a single point
                boundsBuilder.include(mapPoint)
                // Offsets of 200 m to the northeast (45°) and southwest (225°) span a box about
                // 400 m across the diagonal, so a single point isn't zoomed to its closest level.
                boundsBuilder.include(SphericalUtil.computeOffset(mapPoint, 200.0, 45.0))
                boundsBuilder.include(SphericalUtil.computeOffset(mapPoint, 200.0, 225.0))
            }

            if (place != null) {
                map.addPlaceCircle(place)
            }
        }

        // Padding 0 lets the route or the offset corners reach the card edges.
        // With no included point there are no bounds, so the camera isn't moved.
        val bounds = try { boundsBuilder.build() } catch (e: IllegalStateException) { return }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
    }

    private fun fadeInMap() {
        // Skips the animation when the map is already fully opaque; hideMap normally resets alpha
        // to 0 before this runs.
        if (mapView.alpha == 1f) return
        mapAlphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // With a 400 ms delay and a 200 ms fade, the map reaches full opacity 600 ms after
            // start.
            startDelay = 400
            duration = 200
            addUpdateListener {
                // ofFloat makes animatedValue a Float running from 0 to 1.
                mapView.alpha = it.animatedValue as Float
            }
            start()
        }
    }
}
