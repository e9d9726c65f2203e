/*
 * Adapts HouseholdDetails.ProvisionalCaretaker reading to the ResponseFieldMapper interface,
 * passing the reader straight to ProvisionalCaretaker.invoke and returning its result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ProvisionalCaretakerFieldMapper : ResponseFieldMapper<HouseholdDetails.ProvisionalCaretaker> {
  override fun map(responseReader: ResponseReader): HouseholdDetails.ProvisionalCaretaker =
      HouseholdDetails.ProvisionalCaretaker.invoke(responseReader)
}
