/*
 * Lets Apollo read Pet.Fragments through ResponseFieldMapper; map does no reading itself and
 * returns whatever Fragments.invoke builds from the given reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PetFragmentsMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Pet.Fragments> {
  override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Pet.Fragments =
    CurrentUserHouseholdsQuery.Pet.Fragments.invoke(responseReader)
}
