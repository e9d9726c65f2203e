/*
 * Exposes the parsing of OngoingActivityDetails.PresentUser1.Fragments through Apollo's
 * ResponseFieldMapper interface, producing one Fragments value from one ResponseReader per call.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPresentUser1FragmentsMapper : ResponseFieldMapper<OngoingActivityDetails.PresentUser1.Fragments> {
  /**
   * This delegates straight to the companion invoke of Fragments. Nothing is kept between calls,
   * so one instance may be reused freely.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.PresentUser1.Fragments =
      OngoingActivityDetails.PresentUser1.Fragments.invoke(responseReader)
}
