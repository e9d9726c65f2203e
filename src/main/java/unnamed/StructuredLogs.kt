/*
 * Defines a closed catalogue of structured log events as plain value types, each extending the
 * empty StructuredLog base and carrying a constant logType string beside its payload. Events about
 * a Bluetooth or Wi-Fi peer share the PeripheralInfo holder, and the enums limit fields to fixed
 * sets of values. Nothing here holds shared state or needs calls in any order.
 */
package unnamed

object StructuredLogs {

    /**
     * Declares no members, so code holding only a StructuredLog reference must cast to the
     * concrete subclass to read logType or any payload.
     */
    abstract class StructuredLog

    /**
     * logType is declared in the body, not the constructor, so the generated equals, hashCode,
     * toString and copy ignore it. Two BleStartConnect events with equal PeripheralInfo therefore
     * compare equal. Every data class below follows the same pattern.
     */
    data class BleStartConnect(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "BLE_START_CONNECT"
    }

    /**
     * Every field is nullable with a null default, so PeripheralInfo() with no arguments is valid
     * and callers must handle each field being absent. It is not a StructuredLog and has no
     * logType.
     */
    data class PeripheralInfo(
        val peripheralType: PeripheralType? = null,
        val uniqueId: String? = null,
        val serialNumber: String? = null
    )

    /**
     * Constant names are lowercase, so name() yields exactly "module" or "base", and any text
     * built from these names keeps that casing.
     */
    enum class PeripheralType {
        module,
        base
    }

    data class BleConnected(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "BLE_CONNECTED"
    }

    data class BleReadInfo(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "BLE_READ_INFO"
    }

    data class BleError(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "BLE_ERROR"
    }

    data class BleDisconnect(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "BLE_DISCONNECT"
    }

    /**
     * rssi is a Double here and is required, while WifiScanResult keeps its rssi nullable.
     */
    data class BleScanResult(val peripheralInfo: PeripheralInfo, val rssi: Double) : StructuredLog() {
        val logType: String = "BLE_SCAN_RESULT"
    }

    data class BleStateSnapshot(val peripheralInfo: PeripheralInfo, val connectionState: ConnectionState) : StructuredLog() {
        val logType: String = "BLE_STATE_SNAPSHOT"
    }

    /**
     * unknown gives a value for states outside the four listed, so a snapshot can still be logged.
     */
    enum class ConnectionState {
        connecting,
        disconnected,
        connected,
        disconnecting,
        unknown
    }

    data class BleOperation(val peripheralInfo: PeripheralInfo, val operationType: OperationType) : StructuredLog() {
        val logType: String = "BLE_OPERATION"
    }

    enum class OperationType {
        proxyRequest,
        setBaseLocation,
        baseWifiConnect,
        baseWifiScan,
        setModuleLed,
        setLedViaBase,
        setTimeOnModule,
        readCredentialPackHash,
        writeCredentialPackHash,
        wifiConnect,
        wifiScan
    }

    /**
     * Only stores the value with its raw or diff tag. Nothing here computes a difference, so
     * whoever builds the event must supply the matching number.
     */
    data class SystemMetric(val name: String, val value: Double, val metricType: MetricType) : StructuredLog() {
        val logType: String = "SYSTEM_METRIC"
    }

    enum class MetricType {
        raw,
        diff
    }

    /**
     * A singleton with no payload, so every use logs the same instance and logType is its only
     * data.
     */
    object StartingBaseAssignment : StructuredLog() {
        val logType: String = "STARTING_BASE_ASSIGNMENT"
    }

    object StartingBaseConfiguration : StructuredLog() {
        val logType: String = "STARTING_BASE_CONFIGURATION"
    }

    data class AssignabilityResult(val peripheralInfo: PeripheralInfo, val assignable: Boolean) : StructuredLog() {
        val logType: String = "ASSIGNABILITY_RESULT"
    }

    data class BaseAssignmentSuccess(val baseId: String) : StructuredLog() {
        val logType: String = "BASE_ASSIGNMENT_SUCCESS"
    }

    object BaseAssignmentFailure : StructuredLog() {
        val logType: String = "BASE_ASSIGNMENT_FAILURE"
    }

    data class SelectedWifiNetwork(val networkName: String) : StructuredLog() {
        val logType: String = "SELECTED_WIFI_NETWORK"
    }

    object SelectedEnterManualWifiCredentials : StructuredLog() {
        val logType: String = "SELECTED_ENTER_MANUAL_WIFI_CREDENTIALS"
    }

    object StartingModuleAssignment : StructuredLog() {
        val logType: String = "STARTING_MODULE_ASSIGNMENT"
    }

    data class ModuleAssignmentSuccess(val moduleId: String) : StructuredLog() {
        val logType: String = "MODULE_ASSIGNMENT_SUCCESS"
    }

    object ModuleAssignmentFailure : StructuredLog() {
        val logType: String = "MODULE_ASSIGNMENT_FAILURE"
    }

    /**
     * applicationState may be null, and the enum offers only background and inactive.
     */
    data class AppLaunch(val applicationState: ApplicationState? = null) : StructuredLog() {
        val logType: String = "APP_LAUNCH"
    }

    enum class ApplicationState {
        background,
        inactive
    }

    /**
     * Defaulted parameters sit between required ones, so a caller that omits shouldShowBadge must
     * pass notificationType by name.
     */
    data class UserNotification(
        val notificationMessage: String,
        val shouldShowBadge: Boolean? = null,
        val notificationType: String,
        val channel: NotificationChannel? = null
    ) : StructuredLog() {
        val logType: String = "USER_NOTIFICATION"
    }

    enum class NotificationChannel {
        push,
        sms,
        localNotification
    }

    object StartingModuleWifiConfiguration : StructuredLog() {
        val logType: String = "STARTING_MODULE_WIFI_CONFIGURATION"
    }

    data class StartingWifiScan(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "STARTING_WIFI_SCAN"
    }

    /**
     * results may be an empty list. fromTimeout stays null unless a caller sets it, so null and
     * false are different values.
     */
    data class WifiScanResults(
        val results: List<WifiScanResult>,
        val peripheralInfo: PeripheralInfo,
        val fromTimeout: Boolean? = null
    ) : StructuredLog() {
        val logType: String = "WIFI_SCAN_RESULTS"
    }

    /**
     * All three fields are optional, so one entry can hold an ssid with no signal or auth mode.
     */
    data class WifiScanResult(
        val ssid: String? = null,
        val rssi: Double? = null,
        val authMode: WifiAuthMode? = null
    )

    /**
     * unknown covers modes that fit none of the named constants.
     */
    enum class WifiAuthMode {
        open,
        wep,
        wpaPsk,
        wpa2Psk,
        wpaWpa2Psk,
        wpa2Enterprise,
        wpa3Psk,
        wpa2Wpa3Psk,
        unknown
    }

    /**
     * authCode is stored as a Double as given, with no mapping to meanings.
     */
    data class WifiAuthError(val authCode: Double, val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "WIFI_AUTH_ERROR"
    }

    data class ReadCredentialPackCharacteristicSuccess(
        val peripheralInfo: PeripheralInfo,
        val credentialPackHash: String
    ) : StructuredLog() {
        val logType: String = "READ_CREDENTIAL_PACK_CHARACTERISTIC_SUCCESS"
    }

    data class WriteCredentialPackCharacteristicSuccess(
        val peripheralInfo: PeripheralInfo,
        val credentialPackHash: String
    ) : StructuredLog() {
        val logType: String = "WRITE_CREDENTIAL_PACK_CHARACTERISTIC_SUCCESS"
    }

    /**
     * Unlike the read and write success events, the hash here is nullable, so a query can succeed
     * without returning a hash.
     */
    data class CredentialPackQuerySuccess(
        val peripheralInfo: PeripheralInfo,
        val credentialPackHash: String? = null
    ) : StructuredLog() {
        val logType: String = "CREDENTIAL_PACK_QUERY_SUCCESS"
    }

    data class CredentialPackQueryError(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "CREDENTIAL_PACK_QUERY_ERROR"
    }

    data class AddWifiCredentialsSuccess(
        val peripheralInfo: PeripheralInfo,
        val credentialPackHash: String
    ) : StructuredLog() {
        val logType: String = "ADD_WIFI_CREDENTIALS_SUCCESS"
    }

    data class AddWifiCredentialsError(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "ADD_WIFI_CREDENTIALS_ERROR"
    }

    data class WifiConnectSuccess(val peripheralInfo: PeripheralInfo) : StructuredLog() {
        val logType: String = "WIFI_CONNECT_SUCCESS"
    }

    data class ReadBaseDiagnostic(val peripheralInfo: PeripheralInfo, val data: String) : StructuredLog() {
        val logType: String = "READ_BASE_DIAGNOSTIC"
    }

    object StartingWifiConfiguration : StructuredLog() {
        val logType: String = "STARTING_WIFI_CONFIGURATION"
    }

    /**
     * Carries no PeripheralInfo, unlike WifiAuthError, so only the code identifies the failure.
     */
    data class BaseWifiAuthError(val authCode: Double) : StructuredLog() {
        val logType: String = "BASE_WIFI_AUTH_ERROR"
    }

    object StartingBaseWifiScan : StructuredLog() {
        val logType: String = "STARTING_BASE_WIFI_SCAN"
    }

    /**
     * Reuses WifiScanResult but, unlike WifiScanResults, has no peripheral or timeout flag.
     */
    data class BaseWifiScanResults(val results: List<WifiScanResult>) : StructuredLog() {
        val logType: String = "BASE_WIFI_SCAN_RESULTS"
    }

    object BaseWifiConnectSuccess : StructuredLog() {
        val logType: String = "BASE_WIFI_CONNECT_SUCCESS"
    }
}
