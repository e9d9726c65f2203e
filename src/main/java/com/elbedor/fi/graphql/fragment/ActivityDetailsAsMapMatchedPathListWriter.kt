/*
 * Writes a list of Path values as one object per element, in list order, using each element's
 * marshaller. A null list writes no items.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object ActivityDetailsAsMapMatchedPathListWriter : Function2<List<ActivityDetails.Path>?, ResponseWriter.ListItemWriter, Unit> {
  public override fun invoke(list: List<ActivityDetails.Path>?, listItemWriter: ResponseWriter.ListItemWriter) {
      list?.forEach {
        listItemWriter.writeObject(it.marshaller())
        }
  }
}
