// Stand-in for the app's server: its in-memory store (accounts, households, pets, devices, social data, reports),
// filled from seed.json.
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

typealias JsonMap = Map<String, Any?>

class User(val id: String, var email: String, var password: String, var firstName: String, var lastName: String?) {
    var phone: String? = null
    var news = true
    var staff = false
    var pendingCode: Pair<String, String>? = null
    val contacts = mutableListOf<JsonMap>()
    val handsets = mutableSetOf<String>()
    var billing: Billing? = null
    var lastLoc: Loc? = null
    val likedArticles = mutableSetOf<String>()
    var passwordResets = 0
}

class Billing(val code: String) {
    var address: JsonMap? = null
    var token: String? = null
}

class Household(val id: String) {
    val roles = linkedMapOf<User, String>()
    val invites = mutableListOf<Invite>()
    var optedOut = false
    val wifi = mutableListOf<Wifi>()
    var paid = false
}

class Invite(
    val code: String,
    val household: Household,
    val role: String,
    val phone: String,
    val firstName: String?,
    val lastName: String?,
    val expires: Instant
) {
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

class Sub(val id: String, val plan: JsonMap, val start: Instant)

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

class Pack(
    val id: String,
    val name: String,
    val category: String,
    val abbreviation: String?,
    val photo: Photo?,
    val allDogs: Boolean,
    val city: String?,
    val breedId: String?
) {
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

class Loc(
    val date: Instant,
    val lat: Double,
    val lon: Double,
    val acc: Double?,
    val via: String,
    val ssid: String? = null,
    val base: String? = null,
    val user: User? = null,
    val cell: Int? = null,
    val battery: Int? = null
)

class Follow(val follower: Pet, val followed: Pet, val date: Instant)

class Store(seedText: String, val now: () -> Instant = Instant::now) {
    private var lastId = 0
    fun newId(prefix: String) = "$prefix-${++lastId}"

    val seed: JsonMap = Gson().fromJson<JsonMap>(seedText, Map::class.java)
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
    val flags = (seed.map("settings").map("dynamicSettings")).toMutableMap()
    val logLines = mutableListOf<String>()
    val segCache = mutableMapOf<Pet, Pair<Pair<Int, Int>, List<Seg>>>()
    val gson = Gson()
    val breeds = seed.list("breeds")
    val plans = seed.list("plans")
    val articles = seed.list("articles").map { article ->
        article + ("date" to now().minus(Duration.ofDays(article.int("daysAgo").toLong())))
    }
    val external = seed.list("externalMedia").mapIndexed { index, media ->
        photo(now().minus(Duration.ofDays(index + 1L))).also {
            it.color = media.string("color")!!
            it.externalName = seed.string("externalAccount")
        }
    }

    init {
        val zone = ZoneId.of(seed.string("seedTimeZone"))
        val petsByName = mutableMapOf<String, Pet>()
        seed.list("households").forEachIndexed { householdIndex, householdSeed ->
            val household = Household(newId("household")).also { households += it }
            household.optedOut = householdSeed["optedOut"] == true
            householdSeed.list("users").forEach { userSeed ->
                val user = User(
                    newId("user"),
                    userSeed.string("email")!!,
                    userSeed.string("password")!!,
                    userSeed.string("firstName")!!,
                    userSeed.string("lastName")
                )
                user.phone = userSeed.string("phone")
                user.staff = userSeed["staff"] == true
                users += user
                household.roles[user] = userSeed.string("role") ?: "OWNER"
            }
            householdSeed.list("places").forEach { placeSeed ->
                places += Place(newId("place"), household, placeSeed.string("name")!!).apply {
                    lat = placeSeed.double("lat")
                    lon = placeSeed.double("lon")
                    radius = placeSeed.double("radius")
                    address = placeSeed.string("address")
                }
            }
            householdSeed.list("pets").forEachIndexed { petIndex, petSeed ->
                val created = now().minus(Duration.ofDays(seed.int("historyDays") + 1L))
                val pet = Pet(newId("pet"), household, petSeed.string("name")!!, created)
                pet.gender = petSeed.string("gender")!!
                pet.breedId = petSeed.string("breedId")
                pet.purebred = petSeed["purebred"] == true
                pet.year = petSeed.int("year")
                pet.month = petSeed["month"]?.let { (it as Double).toInt() }
                pet.weight = petSeed.double("weight")
                pet.city = petSeed.string("city")
                pet.fiHandle = petSeed.string("fiHandle")
                pets += pet
                petsByName[pet.name] = pet
                petSeed.list("photos").forEach { photoSeed ->
                    photo(now().minus(Duration.ofHours(photoSeed.int("hoursAgo").toLong()))).apply {
                        this.pet = pet
                        user = household.roles.keys.first()
                        color = photoSeed.string("color")!!
                        caption = photoSeed.string("caption")
                        community = photoSeed["community"] == true
                    }
                }
                pet.photo = photos.values.firstOrNull { it.pet == pet }
                petSeed.string("module")?.let { module ->
                    val info = mutableMapOf<String, Any?>(
                        "serialNumber" to module,
                        "firmwareRevision" to "2.0.0",
                        "series" to 2
                    )
                    devices[module] = Device(newId("device"), module, info).apply {
                        this.pet = pet
                        led = petSeed.int("led")
                    }
                }
                val random = Random(householdIndex * 31 + petIndex)
                history(pet, petSeed.double("lat"), petSeed.double("lon"), petSeed.int("dailySteps"), zone, random)
            }
        }
        seed.list("spareCollars").forEach { collarSeed ->
            collarSeed.string("serial")!!.let { serial ->
                val info = mutableMapOf<String, Any?>(
                    "serialNumber" to serial,
                    "firmwareRevision" to collarSeed.string("firmwareRevision"),
                    "series" to collarSeed.int("series")
                )
                devices[serial] = Device(newId("device"), serial, info)
            }
        }
        seed.list("spareBases").forEach { baseSeed ->
            baseSeed.string("serial")!!.let { bases[it] = Base(newId("base"), it) }
        }
        seed.list("packs").forEach { packSeed ->
            val photo = packSeed.string("color")?.let { color -> photo(now()).also { it.color = color } }
            packs += Pack(
                newId("pack"),
                packSeed.string("name")!!,
                packSeed.string("category")!!,
                packSeed.string("abbreviation"),
                photo,
                packSeed["allDogs"] == true,
                packSeed.string("city"),
                packSeed.string("breedId")
            )
        }
        seed.list("follows").forEach { followSeed ->
            val date = now().minus(Duration.ofHours(followSeed.int("hoursAgo").toLong()))
            follows += Follow(petsByName[followSeed.string("from")]!!, petsByName[followSeed.string("to")]!!, date)
        }
        seed.list("likes").forEach { likeSeed ->
            val photo = photos.values.first { it.pet == petsByName[likeSeed.string("photoOf")] }
            val liker = petsByName[likeSeed.string("by")]!!
            photo.likes[liker.id] = now().minus(Duration.ofHours(likeSeed.int("hoursAgo").toLong()))
        }
        seed.list("comments").forEach { commentSeed ->
            val commenter = petsByName[commentSeed.string("by")]!!
            val photo = photos.values.first { it.pet == petsByName[commentSeed.string("photoOf")] }
            Comment(
                newId("comment"),
                photo,
                commenter,
                commenter.household.roles.keys.first(),
                commentSeed.string("text")!!,
                now().minus(Duration.ofHours(commentSeed.int("hoursAgo").toLong()))
            ).also { comments[it.id] = it }
        }
    }

    fun photo(date: Instant) = Photo(newId("photo"), date).also { photos[it.id] = it }

    private fun history(pet: Pet, lat: Double, lon: Double, daily: Int, zone: ZoneId, random: Random) {
        val walks = listOf(450 to 40, 750 to 20, 1080 to 45)
        var time = LocalDate.now(zone).minusDays(seed.int("historyDays").toLong()).atStartOfDay(zone).toInstant()
        var factor = 1.0
        while (time < now()) {
            val local = time.atZone(zone)
            val minuteOfDay = local.hour * 60 + local.minute
            if (minuteOfDay == 0) factor = 0.6 + random.nextDouble() * 0.8
            val walk = walks.firstOrNull { minuteOfDay >= it.first && minuteOfDay < it.first + it.second }
            val steps = when {
                walk != null -> daily * factor * 0.7 / 105 * 5 * (0.8 + random.nextDouble() * 0.4)
                minuteOfDay < 390 || minuteOfDay >= 1320 || minuteOfDay in 840..929 -> random.nextInt(0, 6).toDouble()
                else -> daily * factor * 0.3 / 825 * 5 * (0.5 + random.nextDouble())
            }
            pet.steps += Steps(time, steps.toInt(), 300.0)
            if (walk != null) {
                val angle = 2 * PI * (minuteOfDay - walk.first) / walk.second
                val walkLat = lat + 0.004 * sin(angle)
                val walkLon = lon + 0.005 * (1 - cos(angle))
                pet.locs += Loc(time, walkLat, walkLon, 8.0, "GPS", cell = 70, battery = 80)
            } else if (minuteOfDay % 60 == 0) {
                val ssid = "${pet.household.roles.keys.first().lastName} Home"
                pet.locs += Loc(time, lat, lon, 20.0, "WIFI", ssid = ssid, battery = 90)
            }
            time = time.plusSeconds(300)
        }
    }

    fun user(email: String) = users.firstOrNull { it.email.equals(email.trim(), true) }
    fun petsOf(user: User) = pets.filter { user in it.household.roles }
    fun householdsOf(user: User) = households.filter { user in it.roles }
    fun deviceOf(pet: Pet) = devices.values.firstOrNull { it.pet == pet }
}

fun JsonMap.string(key: String) = this[key] as String?
fun JsonMap.double(key: String) = (this[key] as Number).toDouble()
fun JsonMap.int(key: String) = (this[key] as Number).toInt()
fun JsonMap.boolean(key: String) = this[key] as Boolean?

@Suppress("UNCHECKED_CAST")
fun JsonMap.map(key: String) = (this[key] ?: emptyMap<String, Any?>()) as JsonMap

@Suppress("UNCHECKED_CAST")
fun JsonMap.list(key: String) = (this[key] ?: emptyList<JsonMap>()) as List<JsonMap>

fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val radiansPerDegree = PI / 180
    val latSine = sin((lat2 - lat1) * radiansPerDegree / 2)
    val lonSine = sin((lon2 - lon1) * radiansPerDegree / 2)
    val haversine = latSine * latSine +
        cos(lat1 * radiansPerDegree) * cos(lat2 * radiansPerDegree) * (lonSine * lonSine)
    return 2 * 6371000 * asin(sqrt(haversine))
}

val UTC: ZoneId = ZoneOffset.UTC
