/*
 * Sealed root type for the outcome of reading a credential pack hash.
 */
package com.elbedor.fi.ble

sealed class CredentialPackHashResult
