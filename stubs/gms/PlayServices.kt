// Stand-in for the phone's Google Play services under Robolectric, for the parts of them the app's map screens use: the
// map behind SupportMapFragment.getMapAsync (a camera over a Web Mercator projection of the fragment's view, with its
// camera listeners and UI settings) and the fused location provider (the phone's positions, read from its LocationManager).
// A test turns them on with @Config(shadows = [PlayServices.Map::class, PlayServices.FusedLocation::class]).
package stubs.gms

import android.graphics.Point
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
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
import com.google.android.gms.maps.internal.zzn
import com.google.android.gms.maps.internal.zzr
import com.google.android.gms.maps.internal.zzt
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
        private var map: GoogleMap? = null

        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java) { name, args ->
                when (name) {
                    "newLatLngZoom" -> ObjectWrapper.wrap(CameraPosition(args[0] as LatLng, args[1] as Float, 0f, 0f))
                    "newLatLng" -> ObjectWrapper.wrap { c: Camera -> CameraPosition(args[0] as LatLng, c.zoom, 0f, 0f) }
                    "newCameraPosition" -> ObjectWrapper.wrap(args[0] as CameraPosition)
                    "newLatLngBounds" -> ObjectWrapper.wrap { c: Camera -> c.fit(args[0] as LatLngBounds, args[1] as Int) }
                    else -> unsupported(name)
                }
            })
            val m = map ?: GoogleMap(Camera { fragment.view }.delegate()).also { map = it }
            Handler(Looper.getMainLooper()).post { callback.onMapReady(m) }
        }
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
        private val main = Handler(Looper.getMainLooper())

        private val width get() = view()?.width?.takeIf { it > 0 } ?: 1
        private val height get() = view()?.height?.takeIf { it > 0 } ?: 1
        private val world get() = 256.0 * RuntimeEnvironment.getApplication().resources.displayMetrics.density * 2.0.pow(zoom.toDouble())

        private fun x(lon: Double) = (lon + 180) / 360 * world
        private fun y(lat: Double) = sin(lat * PI / 180).let { s -> (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * world }
        private fun lon(x: Double) = x / world * 360 - 180
        private fun lat(y: Double) = (90 - 360 * atan(exp(-(0.5 - y / world) * 2 * PI)) / PI)

        fun toScreen(p: LatLng) = Point((x(p.longitude) - x(target.longitude) + width / 2.0).toInt(), (y(p.latitude) - y(target.latitude) + height / 2.0).toInt())
        fun fromScreen(p: Point) = LatLng(lat(y(target.latitude) + p.y - height / 2.0), lon(x(target.longitude) + p.x - width / 2.0))

        fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
            val at1 = 256.0 * RuntimeEnvironment.getApplication().resources.displayMetrics.density
            fun y1(lat: Double) = sin(lat * PI / 180).let { s -> (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * at1 }
            val dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360 * at1
            val dy = y1(bounds.southwest.latitude) - y1(bounds.northeast.latitude)
            val z = log2(min((width - 2.0 * padding).coerceAtLeast(1.0) / dx.coerceAtLeast(1e-9), (height - 2.0 * padding).coerceAtLeast(1.0) / dy.coerceAtLeast(1e-9)))
            return CameraPosition(bounds.center, z.toFloat().coerceIn(2f, 21f), 0f, 0f)
        }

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
                else -> unsupported(name)
            }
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
