/*
 * Writes a list of Place objects into an Apollo list-item writer, one object per element via that
 * element's marshaller, keeping list order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseWriter

object HouseholdPlacesWriter: (List<CurrentUserHouseholdsQuery.Place>?, ResponseWriter.ListItemWriter) -> Unit {
    override fun invoke(value: List<CurrentUserHouseholdsQuery.Place>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list writes no items, the same outcome as an empty list.
        if (value != null) {
            for (element in value) {
                listItemWriter.writeObject(element.marshaller())
            }
        }
    }
}
