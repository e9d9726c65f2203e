/*
 * Queries the notification feed's unread count for the given date through the shared Apollo
 * client. It suspends until the response arrives and returns the response once throwIfHasErrors
 * has checked it.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.NotificationFeedUnreadCountQuery
import java.util.Date

suspend fun fetchNotificationUnreadCount(date: Date): Response<NotificationFeedUnreadCountQuery.Data> {
  val response = Apollo.client.query(NotificationFeedUnreadCountQuery(date)).await()
  return response.throwIfHasErrors()
}
