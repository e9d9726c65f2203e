/*
 * Function object that builds a Position from a response reader through its factory; the Position
 * list reader calls it for each item.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingWalkPositionObjectReader : Function1<ResponseReader, OngoingActivityDetails.Position> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.Position =
      OngoingActivityDetails.Position.invoke(reader)
}
