package com.elbedor.fi.tracking

/**
 * Named analytics components for social screens. Each object passes its display name to
 * AnalyticsComponent, and the track helpers send that name as the "component" property.
 */
object SocialComponent {
    // Animals & Actions
    object Discover : AnalyticsComponent("Discover")
    object PetProfile : AnalyticsComponent("Pet Profile")
    object Ranking : AnalyticsComponent("Ranking")
    object SuggestedContacts : AnalyticsComponent("Suggested Contacts")
    object Followers : AnalyticsComponent("Followers")

    // Account Settings
    object AccountSettings : AnalyticsComponent("Account Settings")

    // Notification feeds
    object NotificationFeed : AnalyticsComponent("notification_inbox")

    // Feeds
    object MyFeed : AnalyticsComponent("My Feed")
}
