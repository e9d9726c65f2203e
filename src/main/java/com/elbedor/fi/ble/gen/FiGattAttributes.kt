/*
 * Holds the 128-bit GATT identifiers a BLE client uses to find the device's services and
 * characteristics, each group listing one service followed by its characteristics. Every value is
 * a Kotlin lazy property, so UUID.fromString parses its string only on the first read, and later
 * reads return that same cached UUID. The object keeps no other state and needs no particular call
 * order.
 */
package com.elbedor.fi.ble.gen

import java.util.UUID

/**
 * As a Kotlin object this is a single instance created on first access. Reading one property does
 * not parse any of the others.
 */
object FiGattAttributes {
/**
 * Service
 */
    val fiSvc: UUID by lazy {
        // Every custom identifier here shares the trailing groups 2528-D6BC-B043-B49AF0EC06C1 and
        // differs only in its first group. fromString accepts this uppercase hex, but
        // UUID.toString returns lowercase, so compare UUID values with equals rather than
        // comparing their strings.
        UUID.fromString("57B40001-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Characteristics
 */
    val fiSvcNotifyChr: UUID by lazy {
        // Characteristic identifiers count upward from their service's first group, so this one is
        // 57B40002, right after the service's 57B40001.
        UUID.fromString("57B40002-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcNotifyackChr: UUID by lazy {
        UUID.fromString("57B40003-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiSvcUbxMsgChr: UUID by lazy {
        UUID.fromString("57B40004-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiSvcEncChr: UUID by lazy {
        UUID.fromString("57B40005-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcSetTimeChr: UUID by lazy {
        UUID.fromString("57B40006-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcCtrlPointChr: UUID by lazy {
        UUID.fromString("57B40007-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiSvcImeiChr: UUID by lazy {
        UUID.fromString("57B40008-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiSvcIccidChr: UUID by lazy {
        UUID.fromString("57B40009-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcSetLedChr: UUID by lazy {
        UUID.fromString("57B4000C-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcChargeStateChr: UUID by lazy {
        UUID.fromString("57B4000D-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcSetLocationChr: UUID by lazy {
        UUID.fromString("57B4000E-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiSvcSysstatsChr: UUID by lazy {
        UUID.fromString("57B4000F-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiSvcStartPendingReportChr: UUID by lazy {
        UUID.fromString("57B40010-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiSvcShutdownChr: UUID by lazy {
        UUID.fromString("57B40011-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Nordic DFU Service (16-bit UUID FE59 expanded with the Bluetooth base UUID)
 */
    val DfuSvc: UUID by lazy {
        // This is the only value here that does not end in the shared custom suffix, so code that
        // matches on that suffix will not catch it.
        UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")
    }

/**
 * Activity Service
 */
    val FiActivitySvc: UUID by lazy {
        // The activity, debug and proxy services sit at 57B41001, 57B42001 and 57B43001. Each is
        // followed by characteristics whose last digit counts up from 2.
        UUID.fromString("57B41001-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Activity Characteristics
 */
    val FiActivitySvcRecordChr: UUID by lazy {
        UUID.fromString("57B41002-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiActivitySvcRacpChr: UUID by lazy {
        UUID.fromString("57B41003-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Debug Service
 */
    val FiDebugSvc: UUID by lazy {
        UUID.fromString("57B42001-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Debug Characteristics
 */
    val FiDebugSvcUptimeChr: UUID by lazy {
        UUID.fromString("57B42002-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiDebugSvcGpsStateChr: UUID by lazy {
        UUID.fromString("57B42003-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiDebugSvcLteStateChr: UUID by lazy {
        UUID.fromString("57B42004-2528-D6BC-B043-B49AF0EC06C1")
    }
    val FiDebugSvcAvgCurrentChr: UUID by lazy {
        UUID.fromString("57B42005-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Proxy Service
 */
    val fiProxySvc: UUID by lazy {
        UUID.fromString("57B43001-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Proxy Characteristics
 */
    val fiProxySvcNotifyChr: UUID by lazy {
        UUID.fromString("57B43002-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiProxySvcRequestChr: UUID by lazy {
        UUID.fromString("57B43003-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiProxySvcResponseChr: UUID by lazy {
        UUID.fromString("57B43004-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Base Needs-Config Service
 */
    val fiBaseNeedsConfigSvc: UUID by lazy {
        // This service is 57B40210, and its characteristics follow in sequence from 57B40211
        // through 57B40218.
        UUID.fromString("57B40210-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * Base Needs-Config Service Characteristics
 */
    val fiBaseNeedsConfigCtrlPointChr: UUID by lazy {
        UUID.fromString("57B40211-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigNotifyChr: UUID by lazy {
        UUID.fromString("57B40212-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigSetWifiCredsChr: UUID by lazy {
        UUID.fromString("57B40213-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigSetLocationChr: UUID by lazy {
        UUID.fromString("57B40214-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigStatusChr: UUID by lazy {
        UUID.fromString("57B40215-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigCredentialPackHashChr: UUID by lazy {
        UUID.fromString("57B40216-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigWriteCredentialPackChr: UUID by lazy {
        UUID.fromString("57B40217-2528-D6BC-B043-B49AF0EC06C1")
    }
    val fiBaseNeedsConfigGenericDiagnosticChr: UUID by lazy {
        UUID.fromString("57B40218-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * General Config Base Service
 */
    val fiBaseSvc: UUID by lazy {
        // The general base service starts a new range at 57B40230, with its one characteristic at
        // the next value.
        UUID.fromString("57B40230-2528-D6BC-B043-B49AF0EC06C1")
    }

/**
 * General Config Base Service Characteristics
 */
    val fiBaseSvcSetLedChr: UUID by lazy {
        // This is a different UUID from fiSvcSetLedChr (57B4000C) and belongs to a different
        // service. The two never compare equal, so each must be looked up under its own service.
        UUID.fromString("57B40231-2528-D6BC-B043-B49AF0EC06C1")
    }

}
