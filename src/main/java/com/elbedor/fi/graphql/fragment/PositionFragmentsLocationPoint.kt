/*
 * A singleton function object that turns a ResponseReader into a LocationPoint by forwarding to
 * that type's companion invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
/**
 * Because it is typed as a plain function from ResponseReader, callers can pass it as a lambda or
 * invoke it directly by name.
 */
internal object PositionFragmentsLocationPoint : (ResponseReader) -> LocationPoint {
  override operator fun invoke(reader: ResponseReader): LocationPoint {
    return LocationPoint.invoke(reader)
  }
}
