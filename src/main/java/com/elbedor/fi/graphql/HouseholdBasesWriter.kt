/*
 * Writes a list of Base objects into an Apollo list-item writer, each element through its own
 * marshaller, in list order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseWriter

object HouseholdBasesWriter: (List<CurrentUserHouseholdsQuery.Base>?, ResponseWriter.ListItemWriter) -> Unit {
    override fun invoke(value: List<CurrentUserHouseholdsQuery.Base>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list writes no items, the same outcome as an empty list.
        if (value != null) {
            for (element in value) {
                listItemWriter.writeObject(element.marshaller())
            }
        }
    }
}
