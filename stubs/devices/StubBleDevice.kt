// Stand-in for the radio side of the app's Bluetooth LE devices (collar and charging base) under Robolectric: a GATT
// table served through ShadowBluetoothGatt to the connection the app opens, the reads, writes and notifications on it,
// the credential pack a device holds, and its advertisement. StubCollar and StubBase fill in what each device answers.
package stubs.devices

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.UUID

abstract class StubBleDevice(val serial: String, val firmwareRevision: String) {
    val address: String = serial.hashCode().let { h -> "C0:FE:%02X:%02X:%02X:%02X".format(h ushr 24 and 0xFF, h ushr 16 and 0xFF, h ushr 8 and 0xFF, h and 0xFF) }
    var rssi = -60
    var mtu = 23
        private set
    val isConnected: Boolean get() = gatt != null
    var inRange = false
        internal set

    /** The credential pack last written to the device, and the lowercase SHA-256 hex it reports for it ("" when none). */
    var credentialPack: ByteArray? = null
        private set
    val credentialHash: String get() = credentialPack?.let { p -> MessageDigest.getInstance("SHA-256").digest(p).joinToString("") { "%02x".format(it) } } ?: ""

    protected abstract val advertisedService: UUID
    protected abstract val credentialPackHashChr: UUID
    protected abstract val writeCredentialPackChr: UUID
    protected abstract fun services(): List<BluetoothGattService>
    protected abstract fun onWrite(uuid: UUID, value: ByteArray)
    protected open fun onRead(uuid: UUID) {}
    protected open fun onSubscribed(uuid: UUID) {}
    protected open fun onDisconnected() {}

    protected val main = Handler(Looper.getMainLooper())
    private val characteristics = mutableMapOf<UUID, BluetoothGattCharacteristic>()
    private val gattServices by lazy { services() }
    private val subscribed = mutableSetOf<UUID>()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private val pack = ByteArrayOutputStream()

    protected fun service(uuid: UUID, vararg chrs: BluetoothGattCharacteristic) =
        BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { chrs.forEach { addCharacteristic(it) } }

    protected fun readable(uuid: UUID, value: ByteArray) = chr(uuid, BluetoothGattCharacteristic.PROPERTY_READ).apply { this.value = value }

    protected fun writable(uuid: UUID) =
        chr(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)

    protected fun notifying(uuid: UUID) = chr(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    protected fun deviceInfoService() = service(DEVICE_INFO_SERVICE,
        readable(SERIAL_NUMBER, serial.toByteArray()), readable(FIRMWARE_REVISION, firmwareRevision.toByteArray()))

    protected fun credentialPackChrs() = arrayOf(readable(credentialPackHashChr, credentialHash.toByteArray()), writable(writeCredentialPackChr))

    private fun chr(uuid: UUID, properties: Int) =
        BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
            .also { characteristics[uuid] = it }

    /** Sets what the next read of a characteristic returns. */
    protected fun setValue(uuid: UUID, value: ByteArray) {
        gattServices
        characteristics.getValue(uuid).value = value
    }

    protected fun isSubscribed(uuid: UUID) = gatt != null && uuid in subscribed

    /** Sends a notification, if the app has turned notifications on for that characteristic. */
    protected fun notify(uuid: UUID, value: ByteArray): Boolean {
        val g = gatt ?: return false
        if (uuid !in subscribed) return false
        val chr = characteristics.getValue(uuid)
        chr.value = value
        // The whole value reaches the app's callback at once, on the calling thread. Over a real
        // link, a notification carries at most mtu − 3 bytes (20 at the default 23), and Android
        // delivers it asynchronously from the Bluetooth stack.
        app!!.onCharacteristicChanged(g, chr, value)
        return true
    }

    private fun writeCredentialPack(bytes: ByteArray) {
        // Each chunk: uint16 LE header (bit 15 = last chunk, bits 0-14 = offset), then the payload.
        val header = ByteBuffer.wrap(bytes, 0, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
        if (header and 0x7FFF == 0) pack.reset()
        pack.write(bytes, 2, bytes.size - 2)
        if (header and 0x8000 != 0) {
            credentialPack = pack.toByteArray()
            setValue(credentialPackHashChr, credentialHash.toByteArray())
        }
    }

    internal fun advertisement(device: BluetoothDevice): ScanResult {
        val name = serial.toByteArray()
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(advertisedService.leastSignificantBits).putLong(advertisedService.mostSignificantBits).array()
        // The record holds three parts: flags, the complete 128-bit service UUID list, and the
        // serial as the complete local name, for 23 + serial-length bytes in all.
        // ScanRecord.parseFromBytes accepts this at any length. A real legacy advertisement holds
        // at most 31 bytes, so a serial longer than 8 bytes could not go out in one packet (10
        // bytes gives 33).
        val bytes = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf((name.size + 1).toByte(), 0x09) + name
        return ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, SystemClock.elapsedRealtimeNanos())
    }

    /** Lets the app's connections to this address reach the device. */
    internal fun listen(device: BluetoothDevice) {
        Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { g ->
            val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
            gattServices.forEach { shadow.addDiscoverableService(it) }
            characteristics.values.filter { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }
                .forEach { shadow.allowCharacteristicNotification(it) }
            shadow.gattCallback = Relay(shadow.gattCallback)
            // A device out of range never answers; the app's own connection timeout applies.
            main.post { if (inRange && gatt == null) shadow.notifyConnection(address) }
        }
    }

    /** Drops the link from the device's side, as when it goes out of range. */
    internal fun dropConnection() {
        gatt?.let { Shadow.extract<ShadowBluetoothGatt>(it).notifyDisconnection(address) }
    }

    private fun acl(action: String, device: BluetoothDevice) =
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

    /** Sits between the GATT connection and the app's callback, so the device sees what the app does on the link. */
    private inner class Relay(private val inner: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g
                app = inner
                acl(BluetoothDevice.ACTION_ACL_CONNECTED, g.device)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g === gatt) {
                gatt = null
                subscribed.clear()
                mtu = 23
                onDisconnected()
                acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, g.device)
            }
            inner.onConnectionStateChange(g, status, newState)
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = inner.onServicesDiscovered(g, status)

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            this@StubBleDevice.mtu = mtu
            inner.onMtuChanged(g, mtu, status)
        }

        override fun onCharacteristicRead(g: BluetoothGatt, chr: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            inner.onCharacteristicRead(g, chr, value, status)
            onRead(chr.uuid)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, chr: BluetoothGattCharacteristic, status: Int) {
            val value = chr.value.copyOf()
            if (chr.uuid == writeCredentialPackChr) writeCredentialPack(value) else onWrite(chr.uuid, value)
            inner.onCharacteristicWrite(g, chr, status)
        }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val uuid = descriptor.characteristic.uuid
            val on = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            if (on) subscribed += uuid else subscribed -= uuid
            inner.onDescriptorWrite(g, descriptor, status)
            if (on) onSubscribed(uuid)
        }
    }

    companion object {
        val DEVICE_INFO_SERVICE: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        val SERIAL_NUMBER: UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")
        val FIRMWARE_REVISION: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        fun uuid(prefix: String): UUID = UUID.fromString("$prefix-2528-D6BC-B043-B49AF0EC06C1")

        fun nullDelimited(bytes: ByteArray): List<String> =
            bytes.toString(Charsets.UTF_8).split('\u0000').dropLast(1)
    }
}
