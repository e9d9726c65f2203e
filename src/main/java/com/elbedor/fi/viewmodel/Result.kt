/*
 * Models an async outcome as data, an optional error, or loading.
 */
package com.elbedor.fi.viewmodel

sealed class Result<T> {
  class Success<T>(val data: T) : Result<T>()
  class Failure<T>(val throwable: Throwable? = null) : Result<T>()
  class Loading<T> : Result<T>()
}
