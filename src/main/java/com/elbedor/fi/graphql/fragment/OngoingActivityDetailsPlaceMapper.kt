/*
 * Lets Apollo's ResponseFieldMapper machinery build an OngoingActivityDetails.Place from a
 * ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPlaceMapper : ResponseFieldMapper<OngoingActivityDetails.Place> {
  /**
   * The class keeps no fields, so one instance can be reused for any number of calls. Parsing is
   * left to the companion invoke of Place.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Place =
      OngoingActivityDetails.Place.invoke(responseReader)
}
