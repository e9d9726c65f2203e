/*
 * Shows a pet's position, walk trail, the user's position and heading, and safe zones on a Google
 * map, and keeps the camera framed on them. Callers push data into the properties pairedUser,
 * locationTrail, userLocation, safeZones and mapStyleMode, and into setUpdatedPet. Each setter
 * rebuilds or moves the markers it affects, and does any map work inside getMapAsync callbacks, so
 * that work may run after the setter returns. Marker visibility is worked out in one place,
 * updateLocationMarkers. isCentered and shouldCenterOnUserAndPet drive both the camera framing and
 * the look of the recenter button.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import com.elbedor.fi.R
import com.elbedor.fi.extensions.PlaceBoundary
import com.elbedor.fi.extensions.WalkPolyline
import com.elbedor.fi.extensions.addConnectionStatusMarker
import com.elbedor.fi.extensions.addHeadingMarker
import com.elbedor.fi.extensions.addLocationInfoMarker
import com.elbedor.fi.extensions.addPairedPetMarker
import com.elbedor.fi.extensions.addPetMarker
import com.elbedor.fi.extensions.addSafeZonePlace
import com.elbedor.fi.extensions.addUserMarker
import com.elbedor.fi.extensions.addWalkPolyline
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.hideGoogleWatermark
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PositionModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.utils.Compass
import com.elbedor.fi.view.MapStyleMode
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.SphericalUtil
import com.marcinmoskala.activitystarter.argExtra
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class PetLocationMapFragment : SupportMapFragment(), CoroutineScope {

    private lateinit var job: Job
    /**
     * Coroutines launched here run on the main thread under job. job is created in onCreateView
     * and cancelled in onDestroyView, so createPetMarkers must only run after onCreateView,
     * because before then launch would read an uninitialized job.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    @get:Arg
    val currentUser: AccountModel? by argExtra()

    @get:Arg
    val ongoing: Boolean by argExtra()

    var recenterButton: ImageButton? = null
        set(value) {
            field = value
            value?.setOnClickListener {
                val userMarker = userMarker
                if (isCentered && userMarker != null && userMarker.isVisible) {
                    shouldCenterOnUserAndPet = !shouldCenterOnUserAndPet
                }
                recenter()
            }
            updateRecenterButton()
        }

    private var walkMarker: WalkPolyline? = null
    private var userMarker: Marker? = null
    private var petMarker: Marker? = null
    private var pairedPetMarker: Marker? = null
    private var connectionStatusMarker: Marker? = null
    private var locationInfoMarker: Marker? = null
    private lateinit var compass: Compass
    private var headingMarker: Marker? = null
    private var safeZoneMarkers: List<PlaceBoundary> = emptyList()

    private var hasInitializedCentering = false
    var userLocation: LatLng? = null
        set(value) {
            // A null location is ignored, so the last known user position stays on the map.
            value ?: return
            field = value
            userMarker?.position = value
            headingMarker?.position = value
            updateLocationMarkers()
        }

    private var pet: PetModel? = null
    private var device: DeviceModel? = null

    var pairedUser: AccountModel? = null
        set(value) {
            // The paired and unpaired pet markers look different, and the connection status marker
            // shows the paired user, so both are rebuilt when the paired user changes.
            if (value != field) {
                field = value
                createPetMarkers()
                createConnectionStatusMarker()
            }
        }

    fun setUpdatedPet(updatedPet: PetModel) {
        if (updatedPet != pet) {
            pet = updatedPet
            device = updatedPet.device
            createPetMarkers()
            createConnectionStatusMarker()
        }
    }

    /**
     * Holds the current marker build so a newer call can cancel it and only the latest pet and
     * paired-user state is drawn.
     */
    private var createPetMarkersJob: Job? = null

    var isCentered = false
        private set(value) {
            field = value
            updateRecenterButton()
        }
    private var shouldCenterOnUserAndPet = false
        set(value) {
            field = value
            updateRecenterButton()
        }

    var locationTrail: List<PositionModel> = emptyList()
        set(value) {
            if (value != field) {
                field = value
                updateWalkMarker()
                // Every pet-related marker sits on the newest trail point.
                value.lastOrNull()?.let {
                    petMarker?.position = it.toLatLng()
                    pairedPetMarker?.position = it.toLatLng()
                    connectionStatusMarker?.position = it.toLatLng()
                }
                updateLocationMarkers()
                if (connectionStatusMarker == null) createConnectionStatusMarker()
                // The first trail that arrives frames the camera without animation. After that the
                // camera follows only while the view is still centered; otherwise only the
                // button's tint is refreshed.
                if (!hasInitializedCentering) recenter(false)
                else if (isCentered) recenter()
                else updateRecenterButton()
            }
        }

    var isMapMatched = true
        set(value) {
            field = value
            updateWalkMarker()
        }

    /**
     * The JVM setter name is changed so it does not clash with the explicit setSafeZones function
     * below, which has the same signature.
     */
    @set:JvmName("safeZones")
    var safeZones: List<SafeZoneModel> = emptyList()
        set(value) {
            if (value != field) {
                field = value
                // Zones are removed once right away and again inside the callback, because another
                // pending callback may have replaced safeZoneMarkers between the two removals.
                safeZoneMarkers.forEach { it.remove() }
                getMapAsync { map ->
                    safeZoneMarkers.forEach { it.remove() }
                    safeZoneMarkers = value.map {
                        map.addSafeZonePlace(it)
                    }
                }
            }
        }
    fun setSafeZones(safeZones: List<SafeZoneModel>) { this.safeZones = safeZones }

    var mapStyleMode = MapStyleMode.LIGHT
        set(value) {
            field = value
            getMapAsync { map ->
                when (value) {
                    MapStyleMode.LIGHT -> {
                        map.mapType = GoogleMap.MAP_TYPE_NORMAL
                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.light_map_style))
                    }
                    MapStyleMode.DARK -> {
                        map.mapType = GoogleMap.MAP_TYPE_NORMAL
                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.dark_map_style))
                    }
                    MapStyleMode.SATELLITE -> map.mapType = GoogleMap.MAP_TYPE_HYBRID
                }
            }
            // The trail color depends on the style mode, so the polyline is redrawn whenever the
            // mode changes.
            updateWalkMarker()
        }

    private fun updateWalkMarker() {
        walkMarker?.remove()
        locationInfoMarker?.remove()
        // The trail is checked again inside the callback, and the old polyline removed again,
        // because locationTrail can change before the map is ready. With a single point or none,
        // no line is drawn at all.
        if (locationTrail.size <= 1) return
        getMapAsync { map ->
            if (locationTrail.size > 1) {
                val color = requireContext().getColor(when (mapStyleMode) {
                    MapStyleMode.LIGHT -> R.color.black
                    MapStyleMode.DARK -> R.color.white
                    MapStyleMode.SATELLITE -> R.color.fiYellow
                })
                walkMarker?.remove()
                walkMarker = map.addWalkPolyline(locationTrail, color, !ongoing, !isMapMatched)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        job = Job()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        job.cancel()
        // The compass is created only once the map is ready, so it may not exist yet when the view
        // is destroyed.
        if (::compass.isInitialized) compass.stop()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getMapAsync { map ->
            map.setOnMarkerClickListener { marker ->
                if (marker == petMarker || marker == pairedPetMarker) {
                    recenter()
                    toggleConnectionStatusMarker()
                }
                // Trail point markers carry their timestamp as a Date tag. That tag is shown in an
                // info marker only when the raw, non-map-matched trail is on display.
                if (!isMapMatched && walkMarker?.hasMarker(marker) == true) {
                    locationInfoMarker?.remove()
                    locationInfoMarker = map.addLocationInfoMarker(marker.position, marker.tag as Date)
                }
                // Returning true consumes the click, so the map's default marker-click behavior
                // does not run.
                true
            }
            val context = view.context
            compass = Compass(context).apply {
                listener = object : Compass.CompassListener {
                    override fun onAzimuthChanged(oldAzimuth: Float, newAzimuth: Float) {
                        headingMarker?.rotation = newAzimuth
                    }
                }
                start()
            }
            currentUser?.let {
                // Until a user location is known, the user and heading markers sit at 0,0. The
                // user marker stays hidden until updateLocationMarkers decides otherwise.
                userMarker = map.addUserMarker(userLocation ?: LatLng(0.0, 0.0), it.initial ?: "")?.apply { isVisible = false }
            }
            headingMarker = map.addHeadingMarker(userLocation ?: LatLng(0.0, 0.0))?.apply {
                rotation = compass.azimuth ?: 0f
            }
            createPetMarkers()
            createConnectionStatusMarker()
            view.hideGoogleWatermark()
        }
    }

    private fun toggleConnectionStatusMarker() {
        // While no walk is ongoing the marker is always hidden. Otherwise each click on the pet
        // flips its visibility.
        connectionStatusMarker?.let { it.isVisible = ongoing && !it.isVisible } ?: return
    }

    private fun createConnectionStatusMarker() {
        val pet = pet ?: return
        val device = device ?: return
        getMapAsync { map ->
            val previousVisibleValue = connectionStatusMarker?.isVisible == true

            connectionStatusMarker?.remove()
            connectionStatusMarker = map.addConnectionStatusMarker(
                location = locationTrail.lastOrNull()?.toLatLng() ?: LatLng(0.0, 0.0),
                petName = pet.name,
                pairedUser = pairedUser,
                device = device
            )?.apply {
                isVisible = previousVisibleValue
            }
        }
    }

    private fun createPetMarkers() {
        val pet = pet ?: return
        // The old markers are removed before the map is awaited, so a cancelled or superseded
        // build never leaves stale markers behind.
        createPetMarkersJob?.cancel()
        createPetMarkersJob = launch {
            petMarker?.let {
                it.isVisible = false
                it.remove()
                petMarker = null
            }
            pairedPetMarker?.let {
                it.isVisible = false
                it.remove()
                pairedPetMarker = null
            }
            try {
                val map = suspendCancellableCoroutine<GoogleMap> { cont ->
                    getMapAsync {
                        cont.resume(it)
                    }
                }
                val photoUrl = pet.primaryPhoto?.photoUrl

                petMarker = map.addPetMarker(
                    location = locationTrail.lastOrNull()?.toLatLng() ?: LatLng(0.0, 0.0),
                    petAvatarUrl = photoUrl
                ).apply {
                    // New markers start hidden and are then shown or hidden by
                    // updateLocationMarkers once both exist.
                    isVisible = false
                }
                pairedPetMarker = pairedUser?.let {
                    map.addPairedPetMarker(
                        location = locationTrail.lastOrNull()?.toLatLng() ?: LatLng(0.0, 0.0),
                        userInitial = it.initial ?: "",
                        petPhotoUrl = photoUrl
                    ).apply {
                        isVisible = false
                    }
                }
                updateLocationMarkers()
            } catch (e: Exception) {
                // failures while building the markers are ignored
            }
        }
    }

    private fun updateLocationMarkers() {
        // Exactly one of the two pet markers can show, chosen by whether there is a paired user.
        // Example: with a 3-point trail and no ongoing walk, both stay hidden; with a 1-point
        // trail, the matching one shows whether or not a walk is ongoing.
        petMarker?.isVisible = locationTrail.isNotEmpty() && pairedUser == null && if (locationTrail.size > 1) ongoing else true
        pairedPetMarker?.isVisible = locationTrail.isNotEmpty() && pairedUser != null && if (locationTrail.size > 1) ongoing else true
        currentUser?.let {
            // The user and heading markers are hidden when the paired user equals the current
            // user, or before any trail or user location exists.
            userMarker?.isVisible = locationTrail.isNotEmpty() && userLocation != null && pairedUser != it
            headingMarker?.isVisible = locationTrail.isNotEmpty() && userLocation != null && pairedUser != it
        }
    }

    private fun updateRecenterButton() {
        recenterButton?.apply {
            setImageResource(
                if (shouldCenterOnUserAndPet) R.drawable.ic_dual_target else R.drawable.ic_target
            )
            // A light blue tint means the camera is still on the framed bounds, and black means
            // the user has moved away.
            imageTintList = ColorStateList.valueOf(requireContext().getColor(
                if (isCentered) R.color.light_blue else R.color.black
            ))
        }
    }

    fun recenter(animated: Boolean = true) {
        if (locationTrail.isEmpty()) return
        val boundsBuilder = LatLngBounds.builder()
        locationTrail.forEach {
            boundsBuilder.include(it.toLatLng())
        }
        if (shouldCenterOnUserAndPet) userLocation?.let { boundsBuilder.include(it) }
        // A lone point would give zero-size bounds. Two offsets of 240 m at headings 45 and 225
        // degrees widen it into a box about 480 m across its diagonal, centered on the point.
        if (locationTrail.size == 1) {
            boundsBuilder.build().center.let { center ->
                boundsBuilder.include(SphericalUtil.computeOffset(center, 240.0, 45.0))
                boundsBuilder.include(SphericalUtil.computeOffset(center, 240.0, 225.0))
            }
        }
        // The bounds are padded by dip(16) so the markers at the edges are not clipped.
        val update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), dip(16))
        getMapAsync { googleMap ->
            googleMap.setOnCameraMoveStartedListener(null)
            fun doUpdate() {
                if (animated) googleMap.animateCamera(update, 400, null)
                else googleMap.moveCamera(update)
            }
            view?.apply {
                // A bounds camera update with padding needs the map view's final size. If layout
                // is still pending, the move waits for the next layout pass and then removes its
                // one-shot listener.
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    doUpdate()
                } else addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        doUpdate()
                    }
                })
            }
            isCentered = true
            hasInitializedCentering = true
            googleMap.setOnCameraMoveStartedListener { reason ->
                if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) isCentered = false
            }
        }
    }
}
