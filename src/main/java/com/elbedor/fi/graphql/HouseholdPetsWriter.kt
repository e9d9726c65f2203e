/*
 * Writes a list of Pet objects into an Apollo list-item writer, one object per element via that
 * element's marshaller, keeping list order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseWriter

object HouseholdPetsWriter: (List<CurrentUserHouseholdsQuery.Pet>?, ResponseWriter.ListItemWriter) -> Unit {
    override fun invoke(value: List<CurrentUserHouseholdsQuery.Pet>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list writes no items, the same outcome as an empty list.
        if (value != null) {
            for (element in value) {
                listItemWriter.writeObject(element.marshaller())
            }
        }
    }
}
