/*
 * Turns a response that carries GraphQL errors into a thrown ApolloException; otherwise the
 * response passes through.
 */
package com.elbedor.fi.apollo

import com.apollographql.apollo.exception.ApolloException

fun <T> com.apollographql.apollo.api.Response<T>.throwIfHasErrors(): com.apollographql.apollo.api.Response<T> {
  if (this.hasErrors()) {
    // The errors' string forms are joined with ", "; if the list is null, the message is empty.
    throw ApolloException(errors?.joinToString() ?: "")
  }
  return this
}
/**
 * A separate JVM name keeps this from clashing with the extension of identical signature.
 */
@JvmName("throwIfHasErrorsOf") fun <T> throwIfHasErrors(response: com.apollographql.apollo.api.Response<T>) = response.throwIfHasErrors()
