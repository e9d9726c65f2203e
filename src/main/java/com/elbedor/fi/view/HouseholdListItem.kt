/*
 * Models household list rows: a titled header, a row wrapping a subject of any type, and one
 * shared separator, each tagged with its row type.
 */
package com.elbedor.fi.view

sealed class HouseholdListItem(val type: HouseholdListItemType) {
    data class Header(val householdId: String, val title: String) : HouseholdListItem(HouseholdListItemType.HEADER)
    data class Subject<T>(val householdId: String, val subject: T) : HouseholdListItem(HouseholdListItemType.SUBJECT)
    object Separator : HouseholdListItem(HouseholdListItemType.SEPARATOR)
}
