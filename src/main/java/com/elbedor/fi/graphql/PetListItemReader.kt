/*
 * Reads one Pet element of a list by opening it as a nested object and delegating to PetReader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object PetListItemReader: (ResponseReader.ListItemReader) -> CurrentUserHouseholdsQuery.Pet {
    override fun invoke(reader: ResponseReader.ListItemReader): CurrentUserHouseholdsQuery.Pet {
        return reader.readObject(PetReader)
    }
}
