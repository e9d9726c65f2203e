/*
 * Fetches a fresh credential pack for a module or charging base from the GraphQL backend and
 * writes it to the device over GATT. Each getter queries only when the device reported a
 * CredentialPackHashValueResult. It sends that hash, or null when force is set. Failures are
 * logged and yield null instead of propagating. Each update method chains its getter into
 * CommonGattOperations, and nothing is written when no update comes back.
 */
package com.elbedor.fi.ble

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.ChargingBaseCredentialsQuery
import com.elbedor.fi.graphql.ModuleCredentialsQuery
import com.elbedor.fi.graphql.fragment.CredentialUpdateDetails
import com.elbedor.fi.log.FiLogger
import unnamed.StructuredLogs

object DeviceCredentials {

    private const val TAG: String = "DeviceCredentials"

    suspend fun getUpdatedModuleCredentials(module: FiModuleManager, info: DeviceInfo, force: Boolean = false): CredentialUpdateDetails? {
        val credentialPackHashResult = info.credentialHash
        return if (credentialPackHashResult is CredentialPackHashValueResult) {
            // This is declared outside the try so the catch can return it; if only the success log
            // throws, the fetched update is still returned.
            var credentialUpdate: CredentialUpdateDetails? = null
            try {
                // Any exception from the query, the await or the error check lands in the catch
                // below.
                val credentials = Apollo.client.query(
                    ModuleCredentialsQuery(
                        info.serialNumber,
                        Input.fromNullable(if (force) null else credentialPackHashResult.value)
                    )
                ).await().throwIfHasErrors()
                // Each safe call makes a missing level produce null, which callers treat as no
                // update.
                credentialUpdate = credentials.data?.device?.credentialUpdate?.fragments?.credentialUpdateDetails
                FiLogger.i(TAG, "Credential update received for module ${info.serialNumber}", StructuredLogs.CredentialPackQuerySuccess(module.getPeripheralInfo(), credentialUpdate?.hash))
                credentialUpdate
            } catch (exception: Exception) {
                FiLogger.e(TAG, "Error requesting credential update for module ${info.serialNumber}", exception, StructuredLogs.CredentialPackQueryError(module.getPeripheralInfo()))
                credentialUpdate
            }
        } else {
            // Any other hash result skips the network call entirely.
            return null
        }
    }

    suspend fun updateModuleCredentials(module: FiModuleManager, info: DeviceInfo, force: Boolean = false) {
        getUpdatedModuleCredentials(module, info, force)?.run {
            // This only runs for a non-null update and writes its hash together with its encrypted
            // payload.
            CommonGattOperations(module).writeCredentialPackToDevice(this.hash, this.encryptedCredentials)
        }
    }

    /**
     * This mirrors the module getter but queries through the assigned charging base.
     */
    suspend fun getUpdatedBaseCredentials(base: FiBaseManager, info: DeviceInfo, force: Boolean = false): CredentialUpdateDetails? {
        val credentialPackHashResult = info.credentialHash
        return if (credentialPackHashResult is CredentialPackHashValueResult) {
            var credentialUpdate: CredentialUpdateDetails? = null
            try {
                val credentials = Apollo.client.query(
                    ChargingBaseCredentialsQuery(info.serialNumber, Input.fromNullable(if (force) null else credentialPackHashResult.value))
                ).await().throwIfHasErrors()
                credentialUpdate = credentials.data?.assignedChargingBase?.credentialUpdate?.fragments?.credentialUpdateDetails
                FiLogger.i(TAG, "Credential update received for base ${info.serialNumber}", StructuredLogs.CredentialPackQuerySuccess(base.getPeripheralInfo(), credentialUpdate?.hash))
                credentialUpdate
            } catch (exception: Exception) {
                FiLogger.e(TAG, "Error requesting credential update for base ${info.serialNumber}", exception, StructuredLogs.CredentialPackQueryError(base.getPeripheralInfo()))
                credentialUpdate
            }
        } else {
            return null
        }
    }

    suspend fun updateBaseCredentials(base: FiBaseManager, info: DeviceInfo, force: Boolean = false) {
        getUpdatedBaseCredentials(base, info, force)?.run {
            // A null result from the getter means nothing is written to the base.
            CommonGattOperations(base).writeCredentialPackToDevice(this.hash, this.encryptedCredentials)
        }
    }

}
