/*
 * Singleton result for an unsupported hash, with a fixed readable toString.
 */
package com.elbedor.fi.ble

object CredentialPackHashUnsupportedResult: CredentialPackHashResult() {
    override fun toString(): String = "CredentialPackHashUnsupportedResult"
}
