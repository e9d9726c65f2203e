// Stand-in for the app's server: its in-memory store (accounts, households, pets, devices, social data, reports), filled from seed.json.
package stubs.server

import com.google.gson.Gson
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

typealias M = Map<String, Any?>

class User(val id: String, var email: String, var password: String, var firstName: String, var lastName: String?) {
    var phone: String? = null
    var news = true
    var staff = false
    var pendingCode: Pair<String, String>? = null
    val contacts = mutableListOf<M>()
    val handsets = mutableSetOf<String>()
    var billing: Billing? = null
    var lastLoc: Loc? = null
    val likedArticles = mutableSetOf<String>()
    var passwordResets = 0
}

class Billing(val code: String) {
    var address: M? = null
    var token: String? = null
}

class Household(val id: String) {
    val roles = linkedMapOf<User, String>()
    val invites = mutableListOf<Invite>()
    var optedOut = false
    val wifi = mutableListOf<Wifi>()
    var paid = false
}

class Invite(val code: String, val household: Household, val role: String, val phone: String, val firstName: String?, val lastName: String?, val expires: Instant) {
    var state = "OUTSTANDING"
}

class Wifi(val ssid: String, var psk: String?, var hidden: Boolean, var lat: Double, var lon: Double)

class Pet(val id: String, var household: Household, var name: String, val created: Instant) {
    var gender = "MALE"
    var breedId: String? = null
    var purebred = false
    var year = LocalDate.now().year
    var month: Int? = null
    var day: Int? = null
    var weight = 10.0
    var city: String? = null
    var fiHandle: String? = null
    var instagram: String? = null
    var stepGoal: Int? = null
    var photo: Photo? = null
    var ranked = true
    val alerts = mutableMapOf<String, Pair<Boolean, Boolean>>()
    var alertsOn = true
    var alertMode = "SMART"
    var offlineMinutes: Int? = null
    val steps = mutableListOf<Steps>()
    val locs = mutableListOf<Loc>()
}

class Device(val id: String, val moduleId: String, val info: MutableMap<String, Any?>) {
    var pet: Pet? = null
    var led = 1
    var mode = "NORMAL"
    var ledOn = true
    var ledOffAt: Instant? = null
    var sub: Sub? = null
    val capabilities = mutableListOf("USER_LED", "WIFI", "REMOTE_LOG", "SLEEP_TRACKING")
}

class Sub(val id: String, val plan: M, val start: Instant)

class Base(val id: String, val serial: String) {
    var household: Household? = null
    var name = "Charging Base ${serial.takeLast(4)}"
    var lat: Double? = null
    var lon: Double? = null
    var accurate = false
    var updated: Instant = Instant.now()
}

class Photo(val id: String, val date: Instant) {
    var pet: Pet? = null
    var user: User? = null
    var caption: String? = null
    var bytes: ByteArray? = null
    var type = "image/png"
    var color = "#8899aa"
    var community = false
    var externalName: String? = null
    var link: String? = null
    var uploader: User? = null
    val likes = linkedMapOf<String, Instant>()
}

class Comment(val id: String, val photo: Photo, val pet: Pet, val user: User, val text: String, val date: Instant) {
    var deleted = false
    var hidden = false
}

class Pack(val id: String, val name: String, val category: String, val abbreviation: String?, val photo: Photo?, val allDogs: Boolean, val city: String?, val breedId: String?) {
    val joined = mutableMapOf<String, Instant>()
    val left = mutableSetOf<String>()
}

class Place(val id: String, val household: Household, var name: String) {
    var address: String? = null
    var type = "CIRCLE"
    var lat = 0.0
    var lon = 0.0
    var radius = 100.0
    var coords: List<Pair<Double, Double>>? = null
}

class Steps(val date: Instant, val steps: Int, val seconds: Double) {
    val end: Instant get() = date.plusMillis((seconds * 1000).toLong())
}

class Loc(val date: Instant, val lat: Double, val lon: Double, val acc: Double?, val via: String, val ssid: String? = null, val base: String? = null,
          val user: User? = null, val cell: Int? = null, val battery: Int? = null)

class Follow(val from: Pet, val to: Pet, val date: Instant)

class Store(seedText: String, val now: () -> Instant = Instant::now) {
    private var n = 0
    fun id(prefix: String) = "$prefix-${++n}"

    val seed: M = Gson().fromJson<M>(seedText, Map::class.java)
    val users = mutableListOf<User>()
    val households = mutableListOf<Household>()
    val pets = mutableListOf<Pet>()
    val devices = mutableMapOf<String, Device>()
    val bases = mutableMapOf<String, Base>()
    val photos = linkedMapOf<String, Photo>()
    val comments = linkedMapOf<String, Comment>()
    val packs = mutableListOf<Pack>()
    val places = mutableListOf<Place>()
    val follows = mutableListOf<Follow>()
    val blocks = mutableSetOf<Pair<String, String>>()
    val claps = mutableMapOf<String, MutableMap<String, Instant>>()
    val sessions = mutableMapOf<String, User>()
    val igTokens = mutableMapOf<String, Pet>()
    val flags = (seed.m("settings").m("dynamicSettings")).toMutableMap()
    val logLines = mutableListOf<String>()
    val segCache = mutableMapOf<Pet, Pair<Pair<Int, Int>, List<Seg>>>()
    val gson = Gson()
    val breeds = seed.l("breeds")
    val plans = seed.l("plans")
    val articles = seed.l("articles").map { a -> a + ("date" to now().minus(Duration.ofDays(a.i("daysAgo").toLong()))) }
    val external = seed.l("externalMedia").mapIndexed { i, m -> photo(now().minus(Duration.ofDays(i + 1L))).also { it.color = m.s("color")!!; it.externalName = seed.s("externalAccount") } }

    init {
        val zone = ZoneId.of(seed.s("seedTimeZone"))
        val byName = mutableMapOf<String, Pet>()
        seed.l("households").forEachIndexed { hi, hm ->
            val h = Household(id("household")).also { households += it }
            h.optedOut = hm["optedOut"] == true
            hm.l("users").forEach { um ->
                val u = User(id("user"), um.s("email")!!, um.s("password")!!, um.s("firstName")!!, um.s("lastName"))
                u.phone = um.s("phone"); u.staff = um["staff"] == true
                users += u; h.roles[u] = um.s("role") ?: "OWNER"
            }
            hm.l("places").forEach { pm ->
                places += Place(id("place"), h, pm.s("name")!!).apply { lat = pm.d("lat"); lon = pm.d("lon"); radius = pm.d("radius"); address = pm.s("address") }
            }
            hm.l("pets").forEachIndexed { pi, pm ->
                val p = Pet(id("pet"), h, pm.s("name")!!, now().minus(Duration.ofDays(seed.i("historyDays") + 1L)))
                p.gender = pm.s("gender")!!; p.breedId = pm.s("breedId"); p.purebred = pm["purebred"] == true
                p.year = pm.i("year"); p.month = pm["month"]?.let { (it as Double).toInt() }; p.weight = pm.d("weight")
                p.city = pm.s("city"); p.fiHandle = pm.s("fiHandle")
                pets += p; byName[p.name] = p
                pm.l("photos").forEach { ph ->
                    photo(now().minus(Duration.ofHours(ph.i("hoursAgo").toLong()))).apply {
                        pet = p; user = h.roles.keys.first(); color = ph.s("color")!!; caption = ph.s("caption"); community = ph["community"] == true
                    }
                }
                p.photo = photos.values.firstOrNull { it.pet == p }
                pm.s("module")?.let { devices[it] = Device(id("device"), it, mutableMapOf("serialNumber" to it, "firmwareRevision" to "2.0.0", "series" to 2)).apply { pet = p; led = pm.i("led") } }
                history(p, pm.d("lat"), pm.d("lon"), pm.i("dailySteps"), zone, Random(hi * 31 + pi))
            }
        }
        seed.l("spareCollars").forEach { m -> m.s("serial")!!.let { devices[it] = Device(id("device"), it, mutableMapOf("serialNumber" to it, "firmwareRevision" to m.s("firmwareRevision"), "series" to m.i("series"))) } }
        seed.l("spareBases").forEach { m -> m.s("serial")!!.let { bases[it] = Base(id("base"), it) } }
        seed.l("packs").forEach { pm ->
            val photo = pm.s("color")?.let { c -> photo(now()).also { it.color = c } }
            packs += Pack(id("pack"), pm.s("name")!!, pm.s("category")!!, pm.s("abbreviation"), photo, pm["allDogs"] == true, pm.s("city"), pm.s("breedId"))
        }
        seed.l("follows").forEach { f -> follows += Follow(byName[f.s("from")]!!, byName[f.s("to")]!!, now().minus(Duration.ofHours(f.i("hoursAgo").toLong()))) }
        seed.l("likes").forEach { f -> photos.values.first { it.pet == byName[f.s("photoOf")] }.likes[byName[f.s("by")]!!.id] = now().minus(Duration.ofHours(f.i("hoursAgo").toLong())) }
        seed.l("comments").forEach { c ->
            val by = byName[c.s("by")]!!
            val ph = photos.values.first { it.pet == byName[c.s("photoOf")] }
            Comment(id("comment"), ph, by, by.household.roles.keys.first(), c.s("text")!!, now().minus(Duration.ofHours(c.i("hoursAgo").toLong()))).also { comments[it.id] = it }
        }
    }

    fun photo(date: Instant) = Photo(id("photo"), date).also { photos[it.id] = it }

    private fun history(p: Pet, lat: Double, lon: Double, daily: Int, zone: ZoneId, rnd: Random) {
        val walks = listOf(450 to 40, 750 to 20, 1080 to 45)
        var t = LocalDate.now(zone).minusDays(seed.i("historyDays").toLong()).atStartOfDay(zone).toInstant()
        var factor = 1.0
        while (t < now()) {
            val local = t.atZone(zone)
            val m = local.hour * 60 + local.minute
            if (m == 0) factor = 0.6 + rnd.nextDouble() * 0.8
            val walk = walks.firstOrNull { m >= it.first && m < it.first + it.second }
            val steps = when {
                walk != null -> daily * factor * 0.7 / 105 * 5 * (0.8 + rnd.nextDouble() * 0.4)
                m < 390 || m >= 1320 || m in 840..929 -> rnd.nextInt(0, 6).toDouble()
                else -> daily * factor * 0.3 / 825 * 5 * (0.5 + rnd.nextDouble())
            }
            p.steps += Steps(t, steps.toInt(), 300.0)
            if (walk != null) {
                val a = 2 * PI * (m - walk.first) / walk.second
                p.locs += Loc(t, lat + 0.004 * sin(a), lon + 0.005 * (1 - cos(a)), 8.0, "GPS", cell = 70, battery = 80)
            } else if (m % 60 == 0) p.locs += Loc(t, lat, lon, 20.0, "WIFI", ssid = "${p.household.roles.keys.first().lastName} Home", battery = 90)
            t = t.plusSeconds(300)
        }
    }

    fun user(email: String) = users.firstOrNull { it.email.equals(email.trim(), true) }
    fun petsOf(u: User) = pets.filter { u in it.household.roles }
    fun householdsOf(u: User) = households.filter { u in it.roles }
    fun deviceOf(p: Pet) = devices.values.firstOrNull { it.pet == p }
}

fun M.s(k: String) = this[k] as String?
fun M.d(k: String) = (this[k] as Number).toDouble()
fun M.i(k: String) = (this[k] as Number).toInt()
fun M.b(k: String) = this[k] as Boolean?
@Suppress("UNCHECKED_CAST") fun M.m(k: String) = (this[k] ?: emptyMap<String, Any?>()) as M
@Suppress("UNCHECKED_CAST") fun M.l(k: String) = (this[k] ?: emptyList<M>()) as List<M>

fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = PI / 180
    val h = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).let { it * it }
    return 2 * 6371000 * asin(sqrt(h))
}

val UTC: ZoneId = ZoneOffset.UTC
