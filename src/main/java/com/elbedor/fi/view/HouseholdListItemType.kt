/*
 * Lists the kinds of household row; at turns an ordinal back into its kind and throws if it is out
 * of range.
 */
package com.elbedor.fi.view

enum class HouseholdListItemType {
    HEADER,
    SUBJECT,
    SEPARATOR;

    companion object {
        fun at(ordinal: Int) = HouseholdListItemType.values()[ordinal]
    }
}
