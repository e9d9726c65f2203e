/*
 * Exposes the parsing of OngoingActivityDetails.PresentUser1 through Apollo's ResponseFieldMapper
 * interface, producing one PresentUser1 from one ResponseReader per call.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPresentUser1Mapper : ResponseFieldMapper<OngoingActivityDetails.PresentUser1> {
  /**
   * The body is a single forward to the companion invoke of PresentUser1, so any reading of the
   * response happens there.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.PresentUser1 =
      OngoingActivityDetails.PresentUser1.invoke(responseReader)
}
