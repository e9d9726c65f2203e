/*
 * Function-object form of CurrentUserHouseholdsQuery.Pet.invoke, used by PetListItemReader for
 * each nested list object.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object PetReader: (ResponseReader) -> CurrentUserHouseholdsQuery.Pet {
    override fun invoke(reader: ResponseReader): CurrentUserHouseholdsQuery.Pet {
        return CurrentUserHouseholdsQuery.Pet.invoke(reader)
    }
}
