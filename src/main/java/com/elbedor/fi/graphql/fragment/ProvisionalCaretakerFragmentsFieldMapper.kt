/*
 * Adapts reading of a provisional caretaker's Fragments holder to the ResponseFieldMapper
 * interface by handing the reader straight to Fragments.invoke and returning that result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ProvisionalCaretakerFragmentsFieldMapper :
    ResponseFieldMapper<HouseholdDetails.ProvisionalCaretaker.Fragments> {
  override fun map(responseReader: ResponseReader): HouseholdDetails.ProvisionalCaretaker.Fragments =
      HouseholdDetails.ProvisionalCaretaker.Fragments.invoke(responseReader)
}
