/*
 * A singleton function object that builds a PositionCoordinates from a ResponseReader, with the
 * same body as PathFragmentsPositionCoordinates.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PackageDirectoryMismatch", "ReplaceArrayOfWithLiteral", "UNCHECKED_CAST", "CanBeVal",
    "RemoveRedundantQualifierName", "UseExpressionBody")
/**
 * Being an object, it has exactly one instance and no state. Calling it with a reader simply
 * returns what the companion invoke of PositionCoordinates returns.
 */
internal object Position1FragmentsPositionCoordinates : (ResponseReader) -> PositionCoordinates {
  override operator fun invoke(reader: ResponseReader): PositionCoordinates {
    return PositionCoordinates.invoke(reader)
  }
}
