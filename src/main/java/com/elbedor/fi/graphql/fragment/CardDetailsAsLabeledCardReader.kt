/*
 * Wraps CardDetails.AsLabeledCard's invoke as a function object; AsLabeledCardMapper performs the
 * same conversion through ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object CardDetailsAsLabeledCardReader : Function1<ResponseReader, CardDetails.AsLabeledCard> {
    override fun invoke(reader: ResponseReader): CardDetails.AsLabeledCard = CardDetails.AsLabeledCard.invoke(reader)
}
