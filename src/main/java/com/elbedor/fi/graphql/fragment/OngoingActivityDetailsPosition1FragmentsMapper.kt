/*
 * Plugs OngoingActivityDetails.Position1.Fragments into Apollo's ResponseFieldMapper interface, so
 * that a ResponseReader can be turned into that value.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPosition1FragmentsMapper : ResponseFieldMapper<OngoingActivityDetails.Position1.Fragments> {
  /**
   * There is no logic here. The reader is passed unchanged to the companion invoke of Fragments,
   * and its result or exception is returned as is.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Position1.Fragments =
      OngoingActivityDetails.Position1.Fragments.invoke(responseReader)
}
