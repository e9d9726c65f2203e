/*
 * Names the deep-link routes the app knows, pairing each with its lowercase host string.
 */
package com.elbedor.fi.utils

enum class DeeplinkRoute(val host: String) {
    PET_PROFILE("petprofile"),
    WEB_VIEW("webview"),
    REFERRALS("referrals"),
    REFERRAL_SHARE("referral_share"),
    JOIN("join"),
    PHOTO_COMMENT("photocomment"),
    CLOSE_APP_VIEW("closeappview"),
    INSTAGRAM("instagram"),
    BASE_LOCATION("baselocation")
}
