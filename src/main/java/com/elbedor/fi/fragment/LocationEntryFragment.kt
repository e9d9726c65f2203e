/*
 * Lets the user pick a location on a Google map and save it, either as a point under a marker or
 * as a safe zone drawn as a circle or an editable polygon. The map is added as a child fragment in
 * onViewCreated, and onMapReady sets up the camera, listeners and location updates. Overlays stay
 * fixed on screen while the camera moves under them, so shape geometry is read back from screen
 * points through the map projection. Camera moves and shape edits run area validation and a
 * debounced reverse geocode into the address field. Saving runs the base, safe-zone and Wi-Fi
 * network mutations in order and then reports the result to the Listener.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.ble.DeviceCredentials
import com.elbedor.fi.ble.FiBaseManager
import com.elbedor.fi.ble.FiModuleManager
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.getColor
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.intersects
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.toPositionInput
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.metersToFeet
import com.elbedor.fi.extensions.squareMetersToSquareFeet
import com.elbedor.fi.graphql.AddWifiCredentialsMutation
import com.elbedor.fi.graphql.CreatePlaceMutation
import com.elbedor.fi.graphql.ReverseGeocodeQuery
import com.elbedor.fi.graphql.UpdateBaseMutation
import com.elbedor.fi.graphql.UpdatePlaceMutation
import com.elbedor.fi.graphql.UpdateWifiNetworkMutation
import com.elbedor.fi.graphql.type.CreatePlaceInput
import com.elbedor.fi.graphql.type.PlaceType
import com.elbedor.fi.graphql.type.PositionInput
import com.elbedor.fi.graphql.type.UpdateChargingBaseInput
import com.elbedor.fi.graphql.type.UpdatePlaceInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.NetworkCredentials
import com.elbedor.fi.model.PositionModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.CircleOverlayView
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.PolygonOverlayView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.textfield.TextInputLayout
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.marcinmoskala.activitystarter.argExtra
import java.io.Serializable
import kotlin.math.hypot
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignTop
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

/**
 * Nearly every map-dependent member reads the lateinit map, so those members must not run before
 * onMapReady has assigned it.
 */
class LocationEntryFragment : BaseFragment(), OnMapReadyCallback {

  companion object {
    /**
     * Smallest allowed circle radius; validateRadius accepts only radii strictly greater than
     * this.
     */
    const val MIN_RADIUS_FEET = 60
    val TAG: String = LocationEntryFragment::class.java.simpleName

    // Area of a circle with a radius of MIN_RADIUS_FEET
    const val MIN_AREA_FEET_SQUARED = 11_309.733552923255
  }

  /**
   * Serializable so it can be passed as a fragment argument. Together, safeZoneToEdit,
   * shouldCreateSafeZone, baseIdToUpdate and networkCredentialsToSubmit decide which inputs are
   * shown and which mutations saveLocation runs.
   */
  data class Options(
    val toolbarText: String,
    val householdId: String,
    val initialPosition: PositionModel?,
    @DrawableRes val positionDrawableRes: Int,
    val safeZoneToEdit: SafeZoneModel? = null,
    val shouldCreateSafeZone: Boolean = false,

    val baseIdToUpdate: String? = null,

    val networkCredentialsToSubmit: NetworkCredentials? = null,
    val shouldUpdateNetworkLocationOnly: Boolean = false
  ) : Serializable

  /**
   * Implemented by the host. The fragment only asks it to open an address search and tells it when
   * a save has finished.
   */
  interface Listener {
    /**
     * The proximity passed in is safeZoneCenter, so the search is biased toward the current
     * shape's center rather than the raw camera target.
     */
    fun onRequestAddressSearch(initialAddress: String, proximity: LatLng)
    /**
     * Gets null when the save did not create or edit a safe zone, for example a base or
     * network-only save.
     */
    fun onLocationSaved(newSafeZone: SafeZoneModel?)
  }

  /**
   * Read through the argExtra delegate, so the fragment must be created with an Options argument
   * before any member reads options.
   */
  @Arg val options: Options by argExtra()

  var listener: Listener? = null

  /**
   * Assigned in onMapReady, before the context check there, so map-dependent getters work once the
   * map exists.
   */
  private lateinit var map: GoogleMap
  private lateinit var mapContainer: FrameLayout
  private lateinit var loadingView: LoadingView
  private lateinit var nameInput: TextView
  private lateinit var toolbar: GenericToolbar
  private lateinit var radiusContainer: View
  private lateinit var circleOverlay: CircleOverlayView
  private lateinit var polygonOverlay: PolygonOverlayView
  private lateinit var toggleShapeButton: ImageButton
  /**
   * The setter reveals the recenter and save buttons on the first known location. It also
   * auto-centers once, only when no initialPosition was supplied, and then fills the address
   * without the debounce delay.
   */
  private var lastUserLocation: LatLng? = null
    set(value) {
      field = value
      if (value != null) {
        recenterButton.visibility = View.VISIBLE
        saveButton.visibility = View.VISIBLE
        if (options.initialPosition == null && needsInitialCentering) {
          moveToCurrentLocation(animated = false) { populateAddressInput(immediate = true) }
          // Cleared after the first centering so later location fixes do not keep pulling the
          // camera away from the user's chosen spot.
          needsInitialCentering = false
        }
      }
    }
  private lateinit var recenterButton: ImageButton
  /**
   * Assigning text also toggles visibility, so null hides the banner and any message shows it.
   */
  private var helperText: String? = null
    set(value) {
      field = value
      helperTextView.text = value
      helperTextView.visibility = if (value != null) {
        View.VISIBLE
      } else {
        View.GONE
      }
    }
  private lateinit var helperTextView: TextView
  /**
   * Geographic snapshot of the polygon vertices while the camera moves. The camera-move listener
   * re-projects it to screen points so the polygon stays attached to the ground, and camera idle
   * clears it.
   */
  private var lastPolygonPositions: List<LatLng>? = null
  /**
   * Index into polygonOverlay.points of the vertex being dragged. It is set on ACTION_DOWN and
   * cleared on ACTION_UP.
   */
  private var targetPolygonPointIndex: Int? = null
  private lateinit var addressInput: TextView
  private lateinit var saveButton: View
  /**
   * Pending reverse-geocode coroutine. populateAddressInput cancels it before starting another, so
   * only the newest request writes the address.
   */
  private var populateAddressJob: Job? = null
  /**
   * Kept so onDestroyView can unregister the same callback instance from the fused location
   * client.
   */
  private var locationCallback: LocationCallback? = null

  // 80% of screen width
  private val saveZoneScreenWidthPercentage = 0.8f

  private val shouldShowSafeZoneArea: Boolean
    get() = options.safeZoneToEdit != null || options.shouldCreateSafeZone

  /**
   * Diameter of the circle overlay in dp. For example, a 400dp-wide screen gives 400 × 0.8 =
   * 320dp.
   */
  private val safeZoneSizeDp: Float
    get() = resources.configuration.screenWidthDp * saveZoneScreenWidthPercentage

  /**
   * Measures the ground distance across the map at its vertical middle, then takes 80% of it and
   * halves it. This matches the on-screen circle's radius: a 500 m visible width gives 500 × 0.8 /
   * 2 = 200 m.
   */
  private val safeZoneRadiusMeters: Double
    get() {
      val visibleRegion = map.projection.visibleRegion
      val width = SphericalUtil.computeDistanceBetween(
        SphericalUtil.interpolate(visibleRegion.farLeft, visibleRegion.nearLeft, 0.5),
        SphericalUtil.interpolate(visibleRegion.farRight, visibleRegion.nearRight, 0.5)
      )

      return width * saveZoneScreenWidthPercentage / 2
    }

  private val mapCenter: LatLng
    get() = map.cameraPosition.target

  /**
   * For a visible polygon this is the center of the vertices' bounding box, not their area
   * centroid. Otherwise it is the camera target, where the circle or marker sits.
   */
  private val safeZoneCenter: LatLng
    get() {
      return if (polygonOverlay.visibility == View.VISIBLE) {
        val bounds = LatLngBounds.builder()
        polygonOverlay.points.forEach { bounds.include(map.projection.fromScreenLocation(it)) }
        bounds.build().center
      } else {
        mapCenter
      }
    }

  /**
   * Projects every overlay screen point back to LatLng using the current camera, so the result
   * changes whenever the map moves under a fixed overlay.
   */
  private val currentPolygonPositions: List<LatLng>
    get() = polygonOverlay.points.map { map.projection.fromScreenLocation(it) }

  /**
   * The JVM name keeps the property setter's signature from clashing with the explicit
   * setAddress(String) function below.
   */
  @set:JvmName("address")
  var address: String
    get() = addressInput.text.toString()
    set(value) {
      addressInput.text = value
    }
  fun setAddress(address: String) { this.address = address }
  private var needsInitialCentering = true

  /**
   * Builds the whole layout in code. The map container, polygon overlay and radius container are
   * stacked over the same area, and the buttons and address field float above them by elevation.
   */
  override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
    relativeLayout {
      toolbar = ankoView({ GenericToolbar(it, options.toolbarText) }, theme = 0) {}
      clipToPadding = false
      clipChildren = false

      val nameInputLayout = ankoView({ TextInputLayout(it) }, theme = 0) {
        id = R.id.nameInputLayout
        // The name field shows in the network-only case and whenever a safe zone is edited or
        // created. Otherwise it is gone, and the map then anchors directly under the toolbar.
        visibility =
            when {
              options.networkCredentialsToSubmit != null &&
                  options.safeZoneToEdit == null &&
                  !options.shouldCreateSafeZone -> View.VISIBLE
              options.safeZoneToEdit != null -> View.VISIBLE
              options.shouldCreateSafeZone -> View.VISIBLE
              else -> View.GONE
            }
        useDefaultStyle()

        nameInput = editText {
          useDefaultStyle()
          when {
            // With network credentials and no safe zone involved, the field only shows the network
            // name and cannot be edited. In every other case it holds an editable place name that
            // defaults to "Home".
            options.networkCredentialsToSubmit != null &&
                options.safeZoneToEdit == null &&
                !options.shouldCreateSafeZone -> {
              hint = "Network Name"
              setText(options.networkCredentialsToSubmit?.ssid)
              isFocusable = false
            }
            else -> {
              hint = "Location Name"
              inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
              setText(options.safeZoneToEdit?.name ?: "Home")
              onEditorDone { hideKeyboard() }
            }
          }
        }
      }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
        topMargin = dip(16)
        below(toolbar)
      }

      mapContainer = frameLayout {
        id = R.id.mapContainer
      }.lparams(width = matchParent, height = matchParent) {
        alignParentBottom()
        // Chosen from the name field's visibility, already set above, so the map never anchors
        // under a GONE view.
        below(
          if (nameInputLayout.visibility == View.VISIBLE) R.id.nameInputLayout else R.id.toolbar
        )
      }

      // Starts hidden; toggleSafeZoneShape shows it. Its touch listener decides whether a touch
      // grabs a vertex or falls through to the map.
      polygonOverlay = ankoView({ PolygonOverlayView(it) }, theme = 0) {
        visibility = View.GONE
        setOnTouchListener { _, event -> handleMapTouch(event) }
      }.lparams(width = matchParent, height = matchParent) {
        alignParentBottom()
        alignTop(R.id.mapContainer)
      }

      // A height of 0 combined with bottom and top alignment makes it fill the same span as the
      // map container. Centered children therefore sit on the camera target.
      radiusContainer = relativeLayout {
        id = R.id.selectionAreaContainer
        clipToPadding = false
        clipChildren = false

        // Its size is the fixed 80% width that safeZoneRadiusMeters assumes. Resizing the zone
        // happens by zooming the map, not by changing the overlay.
        circleOverlay = ankoView({ CircleOverlayView(it) }, theme = 0) {
          visibility = if (shouldShowSafeZoneArea) {
            View.VISIBLE
          } else {
            View.GONE
          }
        }.lparams(width = dip(safeZoneSizeDp), height = dip(safeZoneSizeDp)) {
          centerInParent()
        }

        // Without a safe zone, a marker icon shows the chosen point instead of the circle.
        if (!shouldShowSafeZoneArea) {
          imageView(options.positionDrawableRes) {
            val padding = dip(8)
            setPadding(padding, padding, padding, padding)
            imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
            scaleType = ImageView.ScaleType.FIT_CENTER
            background = ovalDrawable(context.getColor(R.color.black))
          }.lparams(width = dip(38), height = dip(38)) {
            // The negative bottom margin is half the icon's 38dp height.
            bottomMargin = dip(38) / -2
            centerInParent()
          }
        }
      }.lparams(width = matchParent, height = 0) {
        alignParentBottom()
        alignTop(R.id.mapContainer)
      }

      recenterButton = imageButton(R.drawable.ic_target) {
        id = R.id.recenterButton
        elevation = dip(4).toFloat()
        val drawable = GradientDrawable()
        drawable.setColor(context.getColor(R.color.white))
        drawable.cornerRadius = dip(20).toFloat()
        background = drawable
        // INVISIBLE rather than GONE so it still reserves space for the address field (leftOf) and
        // the helper text (below) that are laid out against it.
        visibility = View.INVISIBLE
        setOnClickListener { moveToCurrentLocation() }
      }.lparams(width = dip(40), height = dip(40)) {
        alignTop(R.id.mapContainer)
        alignParentRight()
        bottomMargin = dip(8)
        topMargin = dip(16)
        rightMargin = dip(16)
        leftMargin = dip(6)
      }

      addressInput = editText(options.safeZoneToEdit?.address) {
        useDefaultStyle()
        elevation = dip(4).toFloat()
        textSize = 16f
        background = gradientDrawable(this@LocationEntryFragment.getColor(R.color.white), cornerRadius = dip(20))
        hint = "Search Address"
        // Not focusable, so a tap opens the host's address search instead of the keyboard. The
        // text comes from the geocoder or setAddress.
        isFocusable = false
        setOnClickListener { listener?.onRequestAddressSearch(text.toString(), safeZoneCenter) }
      }.lparams(width = matchParent, height = dip(40)) {
        bottomMargin = dip(8)
        topMargin = dip(16)
        leftMargin = dip(16)
        rightMargin = dip(6)
        alignTop(R.id.mapContainer)
        leftOf(R.id.recenterButton)
      }

      helperTextView = textView {
        visibility = View.GONE
        elevation = dip(4).toFloat()
        val padding = dip(8)
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER
        background = gradientDrawable(this@LocationEntryFragment.getColor(R.color.black80), cornerRadius = dip(4))
        dinNarrowLight(18f, R.color.white)
      }.lparams(width = matchParent, height = wrapContent) {
        below(R.id.recenterButton)
        verticalMargin = dip(8)
        horizontalMargin = dip(16)
      }

      // Stays INVISIBLE until lastUserLocation gets a value, so saving needs at least one location
      // fix.
      saveButton = button("Save") {
        id = R.id.continueButton
        usePrimaryStyle()
        textSize = 20f
        visibility = View.INVISIBLE
        setOnClickListener { saveLocation() }
      }.lparams(width = matchParent, height = dip(44)) {
        alignParentBottom()
        margin = dip(16)
        bottomMargin = dip(32)
      }

      toggleShapeButton = imageButton(R.drawable.ic_polygon_sz) {
        elevation = dip(4).toFloat()
        visibility = if (shouldShowSafeZoneArea) { View.VISIBLE } else { View.GONE }
        setOnClickListener { toggleSafeZoneShape() }
      }.lparams(width = dip(40), height = dip(40)) {
        alignParentRight()
        above(R.id.continueButton)
        horizontalMargin = dip(16)
      }

      // Elevated above every other child so it covers the form while a save is running.
      loadingView = ankoView({ LoadingView(it) }, theme = 0) {
        elevation = dip(6).toFloat()
      }.lparams(width = matchParent, height = matchParent) {
        below(toolbar)
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The map lives in a child fragment placed into mapContainer. onMapReady runs once the async
    // map load finishes.
    val mapFragment = SupportMapFragment.newInstance()
    childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit()
    mapFragment.getMapAsync(this)
  }

  /**
   * Stops location updates so the callback cannot touch views after they are destroyed. This is
   * skipped if the fragment has no context.
   */
  override fun onDestroyView() {
    locationCallback?.let { callback ->
      context?.let { LocationServices.getFusedLocationProviderClient(it).removeLocationUpdates(callback) }
    }
    locationCallback = null
    super.onDestroyView()
  }

  override fun onMapReady(map: GoogleMap) {
    // Assigned before the context check so the map is usable even when that check returns early.
    this.map = map
    val context = context ?: return

    map.mapType = GoogleMap.MAP_TYPE_HYBRID
    map.uiSettings.isRotateGesturesEnabled = false
    map.uiSettings.isMapToolbarEnabled = false
    map.uiSettings.isCompassEnabled = false
    map.uiSettings.isTiltGesturesEnabled = false
    map.uiSettings.setScrollGesturesEnabledDuringRotateOrZoom(false)
    map.uiSettings.isIndoorLevelPickerEnabled = false
    // Any camera movement turns the recenter icon black. moveToCurrentLocation turns it blue
    // afterwards, so blue means the view was just centered on the user.
    map.setOnCameraMoveStartedListener {
      recenterButton.imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
    }

    // Once the camera stops, the polygon is kept by its screen points again, so a later move
    // inside the polygon drags the map under it.
    map.setOnCameraIdleListener { lastPolygonPositions = null }

    // While the camera moves, a snapshotted polygon is re-projected so it follows the ground. The
    // shape is then validated and a debounced address lookup is scheduled.
    map.setOnCameraMoveListener {
      lastPolygonPositions?.map { map.projection.toScreenLocation(it) }?.let {
        polygonOverlay.points = it
      }
      validateSafeZoneArea()
      populateAddressInput()
    }

    // Initial camera placement: a polygon safe zone fits its vertices, a circle safe zone fits its
    // radius, and otherwise the camera goes to initialPosition if one was given.
    options.safeZoneToEdit?.let { safeZoneToEdit ->
      safeZoneToEdit.coordinates?.let { coordinates ->
        val bounds = LatLngBounds.builder()
        coordinates.forEach { bounds.include(it.toLatLng()) }
        map.moveCamera(
          CameraUpdateFactory.newLatLngBounds(
            bounds.build(),
            dip(56)
          )
        )
        // The radius container starts visible, so this call switches to polygon mode. The saved
        // coordinates then load through createOrLoadPolygonPoints under the camera just set.
        toggleSafeZoneShape()
      } ?: run {
        val latLng = LatLng(safeZoneToEdit.position.latitude, safeZoneToEdit.position.longitude)
        // The bounds span the center plus points one radius due east and due west, so the fit is
        // driven by the circle's horizontal diameter.
        val bounds = LatLngBounds.builder()
          .include(latLng)
          .include(SphericalUtil.computeOffset(latLng, safeZoneToEdit.radius, 90.0))
          .include(SphericalUtil.computeOffset(latLng, safeZoneToEdit.radius, 270.0))
          .build()
        // The padding on each side is half the screen width left outside the overlay, 10% of the
        // width. On a 400dp screen it is (400 − 320) / 2 = 40dp, so the saved circle lines up with
        // the overlay.
        map.moveCamera(
          CameraUpdateFactory.newLatLngBounds(
            bounds,
            dip(resources.configuration.screenWidthDp - safeZoneSizeDp) / 2
          )
        )
      }
    } ?: options.initialPosition?.let {
      moveToLocation(LatLng(it.latitude, it.longitude), animated = false)
      populateAddressInput()
    }

    // Live updates are requested only when Utils reports background location access. They are
    // balanced-power, and fixes closer than 10 m to the previous one are skipped.
    if (Utils.canAccessBackgroundLocation()) {
      LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
        LocationRequest.create()
          .setSmallestDisplacement(10f)
          .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
        object : LocationCallback() {
          override fun onLocationResult(result: LocationResult?) {
            if (result != null) {
              val lastLocation = result.lastLocation
              lastUserLocation = LatLng(lastLocation.latitude, lastLocation.longitude)
            }
          }
        }.also { locationCallback = it },
        null
      )
    }

    // Seeds the location from the last known fix. A live update that already arrived wins, because
    // this assigns only while lastUserLocation is still null.
    launch {
      val location = Utils.getLastLocation()
      if (location != null && lastUserLocation == null) {
        lastUserLocation = LatLng(location.latitude, location.longitude)
      }
    }
  }

  /**
   * Moves the vertex selected by handleMapTouch to the touch point. It returns false, so the event
   * is not handled, when no polygon is shown or no vertex is grabbed.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (polygonOverlay.visibility != View.VISIBLE) return false
    val pointIndex = targetPolygonPointIndex ?: return false
    val location = IntArray(2)
    mapContainer.getLocationOnScreen(location)
    // The event's y is shifted up by the map container's top on screen so the point lands in the
    // overlay's coordinate space.
    val yOffset = location[1]

    val point = Point(event.x.toInt(), (event.y.toInt() - yOffset))
    val latLng = map.projection.fromScreenLocation(point)

    // A fresh list is assigned instead of mutating in place, so the overlay's points setter sees
    // the change. The round trip through LatLng keeps the point on the projection grid.
    polygonOverlay.points = ArrayList(polygonOverlay.points).apply {
      this[pointIndex] = map.projection.toScreenLocation(latLng)
    }
    populateAddressInput()
    validatePolygon()

    return true
  }

  /**
   * Only ACTION_DOWN is examined further. ACTION_UP ends any drag and is consumed, and every other
   * action returns false so the map keeps panning and zooming.
   */
  private fun handleMapTouch(event: MotionEvent): Boolean {
    if (polygonOverlay.visibility != View.VISIBLE) return false
    when (event.action) {
      MotionEvent.ACTION_DOWN -> Unit
      MotionEvent.ACTION_UP -> { targetPolygonPointIndex = null; return true }
      else -> return false
    }

    val point = Point(event.x.toInt(), event.y.toInt())
    // A vertex counts as touched when the touch lies within the finger's touchMajor diameter of
    // it. The first matching index in list order wins.
    val isPointTouched = { polygonPoint: Point ->
      hypot(polygonPoint.x - event.x, polygonPoint.y - event.y) <= event.touchMajor
    }
    targetPolygonPointIndex =
      polygonOverlay.points.indexOfFirst { isPointTouched(it) }.takeIf { it != -1 }

    if (targetPolygonPointIndex == null) {
      // Touches outside the polygon move the map, so keep the polygon anchored to its positions
      val latLng = map.projection.fromScreenLocation(point)
      // A touch inside the polygon takes no snapshot, so the polygon stays put on screen while the
      // map slides under it, which moves the zone. A touch outside pins the vertices to their
      // current coordinates.
      val isNearPolygon = PolyUtil.containsLocation(latLng, currentPolygonPositions, false)
      if (!isNearPolygon) {
        lastPolygonPositions = currentPolygonPositions
      }
    }
    // The touch is consumed only when a vertex was grabbed, which stops the map from panning
    // during the drag.
    return targetPolygonPointIndex != null
  }

  /**
   * Public so the host can move the view, for example after an address search. It always zooms to
   * level 18, and the animated move takes 400 ms.
   */
  fun moveToLocation(location: LatLng, animated: Boolean = true) {
    // A visible polygon is carried along: each vertex is offset by the same heading and distance
    // that separate the current polygon center from the target. The camera-move listener then
    // redraws the vertices at those new coordinates.
    if (polygonOverlay.visibility == View.VISIBLE) {
      val center = safeZoneCenter
      val angle = SphericalUtil.computeHeading(center, location)
      val distance = SphericalUtil.computeDistanceBetween(center, location)
      lastPolygonPositions = currentPolygonPositions.map {
        SphericalUtil.computeOffset(it, distance, angle)
      }
    }

    val cameraUpdate =
      CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 18f)
    if (animated) {
      map.animateCamera(cameraUpdate, 400, null)
    } else {
      map.moveCamera(cameraUpdate)
    }
  }

  /**
   * Returns whether the visible safe zone shape is valid.
   */
  private fun validateSafeZoneArea(): Boolean = when {
    !shouldShowSafeZoneArea -> true
    radiusContainer.visibility == View.VISIBLE -> validateRadius()
    polygonOverlay.visibility == View.VISIBLE -> validatePolygon()
    else -> true
  }

  private fun validateRadius(): Boolean {
    // This value is a radius converted with metersToFeet, not an area. For example, 15 m converts
    // to about 49 ft and is rejected, while 20 m converts to about 66 ft and is accepted.
    val areaFeet = safeZoneRadiusMeters.metersToFeet()
    val isValid = areaFeet > MIN_RADIUS_FEET
    circleOverlay.state = if (isValid) CircleOverlayView.State.NORMAL else CircleOverlayView.State.ERROR
    helperText = if (!isValid) "Your Safe Zone is too small, try making it bigger." else null
    return isValid
  }

  private fun validatePolygon(): Boolean {
    val positions = currentPolygonPositions
    // computeArea gives square meters of the polygon on the sphere. The result is converted and
    // compared against the circle-derived minimum.
    val areaFeet = SphericalUtil.computeArea(positions).squareMetersToSquareFeet()

    // Area is checked before crossing, so a polygon that is both too small and self-intersecting
    // reports only the size message.
    val isValid = when {
      areaFeet < MIN_AREA_FEET_SQUARED -> {
        helperText = "Your Safe Zone is too small, try making it bigger."
        false
      }
      isPolygonSelfIntersecting(positions) -> {
        helperText = "Safe Zone edges cannot intersect."
        false
      }
      else -> {
        helperText = null
        true
      }
    }

    polygonOverlay.state = if (isValid) PolygonOverlayView.State.NORMAL else PolygonOverlayView.State.ERROR
    return isValid
  }

  /**
   * Pairs each vertex with the next, wrapping the last back to the first, so four points give
   * edges 0–1, 1–2, 2–3 and 3–0. Every pair of distinct edges is then tested with intersects. An
   * empty list has no edges and returns false.
   */
  private fun isPolygonSelfIntersecting(positions: List<LatLng>): Boolean {
    val closedLines = positions.mapIndexed { index, position ->
      position to positions[(index + 1) % positions.size]
    }
    return closedLines.any { line -> closedLines.any { it != line && it.intersects(line) } }
  }

  /**
   * Does nothing when there is no context or no location yet. In that case the after callback is
   * skipped too.
   */
  private fun moveToCurrentLocation(animated: Boolean = true, after: (() -> Unit)? = null) {
    val context = context ?: return
    val location = lastUserLocation ?: return
    moveToLocation(LatLng(location.latitude, location.longitude), animated)
    recenterButton.imageTintList = ColorStateList.valueOf(context.getColor(R.color.blue))
    after?.invoke()
  }

  /**
   * Debounces reverse geocoding: each call cancels the pending job and waits 400 ms unless
   * immediate is set. The center is read when the coroutine starts, before the wait.
   */
  private fun populateAddressInput(immediate: Boolean = false) {
    populateAddressJob?.cancel()
    populateAddressJob = launch {
      val latLng = safeZoneCenter
      if (!immediate) {
        delay(400)
      }
      // Update address
      val address = loadAddressFromLatLng(latLng)
      // Falls back to "Unknown Location" when the response has no data or no address.
      this@LocationEntryFragment.address = address.data?.reverseGeocode?.address ?: "Unknown Location"
    }
  }

  /**
   * Switches between the circle and the polygon. Polygon points are built only the first time, and
   * later switches reuse the existing screen points. It has no effect when no safe zone is shown.
   */
  private fun toggleSafeZoneShape() {
    if (!shouldShowSafeZoneArea) { return }
    if (radiusContainer.visibility == View.VISIBLE) {
      radiusContainer.visibility = View.GONE

      if (polygonOverlay.points.isEmpty()) {
        polygonOverlay.points = createOrLoadPolygonPoints()
      }

      polygonOverlay.visibility = View.VISIBLE
      toggleShapeButton.imageResource = R.drawable.ic_circle_sz
    } else {
      radiusContainer.visibility = View.VISIBLE
      polygonOverlay.visibility = View.GONE
      toggleShapeButton.imageResource = R.drawable.ic_polygon_sz
    }

    // Both shapes can have different centers, so the address and validation are refreshed after
    // every switch.
    populateAddressInput()
    validateSafeZoneArea()
  }

  /**
   * The shape is validated first, and an invalid shape blocks the save. Next, base location, safe
   * zone and Wi-Fi are saved in that order, connected bases are disconnected, and the listener is
   * notified. A failure in any of the first three steps skips the later ones, but server changes
   * already made stay in place.
   */
  private fun saveLocation() {
    view?.hideKeyboard()
    if (!validateSafeZoneArea()) return

    loadingView.show()
    launch {
      try {
        // The one position computed here is reused by every mutation, so all of them get the same
        // safe-zone center.
        val position = safeZoneCenter.toPositionInput()

        updateBaseLocation(position)
        val newSafeZone = upsertSafeZone(position)
        upsertWifiNetwork(position)

        // Disconnect from bases
        try {
          withContext(Dispatchers.Default) {
            bleDeviceManager.allConnectedDevices
              .filterIsInstance<FiBaseManager>()
              .forEach { it.disconnect() }
          }
        } catch (error: Exception) {
          FiLogger.e(TAG, "Unable to disconnect from bases", error)
        }
        listener?.onLocationSaved(newSafeZone)
      } catch (error: Exception) {
        FiLogger.e(TAG, "Error saving location", error)
        Utils.showMessage(activity, "Unable to save this location. Please try again later.")
      } finally {
        // Runs on success and failure alike, so the loading overlay never stays up after a save
        // attempt.
        loadingView.hide()
      }
    }
  }

  /**
   * Only runs when a base id was given. A server failure propagates and aborts the save. Pushing
   * the position to connected bases over BLE happens after the server update, and failures there
   * are only logged.
   */
  private suspend fun updateBaseLocation(position: PositionInput) {
    val baseId = options.baseIdToUpdate ?: return

    FiLogger.i(TAG, "Setting base location")
    updateBaseLocation(baseId, position)
    FiLogger.i(TAG, "Base location set on server")

    try {
      withContext(Dispatchers.Default) {
        bleDeviceManager.allConnectedDevices
          .filterIsInstance<FiBaseManager>()
          .forEach { it.setLocation(position.latitude.toString(), position.longitude.toString()) }
      }
      FiLogger.i(TAG, "Base location set on base")
    } catch (error: Exception) {
      FiLogger.e(TAG, "Error attempting to set base location on base", error)
    }
  }

  /**
   * Picks the place type from whichever shape is visible. It then updates the edited zone, returns
   * null when nothing should be created, or creates a new zone.
   */
  private suspend fun upsertSafeZone(position: PositionInput): SafeZoneModel? {
    val placeType = if (polygonOverlay.visibility == View.VISIBLE) {
      PlaceType.POLYGON
    } else {
      PlaceType.CIRCLE
    }
    val safeZoneToEdit = options.safeZoneToEdit
    return when {
      safeZoneToEdit != null -> {
        FiLogger.i(TAG, "Saving safe zone")
        // Circles send position and radius, and polygons send only coordinates. Fields that do not
        // apply are sent as absent rather than null.
        val response = updateSafeZone(
          UpdatePlaceInput(
            subjectId = safeZoneToEdit.id,
            name = Input.fromNullable(nameInput.text.toString()),
            address = Input.fromNullable(address),
            type = Input.fromNullable(placeType),
            position = if (placeType == PlaceType.CIRCLE) Input.fromNullable(position) else Input.absent(),
            radius = if (placeType == PlaceType.CIRCLE) Input.fromNullable(safeZoneRadiusMeters) else Input.absent(),
            coordinates = if (placeType == PlaceType.POLYGON) {
              // Close the polygon
              Input.fromNullable(
                currentPolygonPositions.map { it.toPositionInput() }.toMutableList().apply { add(first()) }
              )
            } else {
              Input.absent()
            }
          )
        )

        // The non-null assertion throws when the response has no data, and saveLocation's catch
        // handles it like any other failure.
        val newSafeZone = SafeZoneModel.fromPlaceDetails(response.data!!.updatePlace.fragments.placeDetails)
        FiLogger.i(TAG, "Safe zone saved")
        newSafeZone
      }
      !options.shouldCreateSafeZone -> {
        null
      }
      else -> {
        FiLogger.i(TAG, "Creating safe zone")
        // Mirrors the update branch, with the household id added and the name sent as a plain
        // value.
        val response = createSafeZone(
          CreatePlaceInput(
            name = nameInput.text.toString(),
            address = Input.fromNullable(address),
            householdId = Input.fromNullable(options.householdId),
            type = Input.fromNullable(placeType),
            position = if (placeType == PlaceType.CIRCLE) Input.fromNullable(position) else Input.absent(),
            radius = if (placeType == PlaceType.CIRCLE) Input.fromNullable(safeZoneRadiusMeters) else Input.absent(),
            coordinates = if (placeType == PlaceType.POLYGON) {
              // Close the polygon
              Input.fromNullable(
                currentPolygonPositions.map { it.toPositionInput() }.toMutableList().apply { add(first()) }
              )
            } else {
              Input.absent()
            }
          )
        )
        val newSafeZone = SafeZoneModel.fromPlaceDetails(response.data!!.createPlace.fragments.placeDetails)
        FiLogger.i(TAG, "Safe zone created")
        newSafeZone
      }
    }
  }

  /**
   * Skipped when no network credentials were supplied. Otherwise it updates only the network's
   * position or registers the full credentials, and errors from either mutation abort the save.
   */
  private suspend fun upsertWifiNetwork(position: PositionInput) {
    val network = options.networkCredentialsToSubmit ?: return
    FiLogger.i(TAG, "Saving wifi network")

    if (options.shouldUpdateNetworkLocationOnly) {
      updateWifiNetwork(network.ssid, position)
    } else {
      addWifiCredentials(
        network.ssid,
        network.psk,
        network.isHidden == true,
        position
      )
    }

    FiLogger.i(TAG, "Wifi network saved, updating device credentials")

    // Since the network has been modified, we need to update each connected device
    // so that it has the credentials for the new network.
    bleDeviceManager.allConnectedDevices.forEach { device ->
      try {
        // Each device is handled on its own: any failure, including a null getInfo(), is logged on
        // that device and the loop continues. Devices that are neither modules nor bases are
        // skipped.
        when (device) {
          is FiModuleManager -> {
            DeviceCredentials.updateModuleCredentials(device, device.getInfo()!!, true)
          }
          is FiBaseManager -> {
            DeviceCredentials.updateBaseCredentials(device, device.getInfo()!!, true)
          }
        }
      } catch (error: Exception) {
        device.logError(TAG, "Failed to update credentials")
      }
    }
  }

  /**
   * Returns screen points for the polygon overlay. Saved coordinates are used when present.
   * Otherwise it builds an eight-point square centered on the camera target.
   */
  private fun createOrLoadPolygonPoints(): List<Point> {
    // Saved polygons are closed by repeating the first point, as upsertSafeZone writes them, so a
    // duplicate last point is dropped before projecting.
    options.safeZoneToEdit?.coordinates?.let { coordinates ->
      return coordinates.map { it.toLatLng() }
        .let { if (it.size > 1 && it.first() == it.last()) it.dropLast(1) else it }
        .map { latLng ->
        map.projection.toScreenLocation(latLng)
      }
    }

    // Square inscribed in the safe zone circle: corners on the circle at the diagonals,
    // with an extra point at the middle of each edge
    val radius = safeZoneRadiusMeters
    // Half the side of a square whose corners lie on a circle of radius r is r / √2. A 100 m
    // radius puts the corners at 100 m and the edge midpoints at about 70.7 m.
    val edgeMidpointRadius = radius / sqrt(2.0)

    // Points go clockwise from north, alternating edge midpoints on the compass directions and
    // corners on the diagonals. This gives eight draggable vertices.
    return listOf(
      SphericalUtil.computeOffset(mapCenter, edgeMidpointRadius, 0.0),
      SphericalUtil.computeOffset(mapCenter, radius, 45.0),
      SphericalUtil.computeOffset(mapCenter, edgeMidpointRadius, 90.0),
      SphericalUtil.computeOffset(mapCenter, radius, 135.0),
      SphericalUtil.computeOffset(mapCenter, edgeMidpointRadius, 180.0),
      SphericalUtil.computeOffset(mapCenter, radius, 225.0),
      SphericalUtil.computeOffset(mapCenter, edgeMidpointRadius, 270.0),
      SphericalUtil.computeOffset(mapCenter, radius, 315.0)
    ).map { latLng ->
      map.projection.toScreenLocation(latLng)
    }
  }

  /**
   * Runs the reverse-geocode query off the main thread and returns the raw response. Its caller
   * handles missing data.
   */
  private suspend fun loadAddressFromLatLng(latLng: LatLng): Response<ReverseGeocodeQuery.Data> {
    return withContext(Dispatchers.Default) {
      Apollo.client.query(
        ReverseGeocodeQuery(latLng.latitude, latLng.longitude)
      ).await()
    }
  }

  /**
   * The await runs on Dispatchers.Default and the result goes through throwIfHasErrors before it
   * is returned.
   */
  private suspend fun createSafeZone(input: CreatePlaceInput): Response<CreatePlaceMutation.Data> {
    return withContext(Dispatchers.Default) {
      Apollo.client.mutate(CreatePlaceMutation(input)).await().throwIfHasErrors()
    }
  }

  private suspend fun updateSafeZone(input: UpdatePlaceInput): Response<UpdatePlaceMutation.Data> {
    return withContext(Dispatchers.Default) {
      Apollo.client.mutate(UpdatePlaceMutation(input)).await().throwIfHasErrors()
    }
  }

  /**
   * Sends only the position field of the base input.
   */
  private suspend fun updateBaseLocation(
    baseId: String,
    input: PositionInput
  ): Response<UpdateBaseMutation.Data> {
    return withContext(Dispatchers.Default) {
      Apollo.client.mutate(
        UpdateBaseMutation(
          baseId,
          UpdateChargingBaseInput(
            position = Input.fromNullable(input)
          )
        )
      ).await().throwIfHasErrors()
    }
  }

  /**
   * The pre-shared key is optional and is wrapped in Input.fromNullable. The household comes from
   * options.
   */
  private suspend fun addWifiCredentials(
    ssid: String,
    psk: String?,
    isHidden: Boolean,
    position: PositionInput
  ): Response<AddWifiCredentialsMutation.Data> {
    return withContext(Dispatchers.Default) {
      Apollo.client.mutate(
        AddWifiCredentialsMutation(
          options.householdId,
          ssid,
          Input.fromNullable(psk),
          isHidden,
          position
        )
      ).await().throwIfHasErrors()
    }
  }

  /**
   * Sends only the SSID and new position for the household, and leaves the stored credentials
   * untouched.
   */
  private suspend fun updateWifiNetwork(
    ssid: String,
    position: PositionInput
  ): Response<UpdateWifiNetworkMutation.Data> {
    return withContext(Dispatchers.Default) {
      Apollo.client.mutate(
        UpdateWifiNetworkMutation(
          options.householdId,
          ssid,
          position
        )
      ).await().throwIfHasErrors()
    }
  }
}
