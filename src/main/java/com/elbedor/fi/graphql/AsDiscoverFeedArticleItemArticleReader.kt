/*
 * Function object that builds a DiscoverFeedQuery.Article from a ResponseReader by delegating to
 * Article.invoke, with no state of its own.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsDiscoverFeedArticleItemArticleReader : Function1<ResponseReader, DiscoverFeedQuery.Article> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.Article = DiscoverFeedQuery.Article.invoke(reader)
}
