/*
 * Declares items that carry a string id and a redeclared equals.
 */
package com.elbedor.fi.adapter

interface Diffable {
    val id: String
    override fun equals(other: Any?): Boolean
}
