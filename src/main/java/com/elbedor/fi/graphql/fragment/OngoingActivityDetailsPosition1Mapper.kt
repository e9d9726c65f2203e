/*
 * Plugs OngoingActivityDetails.Position1 into Apollo's ResponseFieldMapper interface, so that a
 * ResponseReader can be turned into that value.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
/**
 * The class has no fields, so any number of map calls may share one instance.
 */
class OngoingActivityDetailsPosition1Mapper : ResponseFieldMapper<OngoingActivityDetails.Position1> {
  /**
   * All reading is handed to the companion invoke of Position1.
   */
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Position1 =
      OngoingActivityDetails.Position1.invoke(responseReader)
}
