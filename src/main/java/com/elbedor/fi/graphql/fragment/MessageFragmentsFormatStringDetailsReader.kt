/*
 * Wraps FormatStringDetails' invoke as a function object, behaving exactly like
 * Message1FormatStringDetailsReader under a different name.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object MessageFragmentsFormatStringDetailsReader : Function1<ResponseReader,
        FormatStringDetails> {
    override fun invoke(reader: ResponseReader): FormatStringDetails = FormatStringDetails.invoke(reader)
}
