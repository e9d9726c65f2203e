/*
 * Turns the BaseDetails fragment's invoke into a function value, so it can be passed wherever a
 * reader lambda is expected.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.BaseDetails

object BaseDetailsReader: (ResponseReader) -> BaseDetails {
    override fun invoke(reader: ResponseReader): BaseDetails {
        return BaseDetails.invoke(reader)
    }
}
