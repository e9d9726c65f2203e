/*
 * Holds one suspending step that maps a state value to its next value.
 */
package com.elbedor.fi.utils

import kotlinx.coroutines.CoroutineScope

data class StateActorMessage<T>(val action: suspend CoroutineScope.(value: T)-> T)
