/*
 * Holds the authorized modules as a map keyed by string, starting from an empty map, and logs each
 * new map passed to set before handing it to the StateActor base.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.StateActor
import kotlin.coroutines.CoroutineContext

class AuthorizedModulesState(coroutineContext: CoroutineContext) :
    StateActor<Map<String, ModuleInfo>>(coroutineContext, emptyMap()) {

    companion object {
        val TAG: String = AuthorizedModulesState::class.java.simpleName
    }

    override suspend fun set(newAuthorizedModules: Map<String, ModuleInfo>) {
        FiLogger.d(TAG, "Setting authorizedModules to $newAuthorizedModules")
        super.set(newAuthorizedModules)
    }
}
