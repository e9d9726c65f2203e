/*
 * A titled entry that sits among the pack search results.
 */
package com.elbedor.fi.model

data class PackSearchHeader(
  override val id: String,
  val title: String
) : PackSearchItem
