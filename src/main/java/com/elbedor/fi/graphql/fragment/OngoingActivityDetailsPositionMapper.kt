/*
 * Wraps the companion invoke of OngoingActivityDetails.Position in a ResponseFieldMapper, so
 * Apollo code that expects a mapper can parse that type.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPositionMapper : ResponseFieldMapper<OngoingActivityDetails.Position> {
  /**
   * This is a stateless pass-through: each call forwards the exact reader it was given and returns
   * what invoke yields.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Position =
      OngoingActivityDetails.Position.invoke(responseReader)
}
