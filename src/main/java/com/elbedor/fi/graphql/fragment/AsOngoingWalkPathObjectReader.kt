/*
 * Function object that builds a Path from a response reader through the Path factory; the Path
 * list reader calls it for each item.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingWalkPathObjectReader : Function1<ResponseReader, OngoingActivityDetails.Path> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.Path =
      OngoingActivityDetails.Path.invoke(reader)
}
