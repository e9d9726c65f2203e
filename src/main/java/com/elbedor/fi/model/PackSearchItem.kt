/*
 * The common Diffable type for entries in the pack search list.
 */
package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable

interface PackSearchItem : Diffable
