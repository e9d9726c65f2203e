// Stand-in for the charging base: advertises the base configuration service under its serial number and answers the
// app's GATT calls: device info, status (needs location / needs Wi-Fi), Wi-Fi scan (the networks a test puts around
// it), Wi-Fi connect (connected when the SSID is around and the password fits), location, LED relay requests and
// credential pack.
package stubs.devices

import android.bluetooth.BluetoothGattService
import java.util.UUID

class StubBase(serial: String, firmwareRevision: String = "1.0.0") : StubBleDevice(serial, firmwareRevision) {
    /** A network the base can see; a null [psk] is an open network. [authMode] uses the base's numbering (3 = WPA2-PSK). */
    class Network(val ssid: String, val psk: String?, val rssi: Int = -50, val authMode: Int = if (psk == null) 0 else 3)

    val networksAround = mutableListOf<Network>()
    var connectedSsid: String? = null
        private set
    /** Latitude, longitude and accuracy as last written by the app. */
    var location: List<String>? = null
        private set
    /** LED colour codes the app asked the base to pass on, by module serial number. */
    val ledRequests = mutableMapOf<String, Int>()

    private var credentials: List<String>? = null

    override val advertisedService = SERVICE
    override val credentialPackHashChr = CREDENTIAL_PACK_HASH
    override val writeCredentialPackChr = WRITE_CREDENTIAL_PACK

    override fun services(): List<BluetoothGattService> = listOf(
        deviceInfoService(),
        service(SERVICE, writable(CTRL_POINT), notifying(NOTIFY), writable(SET_WIFI_CREDS), writable(SET_LOCATION),
            readable(STATUS, status()), *credentialPackChrs()),
        service(BASE_SERVICE, writable(SET_LED)),
    )

    private fun status() = byteArrayOf(((if (location == null) 1 else 0) or (if (connectedSsid == null) 2 else 0)).toByte())

    override fun onWrite(uuid: UUID, value: ByteArray) {
        when (uuid) {
            SET_WIFI_CREDS -> credentials = nullDelimited(value)
            SET_LOCATION -> {
                location = nullDelimited(value)
                setValue(STATUS, status())
            }
            SET_LED -> nullDelimited(value).let { (moduleId, code) -> ledRequests[moduleId] = code.toInt() }
            CTRL_POINT -> when (value.firstOrNull()) {
                WIFI_START_SCAN -> main.postDelayed({ scanResults() }, WIFI_DELAY_MS)
                WIFI_CONNECT -> main.postDelayed({ connectResult() }, WIFI_DELAY_MS)
            }
        }
    }

    private fun scanResults() {
        // One notification per network: type 0x01, SSID, 0, RSSI, auth mode; then 0x02 for the end of the list. Each goes
        // out in its own connection event, one after the other.
        val packets = networksAround.map { n -> byteArrayOf(1) + n.ssid.toByteArray() + byteArrayOf(0, n.rssi.toByte(), n.authMode.toByte()) } + listOf(byteArrayOf(2))
        packets.forEachIndexed { i, p -> main.postDelayed({ notify(NOTIFY, p) }, i * CONNECTION_INTERVAL_MS) }
    }

    private fun connectResult() {
        val (ssid, psk) = credentials ?: listOf("", "")
        val network = networksAround.find { it.ssid == ssid }
        val reason = when {
            network == null -> NO_AP_FOUND
            network.psk != null && network.psk != psk -> HANDSHAKE_TIMEOUT
            else -> null
        }
        if (reason == null) connectedSsid = ssid
        setValue(STATUS, status())
        notify(NOTIFY, if (reason == null) byteArrayOf(3) else byteArrayOf(4, reason.toByte()))
    }

    companion object {
        val SERVICE = uuid("57B40210")
        val CTRL_POINT = uuid("57B40211")
        val NOTIFY = uuid("57B40212")
        val SET_WIFI_CREDS = uuid("57B40213")
        val SET_LOCATION = uuid("57B40214")
        val STATUS = uuid("57B40215")
        val CREDENTIAL_PACK_HASH = uuid("57B40216")
        val WRITE_CREDENTIAL_PACK = uuid("57B40217")
        val BASE_SERVICE = uuid("57B40230")
        val SET_LED = uuid("57B40231")
        const val WIFI_START_SCAN: Byte = 1
        const val WIFI_CONNECT: Byte = 2
        const val HANDSHAKE_TIMEOUT = 15
        const val NO_AP_FOUND = 201
        const val WIFI_DELAY_MS = 2000L
        const val CONNECTION_INTERVAL_MS = 100L
    }
}
