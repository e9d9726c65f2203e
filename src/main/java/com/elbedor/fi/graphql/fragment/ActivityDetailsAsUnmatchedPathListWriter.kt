/*
 * Writes a list of Location values as one object per element, in list order, using each element's
 * marshaller. A null list writes no items.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object ActivityDetailsAsUnmatchedPathListWriter : Function2<List<ActivityDetails.Location>?, ResponseWriter.ListItemWriter, Unit> {
  public override fun invoke(list: List<ActivityDetails.Location>?, listItemWriter: ResponseWriter.ListItemWriter) {
      list?.forEach {
        listItemWriter.writeObject(it.marshaller())
        }
  }
}
