/*
 * Finds the connection ratio recorded for one connection mode; if several match, the first in list
 * order wins, and no match yields null.
 */
package com.elbedor.fi.extensions

import com.elbedor.fi.graphql.fragment.DeviceConnectionRatioDetails
import com.elbedor.fi.graphql.fragment.DeviceDiagnosticDetails
import com.elbedor.fi.graphql.type.DeviceConnectionMode

fun DeviceDiagnosticDetails.connectionRatioFor(mode: DeviceConnectionMode): DeviceConnectionRatioDetails? =
    connectionRatios.firstOrNull {
        it.fragments.deviceConnectionRatioDetails.mode == mode
    }?.fragments?.deviceConnectionRatioDetails
