/*
 * Converts a news entry from the notification feed query into an inbox feed item. It keeps the raw
 * title and link as plain strings and renders the display text as spans.
 */
package com.elbedor.fi.model

import android.text.Spanned
import android.text.SpannedString

import androidx.core.text.HtmlCompat

import com.elbedor.fi.graphql.NotificationFeedQuery

import java.util.Date

import org.ocpsoft.prettytime.PrettyTime

data class FiNewsInboxFeedItem(
    override val id: String,
    override val typename: String,
    override val timestamp: Date,
    val imageUrl: String?,
    val articleTitle: String,
    val articleUrl: String,
    val message: Spanned,
    val subtitle: Spanned
) : InboxFeedItem {
    companion object {
        /**
         * message parses the title as HTML, while articleTitle keeps it unparsed. subtitle is
         * PrettyTime's relative phrase for publishedAt, measured against the current time when
         * this runs, so it stays fixed afterwards; the phrase is also passed through the HTML
         * parser.
         */
        fun from(item: NotificationFeedQuery.AsNotificationFeedFiNewsItem): FiNewsInboxFeedItem {
            return FiNewsInboxFeedItem(
                id = item.id,
                typename = item.__typename,
                timestamp = item.timestamp,
                imageUrl = item.fiNewsNotification.featureImageUrl,
                articleTitle = item.fiNewsNotification.title,
                articleUrl = item.fiNewsNotification.url,
                message = HtmlCompat.fromHtml(item.fiNewsNotification.title, HtmlCompat.FROM_HTML_MODE_LEGACY),
                subtitle = SpannedString.valueOf(
                    HtmlCompat.fromHtml(
                        PrettyTime().format(item.fiNewsNotification.publishedAt),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
            )
        }
    }
}
