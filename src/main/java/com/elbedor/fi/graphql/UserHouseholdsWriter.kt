/*
 * Writes a list of UserHousehold objects into an Apollo list-item writer, one nested object per
 * element via its marshaller, in list order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseWriter

object UserHouseholdsWriter: (List<CurrentUserHouseholdsQuery.UserHousehold>?, ResponseWriter.ListItemWriter) -> Unit {
    override fun invoke(value: List<CurrentUserHouseholdsQuery.UserHousehold>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list writes no items, the same outcome as an empty list.
        if (value != null) {
            for (element in value) {
                listItemWriter.writeObject(element.marshaller())
            }
        }
    }
}
