/*
 * Implements Apollo's ResponseFieldMapper for PresentUser.Fragments by handing the whole reader to
 * PresentUser.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.PresentUser

class PresentUserFragmentsMapper : ResponseFieldMapper<PresentUser.Fragments> {
  override fun map(responseReader: ResponseReader): PresentUser.Fragments =
      PresentUser.Fragments.invoke(responseReader)
}
