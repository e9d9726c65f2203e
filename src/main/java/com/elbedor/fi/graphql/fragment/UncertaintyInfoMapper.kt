/*
 * Adapts OngoingActivityDetails.UncertaintyInfo to Apollo's ResponseFieldMapper interface, so a
 * ResponseReader can be mapped to that value.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class UncertaintyInfoMapper : ResponseFieldMapper<OngoingActivityDetails.UncertaintyInfo> {
  /**
   * This holds no fields and does no work itself: the reader goes to the companion invoke of
   * UncertaintyInfo, which supplies the result.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.UncertaintyInfo =
      OngoingActivityDetails.UncertaintyInfo.invoke(responseReader)
}
