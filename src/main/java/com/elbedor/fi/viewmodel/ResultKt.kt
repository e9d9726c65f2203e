/*
 * Any response errors yield a Failure with no throwable; otherwise the transformed data is
 * returned.
 */
package com.elbedor.fi.viewmodel

import com.apollographql.apollo.api.Response

fun <T, U> Response<T>.toResult(transformer: (T) -> U): Result<U> {
  return if (hasErrors()) Result.Failure()
  else Result.Success(transformer(data!!))
}
