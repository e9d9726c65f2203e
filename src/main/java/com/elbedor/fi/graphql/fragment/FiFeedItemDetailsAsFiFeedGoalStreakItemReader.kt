/*
 * A stateless singleton function from ResponseReader to FiFeedItemDetails.AsFiFeedGoalStreakItem
 * that forwards the reader unchanged to AsFiFeedGoalStreakItem.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object FiFeedItemDetailsAsFiFeedGoalStreakItemReader :
    Function1<ResponseReader, FiFeedItemDetails.AsFiFeedGoalStreakItem> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.AsFiFeedGoalStreakItem =
      FiFeedItemDetails.AsFiFeedGoalStreakItem.invoke(reader)
}
