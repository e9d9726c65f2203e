/*
 * Lets Apollo's ResponseFieldMapper machinery build an OngoingActivityDetails.Place.Fragments from
 * a ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPlaceFragmentsMapper : ResponseFieldMapper<OngoingActivityDetails.Place.Fragments> {
  /**
   * This mapper only delegates. The reader goes straight to the companion invoke, and its result
   * or any exception it throws comes back unchanged.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Place.Fragments =
      OngoingActivityDetails.Place.Fragments.invoke(responseReader)
}
