/*
 * Extension functions on GoogleMap that draw the app's overlays: each builds an ordinary Android
 * view, has an IconGenerator render it to a bitmap with makeIcon, and adds a marker with that
 * bitmap at a fixed z-index. Layering is therefore set here: shapes at 1, place labels at 2, walk
 * lines at 5 to 7, heading 9, user 10, info callouts 12 and pet markers 99. The pet variants
 * suspend until Glide has either delivered the photo or failed, then resume with a marker built
 * from the photo or from a drawn dog placeholder. Route and boundary builders return WalkPolyline
 * or PlaceBoundary wrapping every overlay they added. All of them use the FiApplication context,
 * and like any GoogleMap change they must run on the main thread.
 */
package com.elbedor.fi.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.fragment.PlaceDetails
import com.elbedor.fi.graphql.type.PlaceType
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.PositionModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.view.ConnectionStatusAnnotationView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.ui.IconGenerator

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

/**
 * Adds a round badge showing the user's initial, centred on the location by the (0.5, 0.5) anchor.
 * Its z-index of 10 draws it above the heading marker, which is added at 9.
 */
fun GoogleMap.addUserMarker(location: LatLng, userInitial: String): Marker? {
    val context = FiApplication.instance.applicationContext
    val markerOptions = MarkerOptions().position(location)
    val iconGenerator = IconGenerator(context)
    // The oval shape turns the generator's background into a blue circle with a 2dp gray ring.
    // With a 40dp minimum content size, that ring circles a 40dp disc.
    iconGenerator.setBackground(GradientDrawable().apply {
        setColor(context.getColor(R.color.blue))
        setStroke(context.dip(2), context.getColor(R.color.gray))
        shape = GradientDrawable.OVAL
    })
    iconGenerator.setContentView(TextView(context).apply {
        minimumWidth = context.dip(40)
        minimumHeight = context.dip(40)
        gravity = Gravity.CENTER
        dinNarrowRegular(20f, R.color.white)
        text = userInitial
        // Capitalises the shown initial, so passing "j" displays "J".
        isAllCaps = true
    })

    return addMarker(markerOptions
        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
        .anchor(0.5f, 0.5f)
        .zIndex(10f))
}

/**
 * Returns a hidden heading arrow; the caller has to make the marker visible itself. No anchor is
 * set, so the Maps default of bottom-centre applies.
 */
fun GoogleMap.addHeadingMarker(location: LatLng): Marker? {
    val context = FiApplication.instance.applicationContext
    val markerOptions = MarkerOptions().position(location)
    val iconGenerator = IconGenerator(context)
    // A null background drops the generator's default speech-bubble frame, leaving only the arrow
    // image in the bitmap.
    iconGenerator.setBackground(null)
    iconGenerator.setContentView(ImageView(context).apply {
        imageResource = R.drawable.img_heading
        minimumHeight = context.dip(60)
    })

    return addMarker(markerOptions
        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
        .visible(false)
        .zIndex(9f))
}

/**
 * Suspends until Glide finishes with the avatar, then returns a 40dp round marker. A null or
 * unloadable URL falls through to onLoadFailed, which builds the placeholder, so the function
 * always resumes with a marker unless the coroutine was cancelled.
 */
suspend fun GoogleMap.addPetMarker(location: LatLng, petAvatarUrl: String?): Marker {
    val context = FiApplication.instance.applicationContext

    // Shared by the success and failure paths: the loaded or drawn picture becomes the generator
    // background, and an empty 40dp TextView with a 2dp gray oval stroke lies over it as a ring.
    fun createMarker(imageDrawable: Drawable): Marker {
        val markerOptions = MarkerOptions().position(location)
        val iconGenerator = IconGenerator(context)
        iconGenerator.setColor(context.getColor(R.color.black))
        iconGenerator.setBackground(imageDrawable)
        iconGenerator.setContentView(TextView(context).apply {
            background = GradientDrawable().apply {
                setStroke(context.dip(2), context.getColor(R.color.gray))
                shape = GradientDrawable.OVAL
            }
            minimumWidth = context.dip(40)
            minimumHeight = context.dip(40)
            gravity = Gravity.CENTER
            dinNarrowRegular(20f, R.color.white)
        })

        // The !! throws a NullPointerException if addMarker returns null, so a returned marker is
        // never null.
        return addMarker(markerOptions
            .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
            .anchor(0.5f, 0.5f)
            .zIndex(99f))!!
    }

    // The continuation is resumed from Glide's callbacks, which run on the main thread, so
    // createMarker adds the marker there.
    return suspendCancellableCoroutine {
        GlideApp.with(context)
                .asBitmap()
                .apply(RequestOptions.fitCenterTransform())
                .apply(RequestOptions.circleCropTransform())
                .load(petAvatarUrl)
                .into(object : SimpleTarget<Bitmap>(context.dip(40), context.dip(40)) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // After cancellation isActive is false, so no marker is created and the
                        // suspended caller is not resumed.
                        if (it.isActive) {
                            it.resume(createMarker(BitmapDrawable(context.resources, resource)))
                        }
                    }

                    // Builds a 40dp placeholder: a light gray disc with a 28dp dog icon. The inset
                    // of 6dp is (40 - 28) / 2, which centres the icon.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        val loadFailedWidth = context.dip(40)
                        val iconWidth = context.dip(28)
                        val inset = context.dip(6).toFloat()
                        val icon = Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(context.resources, R.drawable.ic_dog),
                                iconWidth,
                                iconWidth,
                                true)
                        val loadFailedMarkerBitmap = Bitmap.createBitmap(
                                loadFailedWidth,
                                loadFailedWidth,
                                Bitmap.Config.ARGB_8888)
                        // Drawing order matters: the disc goes down first, so the icon is painted
                        // on top of it.
                        Canvas(loadFailedMarkerBitmap).apply {
                            drawCircle(loadFailedWidth / 2f, loadFailedWidth / 2f, loadFailedWidth / 2f, Paint().apply {
                                isAntiAlias = true
                                color = context.getColor(R.color.light_gray)
                            })
                            drawBitmap(icon, inset, inset, Paint().apply {
                                color = context.getColor(R.color.black50)
                            })
                        }

                        if (it.isActive) {
                            it.resume(createMarker(BitmapDrawable(context.resources, loadFailedMarkerBitmap)))
                        }
                    }
                })
    }
}

/**
 * Builds a 64dp by 32dp pill: the user's initial on a blue left half and the pet photo on the
 * right. It suspends until Glide succeeds or fails, just as addPetMarker does.
 */
suspend fun GoogleMap.addPairedPetMarker(location: LatLng, userInitial: String, petPhotoUrl: String?): Marker {
    val context = FiApplication.instance.applicationContext

    fun createMarker(imageDrawable: Drawable): Marker {
        val markerOptions = MarkerOptions().position(location)
        val iconGenerator = IconGenerator(context)
        iconGenerator.setBackground(GradientDrawable().apply {
            setColor(context.getColor(R.color.light_gray))
            setStroke(context.dip(2), context.getColor(R.color.gray))
            // An 18dp corner radius on a 32dp-tall shape rounds both ends into a pill.
            cornerRadius = context.dip(18).toFloat()
        })
        // LinearLayout defaults to horizontal, so the initial sits left of the photo. The 2dp
        // padding leaves the gray stroke visible around both.
        iconGenerator.setContentView(LinearLayout(context).apply {
            padding = context.dip(2)
            minimumWidth = context.dip(64)
            minimumHeight = context.dip(32)
            addView(TextView(context).apply {
                background = GradientDrawable().apply {
                    setColor(context.getColor(R.color.blue))
                    // Corner radii come as x,y pairs in the order top-left, top-right,
                    // bottom-right, bottom-left, so only the two left corners are rounded.
                    cornerRadii = floatArrayOf(context.dip(18).toFloat(), context.dip(18).toFloat(), 0f, 0f, 0f, 0f, context.dip(18).toFloat(), context.dip(18).toFloat())
                }
                minimumWidth = context.dip(32)
                minimumHeight = context.dip(32)
                gravity = Gravity.CENTER
                dinNarrowRegular(20f, R.color.white)
                text = userInitial
                isAllCaps = true
            })
            addView(ImageView(context).apply {
                setImageDrawable(imageDrawable)
            })
        })

        return addMarker(markerOptions
            .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
            .anchor(0.5f, 0.5f)
            .zIndex(99f))!!
    }

    return suspendCancellableCoroutine {
        GlideApp.with(context)
                .asBitmap()
                .apply(RequestOptions.fitCenterTransform())
                .load(petPhotoUrl)
                .into(object : SimpleTarget<Bitmap>(context.dip(36), context.dip(32)) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val avatarWidth = context.dip(32)
                        val avatarBitmap = Bitmap.createBitmap(
                                avatarWidth,
                                avatarWidth,
                                Bitmap.Config.ARGB_8888)

                        // These radii round the top-right and bottom-right corners, mirroring the
                        // initial's rounded left side so the two halves together form the pill.
                        RoundRectShape(floatArrayOf(
                                0f, 0f,
                                context.dip(18).toFloat(), context.dip(18).toFloat(),
                                context.dip(18).toFloat(), context.dip(18).toFloat(),
                                0f, 0f
                        ), null, null).apply {
                            resize(avatarWidth.toFloat(), avatarWidth.toFloat())
                            draw(Canvas(avatarBitmap), Paint().apply {
                                style = Paint.Style.FILL
                                isAntiAlias = true
                                // A REPEAT shader starts at the canvas origin, so the bitmap's
                                // top-left 32dp square fills the shape; a smaller bitmap would be
                                // tiled to fill the gap.
                                shader = BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                            })
                        }

                        if (it.isActive) {
                            it.resume(createMarker(BitmapDrawable(context.resources, avatarBitmap)))
                        }
                    }

                    // Fallback is a 32dp square with a 26dp dog icon at a 3dp inset, (32 - 26) /
                    // 2, and the whole drawable is tinted black50.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        val loadFailedWidth = context.dip(32)
                        val iconWidth = context.dip(26)
                        val inset = (loadFailedWidth - iconWidth) / 2f
                        val icon = Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(context.resources, R.drawable.ic_dog),
                                iconWidth,
                                iconWidth,
                                true)
                        val loadFailedMarkerBitmap = Bitmap.createBitmap(
                                loadFailedWidth,
                                loadFailedWidth,
                                Bitmap.Config.ARGB_8888)
                        Canvas(loadFailedMarkerBitmap).apply {
                            drawBitmap(icon, inset, inset, null)
                        }

                        if (it.isActive) {
                            it.resume(createMarker(BitmapDrawable(context.resources, loadFailedMarkerBitmap).apply {
                                setTint(context.getColor(R.color.black50))
                            }))
                        }
                    }
                })
    }
}

/**
 * Draws a walk as a polyline plus a start dot, an optional end dot and optional dots for every
 * point in between. An empty list throws NoSuchElementException from first(). With one point,
 * start and end fall on the same spot.
 */
fun GoogleMap.addWalkPolyline(locations: List<PositionModel>, lineColor: Int, showEnd: Boolean = true, showAllPoints: Boolean = false): WalkPolyline {
    val context = FiApplication.instance.applicationContext

    return WalkPolyline(addPolyline(PolylineOptions()
        .addAll(locations.map { it.toLatLng() })
        .color(lineColor)
        .zIndex(5f)),
        addMarker(MarkerOptions().position(locations.first().toLatLng()).run {
            icon(BitmapDescriptorFactory.fromBitmap(IconGenerator(context).run {
                setBackground(GradientDrawable().apply {
                    setColor(context.getColor(if (showAllPoints) R.color.fiYellow else R.color.white))
                    setStroke(context.dip(2), context.getColor(if (showAllPoints) R.color.black else R.color.green))
                    shape = GradientDrawable.OVAL
                })
                setContentView(View(context).apply {
                    minimumWidth = context.dip(16)
                    minimumHeight = context.dip(16)
                })
                makeIcon()
            }))
        }.anchor(0.5f, 0.5f).zIndex(7f))!!.apply { tag = locations.first().date },
        if (showEnd) {
            addMarker(MarkerOptions().position(locations.last().toLatLng()).run {
                icon(BitmapDescriptorFactory.fromBitmap(IconGenerator(context).run {
                    setBackground(GradientDrawable().apply {
                        // End dot: black with a red ring, or the same yellow and black as the
                        // middle dots when showAllPoints is set.
                        setColor(context.getColor(if (showAllPoints) R.color.fiYellow else R.color.black))
                        setStroke(context.dip(2), context.getColor(if (showAllPoints) R.color.black else R.color.red))
                        shape = GradientDrawable.OVAL
                    })
                    setContentView(View(context).apply {
                        minimumWidth = context.dip(16)
                        minimumHeight = context.dip(16)
                    })
                    makeIcon()
                }))
            }.anchor(0.5f, 0.5f).zIndex(6f))!!.apply { tag = locations.last().date }
        } else {
            null
        },
        if (showAllPoints && locations.size > 2) locations.subList(1, locations.size - 1).map {
            addMarker(MarkerOptions().position(it.toLatLng()).run {
                icon(BitmapDescriptorFactory.fromBitmap(IconGenerator(context).run {
                    setBackground(GradientDrawable().apply {
                        setColor(context.getColor(R.color.fiYellow))
                        setStroke(context.dip(2), context.getColor(R.color.black))
                        shape = GradientDrawable.OVAL
                    })
                    setContentView(View(context).apply {
                        minimumWidth = context.dip(16)
                        minimumHeight = context.dip(16)
                    })
                    makeIcon()
                }))
            }.anchor(0.5f, 0.5f).zIndex(6f))!!.apply { tag = it.date }
        } else {
            emptyList()
        })
}

/**
 * Draws a place as a filled circle with a name label. The third PlaceBoundary argument is null,
 * which is the slot where addSafeZonePlace passes its polygon.
 */
fun GoogleMap.addPlaceCircle(place: PlaceDetails): PlaceBoundary {
    val context = FiApplication.instance.applicationContext

    val center = place.position.fragments.positionCoordinates.toLatLng()
    // A heading of 45 degrees puts the label on the circle's edge to the north-east; for a 100 m
    // radius it sits 100 m north-east of the centre.
    val radiusSquare = SphericalUtil.computeOffset(center, place.radius, 45.0)

    // No anchor is set, so the label's bottom-centre rests on that edge point.
    return PlaceBoundary(addMarker(MarkerOptions().position(radiusSquare).run {
        icon(BitmapDescriptorFactory.fromBitmap(IconGenerator(context).run {
            setBackground(GradientDrawable().apply {
                setColor(context.getColor(R.color.blue35))
                // A 1px stroke, not dip-scaled, matches the circle's 1f stroke width.
                setStroke(1, context.getColor(R.color.blue))
            })
            setContentView(TextView(context).apply {
                verticalPadding = context.dip(2)
                horizontalPadding = context.dip(8)
                gravity = Gravity.CENTER
                dinNarrowRegular(12f, R.color.white)
                text = place.name
                isAllCaps = true
            })
            makeIcon()
        }))
    }.zIndex(2f))!!,
        addCircle(CircleOptions()
            .center(center)
            .radius(place.radius)
            .fillColor(context.getColor(R.color.blue35))
            .strokeColor(context.getColor(R.color.blue))
            .strokeWidth(1f)
            .zIndex(1f)),
        null)
}

/**
 * The outline depends on the zone's type: a circle for CIRCLE, a polygon for POLYGON, and both
 * slots null for any other type.
 */
fun GoogleMap.addSafeZonePlace(safeZone: SafeZoneModel): PlaceBoundary {
    val context = FiApplication.instance.applicationContext

    // The label sits on the easternmost vertex, or on the circle's edge when there are no vertices
    return PlaceBoundary(addMarker(MarkerOptions()
        .position(safeZone.coordinates?.let { coordinates -> coordinates.maxByOrNull { it.longitude }!!.toLatLng() } ?: SphericalUtil.computeOffset(safeZone.position.toLatLng(), safeZone.radius, 45.0))
        .icon(BitmapDescriptorFactory.fromBitmap(IconGenerator(context).run {
            setBackground(GradientDrawable().apply {
                setColor(context.getColor(R.color.blue35))
                setStroke(1, context.getColor(R.color.blue))
            })
            setContentView(TextView(context).apply {
                verticalPadding = context.dip(2)
                horizontalPadding = context.dip(8)
                gravity = Gravity.CENTER
                dinNarrowRegular(12f, R.color.white)
                text = safeZone.name
                isAllCaps = true
            })
            makeIcon()
        }))
        .zIndex(2f))!!,
        if (safeZone.type == PlaceType.CIRCLE) {
            addCircle(CircleOptions()
                .center(safeZone.position.toLatLng())
                .radius(safeZone.radius)
                .fillColor(context.getColor(R.color.blue35))
                .strokeColor(context.getColor(R.color.blue))
                .strokeWidth(1f)
                .zIndex(1f))
        } else {
            null
        },
        if (safeZone.type == PlaceType.POLYGON) {
            // Relies on POLYGON zones having coordinates; if they are null, the !! throws.
            addPolygon(PolygonOptions()
                .addAll(safeZone.coordinates!!.map { it.toLatLng() })
                .fillColor(context.getColor(R.color.blue35))
                .strokeColor(context.getColor(R.color.blue))
                .strokeWidth(1f)
                .zIndex(1f))
        } else {
            null
        })
}

/**
 * Places the connection-status bubble above the location. The bottom-centre anchor pins the icon's
 * lower edge to the point, at z-index 12.
 */
fun GoogleMap.addConnectionStatusMarker(location: LatLng, petName: String, pairedUser: AccountModel?, device: DeviceModel): Marker? {
    val context = FiApplication.instance.applicationContext
    val markerOptions = MarkerOptions().position(location)
    val iconGenerator = IconGenerator(context)
    iconGenerator.setBackground(null)
    iconGenerator.setContentView(ConnectionStatusAnnotationView(context, petName, pairedUser, device).apply {
        // The 24dp bottom margin leaves blank space under the view inside the generator's
        // FrameLayout container, so the visible bubble floats 24dp above the anchored point.
        layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply { bottomMargin = context.dip(24) }
    })

    return addMarker(markerOptions
        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
        .anchor(0.5f, 1f)
        .zIndex(12f))
}

/**
 * Builds a card showing latitude, longitude and the time of the fix, and anchors its bottom-centre
 * to the location.
 */
fun GoogleMap.addLocationInfoMarker(location: LatLng, date: Date): Marker? {
    val context = FiApplication.instance
    val markerOptions = MarkerOptions().position(location)
    val iconGenerator = IconGenerator(context)
    iconGenerator.setBackground(null)
    val locationInfoContentView = _LinearLayout(context).apply {
        // The "0.0000" pattern rounds to four decimals, so 37.774929 shows as "37.7749°" and
        // -122.419416 as "-122.4194°". The separators come from the default locale, so some
        // locales show a comma.
        val coordinateFormat = DecimalFormat("0.0000")
        // "h:mm a" prints a 12-hour time in the device locale, so 14:05 appears as "2:05 PM" in
        // English.
        val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
        // Children stack top to bottom in the order they are added: the two label and value pairs,
        // a 1dp gray divider, then the time.
        orientation = LinearLayout.VERTICAL
        minimumWidth = context.dip(140)
        background = gradientDrawable(context.getColor(R.color.white), context.getColor(R.color.gray), cornerRadius = context.dip(4))
        textView {
            dinNarrowDemi(12f, R.color.black50)
            text = "LATITUDE"
        }.lparams(wrapContent, wrapContent) {
            topMargin = context.dip(8)
            horizontalMargin = context.dip(8)
        }
        textView {
            dinNarrowDemi(16f)
            // A single line with an end ellipsis stops long values from wrapping; the card is at
            // least 140dp wide.
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            text = coordinateFormat.format(location.latitude) + "°"
        }.lparams(wrapContent, wrapContent) {
            horizontalMargin = context.dip(8)
        }
        textView {
            dinNarrowDemi(12f, R.color.black50)
            text = "LONGITUDE"
        }.lparams(wrapContent, wrapContent) {
            topMargin = context.dip(6)
            horizontalMargin = context.dip(8)
        }
        textView {
            dinNarrowDemi(16f)
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            text = coordinateFormat.format(location.longitude) + "°"
        }.lparams(wrapContent, wrapContent) {
            bottomMargin = context.dip(8)
            horizontalMargin = context.dip(8)
        }
        view {
            backgroundColorResource = R.color.gray
        }.lparams(matchParent, context.dip(1))
        // As in addConnectionStatusMarker, the 24dp bottom margin lifts the card above the
        // anchored point. Setting it here, between the children, has no effect on their order.
        layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomMargin = context.dip(24)
        }
        textView {
            padding = context.dip(8)
            dinNarrowRegular(14f, R.color.black65)
            text = timeFormat.format(date)
        }
    }

    iconGenerator.setContentView(locationInfoContentView)

    return addMarker(markerOptions
        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
        .anchor(0.5f, 1f)
        .zIndex(12f))
}
