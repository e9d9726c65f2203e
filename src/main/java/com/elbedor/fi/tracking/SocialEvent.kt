/*
 * Named analytics events for social actions. Each object passes its event name to AnalyticsEvent,
 * and the track helpers send that name as the Segment event.
 */
package com.elbedor.fi.tracking

object SocialEvent {
    // Animals & Actions
    object PetFollowed : AnalyticsEvent("Pet Followed")
    object PetUnfollowed : AnalyticsEvent("Pet Unfollowed")

    object PetBlocked : AnalyticsEvent("Pet Blocked")
    object PetUnblocked : AnalyticsEvent("Pet Unblocked")

    // Account Settings
    object SocialOptOutEnabled : AnalyticsEvent("Social Opt Out Enabled")
    object SocialOptOutDisabled : AnalyticsEvent("Social Opt Out Disabled")

    // Liking, sharing and opening news articles or photos
    object ArticleLiked : AnalyticsEvent("Article Liked")
    object ArticleUnliked : AnalyticsEvent("Article Unliked")
    /**
     * Goes by the code: this object sends "Article Share Clicked", a name that differs from the
     * object's own.
     */
    object ShareTapped : AnalyticsEvent("Article Share Clicked")
    /**
     * Names containing ">" are sent as literal strings that describe the path from feed to tap.
     * They are not split or parsed here.
     */
    object ArticleTapped : AnalyticsEvent("Discover Feed > Fi News > Tap")

    object PhotoLiked : AnalyticsEvent("Photo Liked")
    object PhotoUnliked : AnalyticsEvent("Photo Unliked")
    object PhotoTapped : AnalyticsEvent("Discover Feed > Photo > Tap")
    object ProfileTapped : AnalyticsEvent("Discover Feed > Photo > Tap Profile")

    // Notification inbox
    object NotificationInboxOpened : AnalyticsEvent("Notification Inbox Opened")
    /**
     * Opening and closing the inbox are separate events, so each transition is tracked on its own.
     */
    object NotificationInboxClosed : AnalyticsEvent("Notification Inbox Closed")
    object NotificationInboxItemTapped : AnalyticsEvent("Notification Inbox Item Tapped")

    // Walk stuff
    object WalkLiked : AnalyticsEvent("Walk Liked")
    /**
     * Like and unlike are tracked as a pair, the same as for articles and photos.
     */
    object WalkUnliked : AnalyticsEvent("Walk Unliked")
}
