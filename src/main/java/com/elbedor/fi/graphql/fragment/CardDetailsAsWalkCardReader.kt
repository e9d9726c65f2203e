/*
 * Wraps CardDetails.AsWalkCard's invoke as a function object; AsWalkCardMapper performs the same
 * conversion through ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object CardDetailsAsWalkCardReader : Function1<ResponseReader, CardDetails.AsWalkCard> {
    override fun invoke(reader: ResponseReader): CardDetails.AsWalkCard = CardDetails.AsWalkCard.invoke(reader)
}
