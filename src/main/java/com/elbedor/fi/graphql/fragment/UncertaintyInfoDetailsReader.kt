/*
 * Exposes UncertaintyInfoDetails.invoke as a singleton function object that reads the fragment
 * from a ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object UncertaintyInfoDetailsReader : (ResponseReader) -> UncertaintyInfoDetails {
    override fun invoke(reader: ResponseReader): UncertaintyInfoDetails =
        UncertaintyInfoDetails.invoke(reader)
}
