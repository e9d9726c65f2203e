/*
 * Hash result whose value may still be null.
 */
package com.elbedor.fi.ble

data class CredentialPackHashValueResult(val value: String?): CredentialPackHashResult()
