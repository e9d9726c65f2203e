/*
 * Implements Apollo's ResponseFieldMapper for PresentUser1.Fragments by handing the whole reader
 * to PresentUser1.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.PresentUser1

class PresentUser1FragmentsMapper : ResponseFieldMapper<PresentUser1.Fragments> {
  override fun map(responseReader: ResponseReader): PresentUser1.Fragments =
      PresentUser1.Fragments.invoke(responseReader)
}
