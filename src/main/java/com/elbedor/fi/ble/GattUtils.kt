package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger
import java.nio.ByteBuffer
import unnamed.StructuredLogs

object GattUtils {

  val TAG = GattUtils::class.java.simpleName

  /**
   * Reads bytes from the buffer into a String until a null terminator is reached. The null
   * terminator is consumed but not included in the returned String. If no null terminator is
   * reached by the end of the buffer, an exception will be thrown.
   */
  private fun readNullTerminatedString(buffer: ByteBuffer): String {
    val bytes = mutableListOf<Byte>()

    while (buffer.remaining() != 0) {
      val nextByte = buffer.get()
      if (nextByte == 0.toByte()) {
        // End of string
        return String(bytes.toByteArray())
      }

      bytes.add(nextByte)
    }

    throw Exception("No null terminator for string")
  }

  /**
   * Field order is SSID with its terminator, RSSI byte, then auth byte; a payload too short for
   * the last two throws BufferUnderflowException.
   */
  private fun parseWifiAP(buffer: ByteBuffer): WifiAPInformation {
    val ssid = readNullTerminatedString(buffer)
    // RSSI is a signed byte, so 0xC4 becomes -60.
    val rssi = buffer.get()
    val authMode = WifiAuthMode.fromValue(buffer.get().toInt())

    return WifiAPInformation(ssid, rssi.toInt(), authMode)
  }

  fun parseBaseNotification(bytes: ByteArray): WifiNotification {
    val buffer = ByteBuffer.wrap(bytes)
    if (buffer.remaining() < 1) {
      throw Exception("Notification is empty (needs header!)")
    }

    val rawNotificationType = buffer.get()
    val notificationType = WifiNotification.NotifyType.fromValue(rawNotificationType.toInt())

    if (notificationType == null) {
      throw Exception("Unknown base notification type: $rawNotificationType")
    }

    // Exhaustive without else because the null case threw above.
    return when (notificationType) {
      WifiNotification.NotifyType.WIFI_AP -> WifiAPNotification(parseWifiAP(buffer))
      WifiNotification.NotifyType.END_WIFI_APS -> EndWifiAPsNotification
      WifiNotification.NotifyType.WIFI_CONNECTED -> WifiConnectedNotification
      WifiNotification.NotifyType.WIFI_DISCONNECTED -> {
        // Reads the reason from the raw array, where index 1 is the byte after the type header; a
        // notification with no second byte yields a null reason instead of throwing.
        val reason = bytes.getOrNull(1)
        val reasonInt = reason?.toInt()
        WifiDisconnectedNotification(reasonInt)
      }
      WifiNotification.NotifyType.WIFI_SCAN_FAILED -> WifiScanFailedNotification
    }
  }

  /** Authentication modes that can be reported by an access point. */
  enum class WifiAuthMode(val value: Int?) {
    WIFI_AUTH_OPEN(0),
    WIFI_AUTH_WEP(1),
    WIFI_AUTH_WPA_PSK(2),
    WIFI_AUTH_WPA2_PSK(3),
    WIFI_AUTH_WPA_WPA2_PSK(4),
    WIFI_AUTH_WPA2_ENTERPRISE(5),
    WIFI_AUTH_WPA3_PSK(6),
    WIFI_AUTH_WPA2_WPA3_PSK(7),
    UNKNOWN(null);

    companion object {
      fun fromValue(value: Int): WifiAuthMode {
        // UNKNOWN holds null, so it never matches and is only returned as the fallback.
        val enum = values().firstOrNull { it.value == value }
        if (enum == null) {
          FiLogger.e(TAG, "Received unrecognized WiFi auth mode: $value")
          return UNKNOWN
        }
        return enum
      }
    }

    fun toStructuredLogEnum(): StructuredLogs.WifiAuthMode =
        when (this) {
          WIFI_AUTH_OPEN -> StructuredLogs.WifiAuthMode.open
          WIFI_AUTH_WEP -> StructuredLogs.WifiAuthMode.wep
          WIFI_AUTH_WPA_PSK -> StructuredLogs.WifiAuthMode.wpaPsk
          WIFI_AUTH_WPA2_PSK -> StructuredLogs.WifiAuthMode.wpa2Psk
          WIFI_AUTH_WPA_WPA2_PSK -> StructuredLogs.WifiAuthMode.wpaWpa2Psk
          WIFI_AUTH_WPA2_ENTERPRISE -> StructuredLogs.WifiAuthMode.wpa2Enterprise
          WIFI_AUTH_WPA3_PSK -> StructuredLogs.WifiAuthMode.wpa3Psk
          WIFI_AUTH_WPA2_WPA3_PSK -> StructuredLogs.WifiAuthMode.wpa2Wpa3Psk
          UNKNOWN -> StructuredLogs.WifiAuthMode.unknown
        }
  }

  data class WifiAPInformation(val ssid: String, val rssi: Int, val authMode: WifiAuthMode)

  /**
   * Convert a byte array to a hex string.
   *
   * @param bytes Input byte array
   * @param spaceDelimited include a space between each byte (default true)
   * @return Formatted hex string
   */
  fun bytesToHex(bytes: ByteArray, spaceDelimited: Boolean = true) =
      bytes
          .map { byte -> String.format("%02X", byte) }
          .joinToString(separator = if (spaceDelimited) " " else "")

  fun nullDelimitedStrings(strings: List<String>): ByteArray {
    // Each string's encoded byte length plus one terminator per string. For ["ab", "c"] that is 2
    // + 1 + 1 + 1 = 5 bytes: a, b, 0, c, 0. An empty list gives an empty array.
    val totalSize = strings.map { it.toByteArray().size }.sum() + strings.size

    val buffer = ByteBuffer.allocate(totalSize)

    for (str in strings) {
      buffer.put(str.toByteArray())
      buffer.put(0)
    }

    // Position equals totalSize after the loop, so this copies the whole buffer from the start.
    val byteArray = ByteArray(buffer.position())
    buffer.position(0)
    buffer.get(byteArray)

    return byteArray
  }
}
