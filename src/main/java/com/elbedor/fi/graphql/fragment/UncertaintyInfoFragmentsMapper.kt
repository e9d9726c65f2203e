/*
 * Adapts OngoingActivityDetails.UncertaintyInfo.Fragments to Apollo's ResponseFieldMapper
 * interface, so a ResponseReader can be mapped to that value.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class UncertaintyInfoFragmentsMapper : ResponseFieldMapper<OngoingActivityDetails.UncertaintyInfo.Fragments> {
  /**
   * This is a stateless, one-line delegation to the companion invoke of Fragments. Its result or
   * exception reaches the caller unchanged, and one instance may be reused.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.UncertaintyInfo.Fragments =
      OngoingActivityDetails.UncertaintyInfo.Fragments.invoke(responseReader)
}
