/*
 * Wraps the companion invoke of OngoingActivityDetails.Position.Fragments in a
 * ResponseFieldMapper, so Apollo code that expects a mapper can parse that type.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPositionFragmentsMapper : ResponseFieldMapper<OngoingActivityDetails.Position.Fragments> {
  /**
   * The reader is forwarded as is. Both the returned value and any thrown exception come from
   * invoke.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Position.Fragments =
      OngoingActivityDetails.Position.Fragments.invoke(responseReader)
}
