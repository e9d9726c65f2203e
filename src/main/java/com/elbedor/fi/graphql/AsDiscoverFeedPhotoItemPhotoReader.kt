/*
 * Reader function that turns a ResponseReader into a DiscoverFeedQuery.Photo through Photo.invoke,
 * keeping nothing between calls.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsDiscoverFeedPhotoItemPhotoReader : Function1<ResponseReader, DiscoverFeedQuery.Photo> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.Photo = DiscoverFeedQuery.Photo.invoke(reader)
}
