/*
 * Builds a share screen for one walk: a square satellite map of the walk's route, with its date,
 * steps, miles, minutes and optional location laid over it, plus a larger map and a stats sticker
 * used for story-style images. createContentView lays out the visible square. onViewCreated then
 * inserts the larger layout behind it and, once the view has been laid out, attaches two map
 * fragments, draws the route on both and fits both cameras to it. Camera moves on the small map
 * are copied to the large one, so the two stay in step. The snapshot methods read those maps, so
 * they need onViewCreated's map callbacks to have run first.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import com.elbedor.fi.R
import com.elbedor.fi.extensions.addWalkPolyline
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.paktCondensedBlack
import com.elbedor.fi.extensions.paktCondensedRegular
import com.elbedor.fi.extensions.paktExtraBold
import com.elbedor.fi.model.WalkModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.maps.android.SphericalUtil
import com.marcinmoskala.activitystarter.argExtra
import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

/**
 * Every view and map built here reads its data from the walk argument.
 */
class ShareWalkFragment : BaseShareContentFragment() {
    companion object {
        val TAG = "ShareWalkFragment"
    }

    override val trackingComponent: String = "walk"

    /**
     * Delegated to argExtra, so the value comes from the fragment's arguments rather than from a
     * field this class sets.
     */
    @get:Arg
    val walk: WalkModel by argExtra()

    /**
     * Width and height both convert the screen's width in dp to pixels, so the shared content is
     * always a square as wide as the screen. The location text width and the stats overlay bitmap
     * size both depend on this.
     */
    override val contentViewWidth: Int
        get() = dip(resources.configuration.screenWidthDp)
    override val contentViewHeight: Int
        get() = dip(resources.configuration.screenWidthDp)

    /**
     * Assigned only inside the getMapAsync callbacks in onViewCreated. If a snapshot method runs
     * before those callbacks, Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment

    /**
     * Its camera follows map's camera through the camera-move listener, and its container is sized
     * by instagramStoryWidth and instagramStoryHeight.
     */
    private lateinit var largeMap: GoogleMap
    private lateinit var largeMapFragment: SupportMapFragment

    /**
     * Painted over the map snapshot by getContentImageBitmap, but only while it is visible.
     */
    private lateinit var statsView: View
    /**
     * Added with no layout params of its own; getInstagramStickerImageBitmap renders it at
     * whatever size it was measured to.
     */
    private lateinit var statsStickerView: View

    /**
     * Builds the visible square in child order: an empty container that later receives
     * mapFragment, then the stats overlay, then the logo. Later children draw over earlier ones.
     */
    override fun createContentView(frame: _FrameLayout) {
        with(frame) {
            frameLayout {
                // This id must be in the hierarchy before onViewCreated's
                // replace(R.id.mapContainer, ...) runs, or the transaction has no container to
                // fill.
                id = R.id.mapContainer
            }.lparams(matchParent, matchParent)

            statsView = relativeLayout {
                val iconDimen = dip(18)
                topPadding = dip(16)
                bottomPadding = dip(32)
                horizontalPadding = dip(12)

                // Stacked at the bottom-left: the date line, then one row per StatModel. The map
                // call is used only to add a row per stat, and its result list is dropped.
                // Distance uses the "#.#" pattern, so 3.0 miles shows as "3" and 2.46 shows as
                // "2.5".
                verticalLayout {
                    val walkDate = walk.date.format("MMM d ''yy")
                    textView(walkDate) {
                        paktCondensedRegular(28F, R.color.white)
                        isAllCaps = true
                        bottomPadding = dip(4)
                    }

                    // STATS
                    listOf(
                        StatModel(walk.steps.commaSeparated(), "STEPS", R.drawable.ic_paw),
                        StatModel(DecimalFormat("#.#").format(walk.distanceMiles), "MILES", R.drawable.ic_map),
                        StatModel(walk.durationMinutes.toString(), "MINS", R.drawable.ic_clock)
                    ).map { stat ->
                        linearLayout {
                            textView(stat.value) {
                                paktCondensedBlack(72F, R.color.fiYellow)
                            }.lparams(wrapContent, wrapContent) {
                                // Negative vertical margins pull the large number rows 8dp closer
                                // together than the text height alone would place them.
                                verticalMargin = -dip(8)
                            }

                            relativeLayout {
                                textView(stat.unit) {
                                    paktCondensedRegular(36F, R.color.white)
                                }.lparams(wrapContent, wrapContent) {
                                    // The unit label is pinned to the bottom edge and the icon to
                                    // the top edge of the same box, so the icon sits above the
                                    // label beside the number.
                                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                }

                                imageView(stat.iconRes) {
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                                }.lparams(iconDimen, iconDimen) {
                                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                }
                            }.lparams(matchParent, matchParent) {
                                topMargin = dip(4)
                                leftMargin = dip(2)
                            }
                        }
                    }
                }.lparams(wrapContent, wrapContent) {
                    alignParentBottom()
                }

                // The location row is added only when walk.location is non-null. It is aligned to
                // the bottom-right corner, opposite the stats column.
                walk.location?.let { location ->
                    linearLayout {
                        gravity = Gravity.TOP

                        // The text width is fixed at 70% of contentViewHeight; for example, a
                        // 1080px square gives 756px. Long names wrap within that width,
                        // right-aligned by Gravity.END.
                        textView(location) {
                            gravity = Gravity.END
                            paktExtraBold(36F, R.color.fiYellow)
                        }.lparams(width = (contentViewHeight * 0.7).toInt(), height = wrapContent)

                        imageView(R.drawable.ic_pin) {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                        }.lparams(iconDimen, iconDimen) {
                            leftMargin = dip(2)
                        }
                    }.lparams(wrapContent, wrapContent) {
                        bottomMargin = -dip(2)
                        addRule(RelativeLayout.ALIGN_PARENT_END)
                        alignParentBottom()
                    }
                }
            }.lparams(matchParent, matchParent)
            // These 12dp and 16dp margins match the offsets the snapshot methods use when they
            // paint the same drawable onto their bitmaps.
            imageView(R.drawable.logo_scribble).lparams(wrapContent, wrapContent) {
                topMargin = dip(16)
                leftMargin = dip(12)
            }
        }
    }

    /**
     * Adds a second layout holding the large map container and the stats sticker, then sets up
     * both maps once the view has a size.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as ViewGroup).addView(_FrameLayout(view.context).apply {
            frameLayout {
                // Sized by the inherited instagramStoryWidth and instagramStoryHeight, independent
                // of the screen-wide square.
                id = R.id.largeMapContainer
            }.lparams(instagramStoryWidth, instagramStoryHeight)

            // Holds the same date and stat rows as statsView, but its location text has no fixed
            // width. It is read back only through getInstagramStickerImageBitmap.
            statsStickerView = verticalLayout {
                val walkDate = walk.date.format("MMM d ''yy")
                textView(walkDate) {
                    paktCondensedRegular(28F, R.color.white)
                    isAllCaps = true
                    bottomPadding = dip(4)
                }

                // STATS
                val iconDimen = dip(18)
                listOf(
                    StatModel(walk.steps.commaSeparated(), "STEPS", R.drawable.ic_paw),
                    StatModel(DecimalFormat("#.#").format(walk.distanceMiles), "MILES", R.drawable.ic_map),
                    StatModel(walk.durationMinutes.toString(), "MINS", R.drawable.ic_clock)
                ).map { stat ->
                    linearLayout {
                        textView(stat.value) {
                            paktCondensedBlack(72F, R.color.fiYellow)
                        }.lparams(wrapContent, wrapContent) {
                            verticalMargin = -dip(8)
                        }

                        relativeLayout {
                            textView(stat.unit) {
                                paktCondensedRegular(36F, R.color.white)
                            }.lparams(wrapContent, wrapContent) {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }

                            imageView(stat.iconRes) {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                            }.lparams(iconDimen, iconDimen) {
                                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            }
                        }.lparams(matchParent, matchParent) {
                            topMargin = dip(4)
                            leftMargin = dip(2)
                        }
                    }
                }

                walk.location?.let { location ->
                    linearLayout {
                        gravity = Gravity.TOP

                        textView(location) {
                            gravity = Gravity.END
                            paktExtraBold(36F, R.color.fiYellow)
                        }

                        imageView(R.drawable.ic_pin) {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                        }.lparams(iconDimen, iconDimen) {
                            leftMargin = dip(2)
                        }
                    }
                }
            }

            frameLayout {
                backgroundColor = context.getColor(R.color.white)
            }.lparams(matchParent, matchParent)
        }, 0)

        // The maps are created only after layout, because newLatLngBounds with padding needs the
        // map views to have a size. If layout is still pending, the listener below does the same
        // work once.
        if (view.isLaidOut && !view.isLayoutRequested) {
            // Builds one 256×256 tile filled with a single colour and compresses it to JPEG once.
            // getTile returns those same bytes for every x, y and zoom, so the overlay covers the
            // whole map evenly at 50% transparency.
            val colors = IntArray(256 * 256) { requireContext().getColor(R.color.black) }
            val bitmap = Bitmap.createBitmap(colors, 256, 256, Bitmap.Config.ARGB_8888)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val bytes = stream.toByteArray()
            val tileWidth = 256
            val tileHeight = 256
            val options = TileOverlayOptions()
                .fadeIn(false)
                .transparency(0.5F)
                .tileProvider(object : TileProvider {
                    override fun getTile(x: Int, y: Int, zoom: Int): Tile {

                        return Tile(tileWidth, tileHeight, bytes)
                    }
                })
            // Both fragments get the same satellite options, with the toolbar and compass turned
            // off.
            largeMapFragment = SupportMapFragment.newInstance(GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_SATELLITE)
                .mapToolbarEnabled(false)
                .compassEnabled(false)
            )
            mapFragment = SupportMapFragment.newInstance(GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_SATELLITE)
                .mapToolbarEnabled(false)
                .compassEnabled(false)
            )
            // commitNow attaches the fragments synchronously, so the getMapAsync calls below run
            // against fragments already held by the child fragment manager.
            childFragmentManager.beginTransaction().replace(R.id.largeMapContainer, largeMapFragment).commitNow()
            childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow()
            // The callbacks are nested so that map is set up only after largeMap exists. map's
            // camera listener writes into largeMap.
            largeMapFragment.getMapAsync { largeMap ->
                this@ShareWalkFragment.largeMap = largeMap
                largeMap.addTileOverlay(options)
                largeMap.addWalkPolyline(walk.positions, requireContext().getColor(R.color.fiYellow))

                mapFragment.getMapAsync { map ->
                    this@ShareWalkFragment.map = map

                    map.addTileOverlay(options)

                    map.addWalkPolyline(walk.positions, requireContext().getColor(R.color.fiYellow))

                    // Every camera move on map is copied to largeMap, so both snapshots show the
                    // same view of the route.
                    map.setOnCameraMoveListener {
                        largeMap.moveCamera(CameraUpdateFactory.newCameraPosition(map.cameraPosition))
                    }

                    // LatLngBounds.Builder.build throws IllegalStateException when nothing was
                    // included, so an empty walk.positions fails at the build call below.
                    val boundsBuilder = LatLngBounds.builder().also { builder ->
                        walk.positions.forEach { p ->
                            LatLng(p.latitude, p.longitude).let(builder::include)
                        }
                    }
                    val bounds = boundsBuilder.build()
                    // heading is the negated bearing from the southwest corner to the northeast
                    // corner. The new point lies the full diagonal away from southwest along that
                    // heading, which mirrors northeast to the west side. Example: if northeast is
                    // at bearing 45°, the point is at -45°, about as far north as northeast and as
                    // far west as northeast is east, so the bounds roughly double in width.
                    val heading = -SphericalUtil.computeHeading(bounds.southwest, bounds.northeast)
                    val diagonal = SphericalUtil.computeDistanceBetween(bounds.northeast, bounds.southwest)
                    val point = SphericalUtil.computeOffset(bounds.southwest, diagonal, heading)
                    boundsBuilder.include(point)
                    // Posted so both camera moves run after the current layout pass. Both use the
                    // same extended bounds and 16dp padding.
                    view.post {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), dip(16)))
                        largeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), dip(16)))
                    }
                }
            }
        } else {
            // Same work as the branch above, but deferred to the first layout change of the view.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first, so later layout passes never replace the map fragments a
                    // second time.
                    view.removeOnLayoutChangeListener(this)

                    // This repeats the tile, fragment and camera setup of the already-laid-out
                    // branch line for line. A change to one branch needs the same change here.
                    val colors = IntArray(256 * 256) { requireContext().getColor(R.color.black) }
                    val bitmap = Bitmap.createBitmap(colors, 256, 256, Bitmap.Config.ARGB_8888)
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val bytes = stream.toByteArray()
                    val tileWidth = 256
                    val tileHeight = 256
                    val options = TileOverlayOptions()
                        .fadeIn(false)
                        .transparency(0.5F)
                        .tileProvider(object : TileProvider {
                            override fun getTile(x: Int, y: Int, zoom: Int): Tile {

                                return Tile(tileWidth, tileHeight, bytes)
                            }
                        })
                    largeMapFragment = SupportMapFragment.newInstance(GoogleMapOptions()
                        .mapType(GoogleMap.MAP_TYPE_SATELLITE)
                        .mapToolbarEnabled(false)
                        .compassEnabled(false)
                    )
                    mapFragment = SupportMapFragment.newInstance(GoogleMapOptions()
                        .mapType(GoogleMap.MAP_TYPE_SATELLITE)
                        .mapToolbarEnabled(false)
                        .compassEnabled(false)
                    )
                    childFragmentManager.beginTransaction().replace(R.id.largeMapContainer, largeMapFragment).commitNow()
                    childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow()
                    largeMapFragment.getMapAsync { largeMap ->
                        this@ShareWalkFragment.largeMap = largeMap
                        largeMap.addTileOverlay(options)
                        largeMap.addWalkPolyline(walk.positions, requireContext().getColor(R.color.fiYellow))

                        mapFragment.getMapAsync { map ->
                            this@ShareWalkFragment.map = map

                            map.addTileOverlay(options)

                            map.addWalkPolyline(walk.positions, requireContext().getColor(R.color.fiYellow))

                            map.setOnCameraMoveListener {
                                largeMap.moveCamera(CameraUpdateFactory.newCameraPosition(map.cameraPosition))
                            }

                            val boundsBuilder = LatLngBounds.builder().also { builder ->
                                walk.positions.forEach { p ->
                                    LatLng(p.latitude, p.longitude).let(builder::include)
                                }
                            }
                            val bounds = boundsBuilder.build()
                            val heading = -SphericalUtil.computeHeading(bounds.southwest, bounds.northeast)
                            val diagonal = SphericalUtil.computeDistanceBetween(bounds.northeast, bounds.southwest)
                            val point = SphericalUtil.computeOffset(bounds.southwest, diagonal, heading)
                            boundsBuilder.include(point)
                            view.post {
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), dip(16)))
                                largeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), dip(16)))
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Suspends until largeMap's snapshot callback fires. A null snapshot resumes with an
     * exception. Otherwise the map image is copied into a new bitmap of the same size and config,
     * and the logo is painted at 12dp, 16dp.
     */
    override suspend fun getInstagramStoryImageBitmap(): Bitmap {
        return suspendCancellableCoroutine { continuation ->
            largeMap.snapshot { mapBitmap ->
                if (mapBitmap != null) {
                    val bitmap = Bitmap.createBitmap(mapBitmap.width, mapBitmap.height, mapBitmap.config!!)
                    val canvas = Canvas(bitmap)
                    canvas.drawBitmap(mapBitmap, Matrix(), null)
                    val logoScribbleBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo_scribble)
                    canvas.drawBitmap(logoScribbleBitmap, dip(12).toFloat(), dip(16).toFloat(), null)
                    // The empty lambda is the cancellation handler, so nothing is released if the
                    // caller cancels after the bitmap is made.
                    continuation.resume(bitmap) {}
                } else {
                    continuation.resumeWithException(Exception("mapBitmap is null"))
                }
            }
        }
    }

    /**
     * Does no suspending work: it renders statsStickerView at its measured size, so a measure pass
     * must have completed first. A zero measured width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    override suspend fun getInstagramStickerImageBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(statsStickerView.measuredWidth, statsStickerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Laying the view out at its own current bounds positions its children before draw,
        // without moving the view itself.
        statsStickerView.layout(statsStickerView.left, statsStickerView.top, statsStickerView.right, statsStickerView.bottom)
        statsStickerView.draw(canvas)
        return bitmap
    }

    /**
     * Works like getInstagramStoryImageBitmap but snapshots map, and may paint the stats overlay
     * between the map image and the logo.
     */
    override suspend fun getContentImageBitmap(): Bitmap {
        return suspendCancellableCoroutine { continuation ->
            map.snapshot { mapBitmap ->
                if (mapBitmap != null) {
                    val bitmap = Bitmap.createBitmap(mapBitmap.width, mapBitmap.height, mapBitmap.config!!)
                    val canvas = Canvas(bitmap)
                    canvas.drawBitmap(mapBitmap, Matrix(), null)

                    // statsView is drawn only while visible. It goes into a contentViewWidth by
                    // contentViewHeight bitmap placed at 0,0, so it lines up with the map image
                    // only when the snapshot is that same square size.
                    if (statsView.visibility == View.VISIBLE) {
                        val statsBitmap = Bitmap.createBitmap(contentViewWidth, contentViewHeight, Bitmap.Config.ARGB_8888)
                        val statsCanvas = Canvas(statsBitmap)
                        statsView.layout(statsView.left, statsView.top, statsView.right, statsView.bottom)
                        statsView.draw(statsCanvas)
                        canvas.drawBitmap(statsBitmap, 0F, 0F, null)
                    }

                    val logoScribbleBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo_scribble)
                    canvas.drawBitmap(logoScribbleBitmap, dip(12).toFloat(), dip(16).toFloat(), null)
                    continuation.resume(bitmap) {}
                } else {
                    continuation.resumeWithException(Exception("mapBitmap is null"))
                }
            }
        }
    }

    /**
     * One instance per stat row: the value already formatted as display text, the unit label, and
     * an icon drawable id that is tinted white when rendered.
     */
    private data class StatModel(
        val value: String,
        val unit: String,
        @DrawableRes val iconRes: Int
    )
}
