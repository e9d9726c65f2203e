// Stand-in for the collar (module): advertises the collar service under its serial number and answers the app's GATT
// calls: device info, charge state, attach, time, LED colour, phone location, GPS test and credential pack. Its own
// reports of steps and positions go to the app as proxy requests ({"reports":[...]} in packets the app reads), and the
// app's response ({"ledColorCode", "time", ...} after a uint16 status) is applied; with no phone connected after a GPS
// test, they go through the cellular link a test gives it.
package stubs.devices

import android.bluetooth.BluetoothGattService
import com.google.gson.Gson
import stubs.server.StubServer
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.util.UUID

class StubCollar(serial: String, firmwareRevision: String = "2.0.0") : StubBleDevice(serial, firmwareRevision) {
    /** On its charging cable: reported in the charge state, which activation asks for. */
    var charging = true
        set(value) {
            field = value
            setValue(CHARGE_STATE, chargeState())
        }
    var latitude: Double? = null
    var longitude: Double? = null
    var accuracy = 10.0
    var battery = 80
    var cellSignal = 80
    /** Sends a collar request over the cellular network and returns the server's moduleResponse (see [cellularLink]). */
    var cellular: ((String) -> String?)? = null

    var attached = false
        private set
    var ledColorCode: Int? = null
        private set
    var lastResponse: Map<String, Any?>? = null
        private set

    private val reports = mutableListOf<Map<String, Any?>>()
    private var timeSetTo: Long? = null
    private var timeSetAt = 0L
    private var requestId = 0
    private var inFlight: Int? = null
    private var sending = emptyList<Map<String, Any?>>()
    private val packets = ArrayDeque<ByteArray>()
    private val response = ByteArrayOutputStream()

    override val advertisedService = SERVICE
    override val credentialPackHashChr = CREDENTIAL_PACK_HASH
    override val writeCredentialPackChr = WRITE_CREDENTIAL_PACK

    override fun services(): List<BluetoothGattService> = listOf(
        deviceInfoService(),
        service(SERVICE, notifying(NOTIFY), writable(CTRL_POINT), writable(SET_TIME), writable(SET_LED),
            readable(CHARGE_STATE, chargeState()), writable(SET_LOCATION), writable(START_PENDING_REPORT)),
        service(PROXY_SERVICE, notifying(PROXY_NOTIFY), readable(PROXY_REQUEST, ByteArray(0)), writable(PROXY_RESPONSE)),
        service(CONFIG_SERVICE, *credentialPackChrs()),
    )

    /** Counts steps over the last [durationSeconds], with the current position when it has one. */
    fun walk(steps: Int, durationSeconds: Double = 60.0) = report("steps" to steps, "duration" to durationSeconds)

    fun moveTo(latitude: Double, longitude: Double, accuracy: Double = 10.0) {
        this.latitude = latitude
        this.longitude = longitude
        this.accuracy = accuracy
    }

    private fun report(vararg values: Pair<String, Any?>) {
        reports += linkedMapOf("date" to Instant.ofEpochMilli(clock()).toString(), *values, "lat" to latitude, "lon" to longitude,
            "accuracy" to latitude?.let { accuracy }, "battery" to battery)
        main.postDelayed({ ready() }, REPORT_DELAY_MS)
    }

    private fun clock() = timeSetTo?.let { it + System.currentTimeMillis() - timeSetAt } ?: System.currentTimeMillis()

    private fun chargeState() = byteArrayOf(0, if (charging) 3 else 0)

    private fun request() = Gson().toJson(mapOf("reports" to sending))

    /** Raises a proxy request carrying the pending reports, when the app listens and none is under way. */
    private fun ready() {
        if (inFlight != null || reports.isEmpty() || !isSubscribed(PROXY_NOTIFY)) return
        val id = requestId++ % 16
        sending = reports.toList()
        val body = request().toByteArray()
        val chunk = mtu - 3 - 2
        packets.clear()
        for (seq in 0..(body.size - 1) / chunk) {
            val part = body.copyOfRange(seq * chunk, minOf(body.size, (seq + 1) * chunk))
            val last = (seq + 1) * chunk >= body.size
            packets += header(seq or (id shl 11) or (if (last) 0x8000 else 0)) + part
        }
        setValue(PROXY_REQUEST, packets.first())
        inFlight = id
        response.reset()
        notify(PROXY_NOTIFY, byteArrayOf(0) + ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(id).array())
    }

    override fun onRead(uuid: UUID) {
        if (uuid == PROXY_REQUEST && packets.size > 1) {
            packets.removeFirst()
            setValue(PROXY_REQUEST, packets.first())
        }
    }

    override fun onSubscribed(uuid: UUID) {
        if (uuid == PROXY_NOTIFY) main.postDelayed({ ready() }, REPORT_DELAY_MS)
    }

    override fun onDisconnected() {
        inFlight = null
    }

    override fun onWrite(uuid: UUID, value: ByteArray) {
        when (uuid) {
            CTRL_POINT -> if (value.firstOrNull() == ATTACH) attached = true
            SET_TIME -> {
                timeSetTo = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).long
                timeSetAt = System.currentTimeMillis()
            }
            SET_LED -> ledColorCode = value[0].toInt() and 0xFF
            START_PENDING_REPORT -> main.postDelayed({ gpsFix() }, GPS_FIX_MS)
            PROXY_RESPONSE -> {
                // Packets: uint16 LE header (bits 0-10 sequence, 11-14 request id, 15 last), then the body.
                val h = ByteBuffer.wrap(value, 0, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
                if ((h shr 11) and 0xF != inFlight) return
                response.write(value, 2, value.size - 2)
                if (h and 0x8000 != 0) {
                    inFlight = null
                    val bytes = response.toByteArray()
                    val status = ByteBuffer.wrap(bytes, 0, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt()
                    if (status == 200) accepted(String(bytes, 2, bytes.size - 2))
                    main.postDelayed({ ready() }, REPORT_DELAY_MS)
                }
            }
        }
    }

    private fun gpsFix() {
        if (latitude != null) report("gps" to true, "cell" to cellSignal)
        val link = cellular
        if (isConnected || link == null || reports.isEmpty()) return
        sending = reports.toList()
        link(request())?.let { accepted(it) }
    }

    private fun accepted(moduleResponse: String) {
        reports.removeAll { r -> sending.any { it === r } }
        @Suppress("UNCHECKED_CAST")
        val r = (Gson().fromJson(moduleResponse.ifEmpty { "{}" }, Map::class.java) as Map<String, Any?>)
        lastResponse = r
        (r["ledColorCode"] as? Number)?.let { ledColorCode = it.toInt() }
        (r["time"] as? String)?.let {
            timeSetTo = Instant.parse(it).toEpochMilli()
            timeSetAt = System.currentTimeMillis()
        }
    }

    private fun header(v: Int) = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(v.toShort()).array()

    companion object {
        val SERVICE = uuid("57B40001")
        val NOTIFY = uuid("57B40002")
        val SET_TIME = uuid("57B40006")
        val CTRL_POINT = uuid("57B40007")
        val SET_LED = uuid("57B4000C")
        val CHARGE_STATE = uuid("57B4000D")
        val SET_LOCATION = uuid("57B4000E")
        val START_PENDING_REPORT = uuid("57B40010")
        val PROXY_SERVICE = uuid("57B43001")
        val PROXY_NOTIFY = uuid("57B43002")
        val PROXY_REQUEST = uuid("57B43003")
        val PROXY_RESPONSE = uuid("57B43004")
        val CONFIG_SERVICE = uuid("57B40210")
        val CREDENTIAL_PACK_HASH = uuid("57B40216")
        val WRITE_CREDENTIAL_PACK = uuid("57B40217")
        const val ATTACH: Byte = 0x01
        const val REPORT_DELAY_MS = 1000L
        const val GPS_FIX_MS = 5000L
    }
}

/** A collar's cellular link to the server stand-in: submits its request as the given household member would. */
fun StubServer.cellularLink(collar: StubCollar, email: String): (String) -> String? {
    val session = newSession(email)
    return { request ->
        val body = Gson().toJson(mapOf(
            "query" to "mutation(\$m: String!, \$r: String) { submitReports(moduleId: \$m, moduleRequest: \$r) { moduleResponse } }",
            "variables" to mapOf("m" to collar.serial, "r" to request)))
        val c = URL("$url/graphql").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("X-Session-Id", session)
        c.outputStream.use { it.write(body.toByteArray()) }
        val reply = Gson().fromJson(c.inputStream.reader().readText(), Map::class.java)
        ((reply["data"] as? Map<*, *>)?.get("submitReports") as? Map<*, *>)?.get("moduleResponse") as? String
    }
}
