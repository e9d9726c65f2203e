/*
 * A singleton function that reads a FiFeedItemDetails.GoalStreakPet by passing the ResponseReader
 * directly to GoalStreakPet.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedGoalStreakItemPetReader :
    Function1<ResponseReader, FiFeedItemDetails.GoalStreakPet> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.GoalStreakPet =
      FiFeedItemDetails.GoalStreakPet.invoke(reader)
}
