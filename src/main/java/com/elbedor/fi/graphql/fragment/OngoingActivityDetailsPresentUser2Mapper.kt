/*
 * Exposes the parsing of OngoingActivityDetails.PresentUser2 through Apollo's ResponseFieldMapper
 * interface, producing one PresentUser2 from one ResponseReader per call.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPresentUser2Mapper : ResponseFieldMapper<OngoingActivityDetails.PresentUser2> {
  /**
   * The body is a single forward to the companion invoke of PresentUser2, so any reading of the
   * response happens there.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.PresentUser2 =
      OngoingActivityDetails.PresentUser2.invoke(responseReader)
}
