/*
 * Exposes the parsing of OngoingActivityDetails.PresentUser through Apollo's ResponseFieldMapper
 * interface, producing one PresentUser from one ResponseReader per call.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
class OngoingActivityDetailsPresentUserMapper : ResponseFieldMapper<OngoingActivityDetails.PresentUser> {
  /**
   * The body is a single forward to the companion invoke of PresentUser, so any reading of the
   * response happens there.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.PresentUser =
      OngoingActivityDetails.PresentUser.invoke(responseReader)
}
