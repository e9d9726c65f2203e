/*
 * Function object mapping a response reader to an UncertaintyInfo by delegating all of the work to
 * that type's factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object OngoingActivityDetailsUncertaintyInfoReader :
    Function1<ResponseReader, OngoingActivityDetails.UncertaintyInfo> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.UncertaintyInfo =
      OngoingActivityDetails.UncertaintyInfo.invoke(reader)
}
