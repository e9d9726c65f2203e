/*
 * Diffable inbox entry that exposes a type name and a timestamp.
 */
package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable
import java.util.Date

interface InboxFeedItem : Diffable {
    val typename: String
    val timestamp: Date
}
