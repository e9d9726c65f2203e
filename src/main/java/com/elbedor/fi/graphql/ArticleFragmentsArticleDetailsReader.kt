/*
 * Wraps ArticleDetails.invoke as a plain function object, usable wherever a function from
 * ResponseReader to ArticleDetails is expected.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ArticleDetails

internal object ArticleFragmentsArticleDetailsReader : Function1<ResponseReader, ArticleDetails> {
  override fun invoke(reader: ResponseReader): ArticleDetails = ArticleDetails.invoke(reader)
}
