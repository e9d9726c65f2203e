/*
 * A singleton function object that turns a ResponseReader into an UncertaintyInfoDetails by
 * calling that type's companion invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
/**
 * As a (ResponseReader) -> UncertaintyInfoDetails it can be passed where such a function is
 * expected, and internal limits it to this module.
 */
internal object UncertaintyInfoFragmentsUncertaintyInfoDetails : (ResponseReader) ->
    UncertaintyInfoDetails {
  override operator fun invoke(reader: ResponseReader): UncertaintyInfoDetails {
    return UncertaintyInfoDetails.invoke(reader)
  }
}
