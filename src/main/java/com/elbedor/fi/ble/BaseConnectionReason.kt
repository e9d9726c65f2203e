/*
 * Records why a base connection is needed: a location backfill, a credential update, or both. The
 * factory returns null when neither applies, so any instance it builds carries at least one
 * reason.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.graphql.fragment.CredentialUpdateDetails

data class BaseConnectionReason(val needsLocationBackfill: Boolean, val credentialUpdate: CredentialUpdateDetails?): ConnectionReason() {
    companion object {
        fun forValuesIfNecessary(
            needsLocationBackfill: Boolean,
            credentialUpdate: CredentialUpdateDetails?
        ): BaseConnectionReason? {
            if (!needsLocationBackfill && credentialUpdate == null) {
                return null
            }

            return BaseConnectionReason(needsLocationBackfill, credentialUpdate)
        }
    }
}
