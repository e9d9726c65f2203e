/*
 * Wraps FiFeedItemDetails.AsFiFeedGoalStreakItem.invoke as an Apollo ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsFiFeedGoalStreakItemMapper : ResponseFieldMapper<FiFeedItemDetails.AsFiFeedGoalStreakItem> {
  /**
   * Whatever the reader yields, the result is exactly what AsFiFeedGoalStreakItem.invoke returns.
   */
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.AsFiFeedGoalStreakItem =
      FiFeedItemDetails.AsFiFeedGoalStreakItem.invoke(responseReader)
}
