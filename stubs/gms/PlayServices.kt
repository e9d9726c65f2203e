// Stand-in for the phone's Google Play services under Robolectric, for the parts of them the app's map screens use: the
// map behind SupportMapFragment.getMapAsync (a camera over a Web Mercator projection of the fragment's view, with its
// camera listeners, UI settings, the markers, lines and areas drawn on it, a tap on a marker, and snapshots of its view;
// the view is a plain area, drawing no tiles), the map library's
// factories that Play services sets up as a fragment makes its map, and the fused location provider (the phone's
// positions, read from its LocationManager).
// A test turns them on with @Config(shadows = [PlayServices.Map::class, PlayServices.FusedLocation::class]).
package stubs.gms

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze as IBitmapDescriptorFactoryDelegate
import com.google.android.gms.internal.maps.zzt as IMarkerDelegate
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IProjectionDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzar as IOnMarkerClickListener
import com.google.android.gms.maps.internal.zzbs as ISnapshotReadyCallback
import com.google.android.gms.maps.internal.zzn
import com.google.android.gms.maps.internal.zzr
import com.google.android.gms.maps.internal.zzt
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

object PlayServices {
    @Implements(SupportMapFragment::class)
    class Map {
        @RealObject lateinit var fragment: SupportMapFragment
        private val camera by lazy { Camera { fragment.view } }
        private val map by lazy { GoogleMap(camera.delegate()) }

        /** As the fragment makes its map, Play services sets up the map library (MapsInitializer), then the fragment goes on. */
        @Implementation
        fun onCreate(savedInstanceState: Bundle?) {
            initializeMaps()
            reflector(MapFragmentReflector::class.java, fragment).onCreate(savedInstanceState)
        }

        /** The map's view: a plain area (not the library's, which finds no Play services and says so), where a finger taps markers. */
        @Implementation
        fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            object : View(inflater.context) {
                override fun onTouchEvent(event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) camera.tap(event.x, event.y)
                    return true
                }
            }

        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
        }
    }

    @ForType(SupportMapFragment::class)
    interface MapFragmentReflector {
        @Direct
        fun onCreate(savedInstanceState: Bundle?)
    }

    /** What MapsInitializer sets up: camera updates (applied by the map's Camera) and marker icons (the image each names). */
    private fun initializeMaps() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java) { name, args ->
            when (name) {
                "newLatLngZoom" -> ObjectWrapper.wrap(CameraPosition(args[0] as LatLng, args[1] as Float, 0f, 0f))
                "newLatLng" -> ObjectWrapper.wrap { c: Camera -> CameraPosition(args[0] as LatLng, c.zoom, 0f, 0f) }
                "newCameraPosition" -> ObjectWrapper.wrap(args[0] as CameraPosition)
                "newLatLngBounds" -> ObjectWrapper.wrap { c: Camera -> c.fit(args[0] as LatLngBounds, args[1] as Int) }
                else -> unsupported(name)
            }
        })
        BitmapDescriptorFactory.zza(proxy(IBitmapDescriptorFactoryDelegate::class.java) { _, args ->
            val image = args.firstOrNull() ?: "default marker"
            ObjectWrapper.wrap(image)
        })
    }

    /** The map's camera over the view it fills: Web Mercator, 256 dp tiles. */
    class Camera(private val view: () -> android.view.View?) {
        var target = LatLng(0.0, 0.0)
        var zoom = 2f
        private var mapType = GoogleMap.MAP_TYPE_NORMAL
        private val settings = mutableMapOf<String, Any?>()
        private var moveStarted: zzt? = null
        private var move: zzr? = null
        private var idle: zzn? = null
        private var markerClick: IOnMarkerClickListener? = null
        private val padding = Rect()
        private var shapesMade = 0
        /** What is drawn on the map (its markers, lines, circles, polygons and tile overlays), each with its properties. */
        private val shapes = mutableMapOf<Any, MutableMap<String, Any?>>()
        private val main = Handler(Looper.getMainLooper())

        private val width get() = view()?.width?.takeIf { it > 0 } ?: 1
        private val height get() = view()?.height?.takeIf { it > 0 } ?: 1
        // The camera's target is at the centre of the part of the map that its padding leaves.
        private val centerX get() = (padding.left + width - padding.right) / 2.0
        private val centerY get() = (padding.top + height - padding.bottom) / 2.0
        private val world get() = 256.0 * RuntimeEnvironment.getApplication().resources.displayMetrics.density * 2.0.pow(zoom.toDouble())

        private fun x(lon: Double) = (lon + 180) / 360 * world
        private fun y(lat: Double) = sin(lat * PI / 180).let { s -> (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * world }
        private fun lon(x: Double) = x / world * 360 - 180
        private fun lat(y: Double) = (90 - 360 * atan(exp(-(0.5 - y / world) * 2 * PI)) / PI)

        fun toScreen(p: LatLng) = Point((x(p.longitude) - x(target.longitude) + centerX).toInt(), (y(p.latitude) - y(target.latitude) + centerY).toInt())
        fun fromScreen(p: Point) = LatLng(lat(y(target.latitude) + p.y - centerY), lon(x(target.longitude) + p.x - centerX))

        /**
         * Before the view is laid out, width and height read as 1 and this still gives a position,
         * unlike the library, which throws IllegalStateException for newLatLngBounds with padding
         * when the map has not yet been laid out.
         */
        fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
            val at1 = 256.0 * RuntimeEnvironment.getApplication().resources.displayMetrics.density
            fun y1(lat: Double) = sin(lat * PI / 180).let { s -> (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * at1 }
            val dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360 * at1
            val dy = y1(bounds.southwest.latitude) - y1(bounds.northeast.latitude)
            val fitWidth = width - this.padding.left - this.padding.right - 2.0 * padding
            val fitHeight = height - this.padding.top - this.padding.bottom - 2.0 * padding
            val z = log2(min(fitWidth.coerceAtLeast(1.0) / dx.coerceAtLeast(1e-9), fitHeight.coerceAtLeast(1.0) / dy.coerceAtLeast(1e-9)))
            return CameraPosition(bounds.center, z.toFloat().coerceIn(2f, 21f), 0f, 0f)
        }

        /**
         * Every camera change lands at once: the duration and callback that animateCamera can pass
         * are ignored, so the callback's onFinish is never called, unlike the library, which
         * animates and then calls onFinish.
         */
        private fun moveTo(update: IObjectWrapper) {
            @Suppress("UNCHECKED_CAST")
            val position = when (val u = ObjectWrapper.unwrap<Any>(update)) {
                is CameraPosition -> u
                else -> (u as (Camera) -> CameraPosition)(this)
            }
            moveStarted?.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
            target = position.target
            zoom = position.zoom
            move?.onCameraMove()
            main.post { idle?.onCameraIdle() }
        }

        /**
         * setMapStyle answers true whatever style it gets, unlike the library, which answers false
         * when the style cannot be parsed.
         */
        fun delegate(): IGoogleMapDelegate = proxy(IGoogleMapDelegate::class.java) { name, args ->
            when (name) {
                "getCameraPosition" -> CameraPosition(target, zoom, 0f, 0f)
                "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" -> moveTo(args[0] as IObjectWrapper)
                "getMapType" -> mapType
                "setMapType" -> { mapType = args[0] as Int; null }
                "getUiSettings" -> proxy(IUiSettingsDelegate::class.java) { setting, values ->
                    if (setting.startsWith("set")) { settings[setting.removePrefix("set")] = values[0]; null } else settings[setting.removePrefix("is")] ?: true
                }
                "getProjection" -> proxy(IProjectionDelegate::class.java) { call, values ->
                    when (call) {
                        "fromScreenLocation" -> fromScreen(ObjectWrapper.unwrap(values[0] as IObjectWrapper))
                        "toScreenLocation" -> ObjectWrapper.wrap(toScreen(values[0] as LatLng))
                        "getVisibleRegion" -> {
                            val (nearLeft, nearRight) = fromScreen(Point(0, height)) to fromScreen(Point(width, height))
                            val (farLeft, farRight) = fromScreen(Point(0, 0)) to fromScreen(Point(width, 0))
                            VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds(nearLeft, farRight))
                        }
                        else -> unsupported(call)
                    }
                }
                "setOnCameraMoveStartedListener" -> { moveStarted = args[0] as zzt?; null }
                "setOnCameraMoveListener" -> { move = args[0] as zzr?; null }
                "setOnCameraIdleListener" -> { idle = args[0] as zzn?; null }
                "setOnMarkerClickListener" -> { markerClick = args[0] as IOnMarkerClickListener?; null }
                "addMarker", "addPolyline", "addPolygon", "addCircle", "addTileOverlay" -> {
                    val shapeType = IGoogleMapDelegate::class.java.methods.first { it.name == name }.returnType
                    shape(shapeType, args[0]!!)
                }
                "clear" -> { shapes.clear(); null }
                "setMapStyle" -> true
                "setPadding" -> { padding.set(args[0] as Int, args[1] as Int, args[2] as Int, args[3] as Int); null }
                "snapshot" -> {
                    val ready = args[0] as ISnapshotReadyCallback
                    val into = (args[1] as IObjectWrapper?)?.let { ObjectWrapper.unwrap<Bitmap>(it) }
                    main.post { ready.onSnapshotReady(picture(into)) }
                }
                else -> unsupported(name)
            }
        }

        /** A snapshot: the map's view as it draws itself (the stand-in renders no tiles or shapes). */
        private fun picture(into: Bitmap?): Bitmap {
            val bitmap = into ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view()?.draw(Canvas(bitmap))
            return bitmap
        }

        /** A marker, line, circle, polygon or tile overlay of [type]: what its options gave it and its setters changed, until removed. */
        private fun shape(type: Class<*>, options: Any): Any {
            val id = "${type.simpleName}-${++shapesMade}"
            val property = { methodName: String -> methodName.replace(Regex("^(get|set|is)"), "") }
            val properties = options.javaClass.methods
                .filter { it.declaringClass == options.javaClass && it.parameterCount == 0 && it.name.matches(Regex("^(get|is)[A-Z].*")) }
                .associateTo(mutableMapOf<String, Any?>()) { property(it.name) to it.invoke(options) }
            var tag: IObjectWrapper? = null
            val shape = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
                val name = method.name
                val arg = args?.singleOrNull()
                when {
                    name == "remove" -> { shapes.remove(self); null }
                    name == "getId" -> id
                    // Tags (zze, zzk) and a marker's icon (zzg) come wrapped.
                    name == "zze" -> { tag = arg as IObjectWrapper?; null }
                    name == "zzk" -> tag ?: ObjectWrapper.wrap(null)
                    name == "zzg" -> { properties["Icon"] = arg; null }
                    // Two shapes are the same when they are one (equals: zza, zzb, zzj with the other; hashCode: zzj).
                    name == "zzj" && args == null -> System.identityHashCode(self)
                    name == "equals" || name.startsWith("zz") && type.isInstance(arg) -> self === arg
                    name == "hashCode" -> System.identityHashCode(self)
                    name == "toString" -> "$id stand-in"
                    name.startsWith("set") -> { properties[property(name)] = if (args.size == 1) arg else args.toList(); null }
                    name.startsWith("get") || name.startsWith("is") ->
                        properties[property(name)] ?: if (method.returnType == java.lang.Boolean.TYPE) false else null
                    // showInfoWindow and hideInfoWindow do nothing here, unlike the library, which
                    // opens and closes the marker's info window.
                    name in listOf("showInfoWindow", "hideInfoWindow", "clearTileCache", "asBinder") -> null
                    else -> unsupported(name)
                }
            }
            shapes[shape] = properties
            return shape
        }

        /** A tap at ([x], [y]) of the map's view: the marker shown on top there, its icon hung from its anchor at its position, is clicked. */
        fun tap(x: Float, y: Float) {
            val marker = shapes.entries.reversed()
                .filter { (shape, properties) -> shape is IMarkerDelegate && properties["Visible"] == true }
                .sortedByDescending { (_, properties) -> properties["ZIndex"] as Float }
                .firstOrNull { (_, properties) ->
                    val icon = properties["Icon"].let { ObjectWrapper.unwrap<Bitmap>(if (it is BitmapDescriptor) it.zzb() else it as IObjectWrapper) }
                    val at = toScreen(properties["Position"] as LatLng)
                    val left = at.x - properties["AnchorU"] as Float * icon.width
                    val top = at.y - properties["AnchorV"] as Float * icon.height
                    RectF(left, top, left + icon.width, top + icon.height).contains(x, y)
                }
            // Only the click listener is told, unlike the library, which also moves the camera to
            // the marker and opens its info window when no listener is set or the listener returns
            // false.
            marker?.let { markerClick?.zza(it.key as IMarkerDelegate) }
        }
    }

    /** The fused location provider: the phone's own positions, from GPS. */
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    @Implements(FusedLocationProviderClient::class)
    class FusedLocation {
        private val locationManager get() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!

        @Implementation
        fun getLastLocation(): Task<Location?> = Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
            val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
            listeners.put(callback, listener)?.let { locationManager.removeUpdates(it) }
            // Only the request's interval and smallest displacement are passed on, and updates
            // come from GPS alone; the library's fused provider also uses the request's priority
            // to weigh accuracy against power and can draw on other sources.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, listener, looper ?: Looper.myLooper())
            return Tasks.forResult(null)
        }

        @Implementation
        fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
            listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
            return Tasks.forResult(null)
        }
    }

    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
            when (method.name) {
                "equals" -> self === args?.get(0)
                "hashCode" -> System.identityHashCode(self)
                "toString" -> "${type.simpleName} stand-in"
                else -> answer(method.name, args ?: emptyArray())
            }
        })

    private fun unsupported(name: String): Nothing = throw UnsupportedOperationException("Play services stand-in: $name")
}
