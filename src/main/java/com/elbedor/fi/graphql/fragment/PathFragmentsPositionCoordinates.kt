/*
 * A singleton function object that turns a ResponseReader into a PositionCoordinates by forwarding
 * to that type's companion invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
/**
 * Because it is a (ResponseReader) -> PositionCoordinates, it can be passed wherever such a
 * function is expected, and internal keeps it within this module.
 */
internal object PathFragmentsPositionCoordinates : (ResponseReader) -> PositionCoordinates {
  override operator fun invoke(reader: ResponseReader): PositionCoordinates {
    return PositionCoordinates.invoke(reader)
  }
}
