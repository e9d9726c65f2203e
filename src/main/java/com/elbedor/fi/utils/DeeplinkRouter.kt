/*
 * Maps app deep links (scheme "fi", with the route chosen by host) to Intents for app screens, web
 * views and share sheets. It also builds such links from a pet profile or from a dictionary of
 * referring parameters. getIntentFromUri is the entry point: it checks the link with canHandleUri,
 * resolves the route through getRouteFromUri, then reads route-specific query parameters, and
 * returns null when a required one is missing. Invite links produce no Intent there;
 * attemptProcessJoinUri accepts them through a GraphQL mutation and stores a result message in
 * shared preferences. Referral sharing queries the server first and, for two social targets,
 * renders a view into bitmaps.
 */
package com.elbedor.fi.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.Telephony
import android.view.View
import androidx.core.net.toUri
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.ChargingBaseActivityStarter
import com.elbedor.fi.activity.CommentActivityStarter
import com.elbedor.fi.activity.PublicPetPhotosListActivityStarter
import com.elbedor.fi.activity.PublicPetProfileActivityStarter
import com.elbedor.fi.activity.WebViewActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.graphql.AcceptUserInviteMutation
import com.elbedor.fi.graphql.ReferralsQuery
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.track
import com.elbedor.fi.view.ShareReferralView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.jetbrains.anko.dip

object DeeplinkRouter {
    /**
     * True only for the "fi" scheme with a host that matches some DeeplinkRoute.
     */
    fun canHandleUri(uri: Uri) =
        uri.scheme == "fi" && getRouteFromUri(uri) != null

    /**
     * Suspends because the referral-share route queries the server; errors from that query are not
     * caught here and reach the caller.
     */
    suspend fun getIntentFromUri(context: Context, uri: Uri, source: String? = null): Intent? {
        if (!canHandleUri(uri))
            return null

        // getRouteFromUri returns a nullable route, so the when must list null to be exhaustive,
        // even though canHandleUri has already excluded it.
        return when (getRouteFromUri(uri)) {
            DeeplinkRoute.PET_PROFILE -> {
                val petId = uri.getQueryParameter("id") ?: return null
                // With a photoId the link opens the photo list at that photo; without one it falls
                // back to the pet's profile.
                val photoId = uri.getQueryParameter("photoId")
                (photoId?.let { PublicPetPhotosListActivityStarter.getIntent(context, petId, it) })
                    ?: PublicPetProfileActivityStarter.getIntent(context, petId)
            }
            DeeplinkRoute.WEB_VIEW -> {
                val url = uri.getQueryParameter("url") ?: return null
                // Both url and title are required; if either is missing the result is null rather
                // than a web view without it.
                val title = uri.getQueryParameter("title") ?: return null
                WebViewActivityStarter.getIntent(context, title, url, source)
            }
            DeeplinkRoute.REFERRALS -> {
                WebViewActivityStarter.getIntent(
                    context,
                    "Refer a Friend",
                    "https://shop.tryfi.com/referrals/?nav=false&hasSharing=true&" + uri.encodedQuery,
                    null
                )
            }
            DeeplinkRoute.REFERRAL_SHARE -> createReferralShareIntent(context, uri)
            // Join links open no screen; attemptProcessJoinUri handles them separately.
            DeeplinkRoute.JOIN -> null
            DeeplinkRoute.PHOTO_COMMENT -> createPhotoCommentIntent(context, uri)
            DeeplinkRoute.CLOSE_APP_VIEW -> createCloseAppViewIntent(context, uri)
            DeeplinkRoute.INSTAGRAM -> Intent(Intent.ACTION_VIEW, "https://instagram.com/${uri.getQueryParameter("account")}".toUri())
            DeeplinkRoute.BASE_LOCATION -> {
                val baseId = uri.getQueryParameter("id") ?: return null
                ChargingBaseActivityStarter.getIntent(context, baseId)
            }
            null -> null
        }
    }

    fun createPetProfileUri(petId: String, photoId: String?): Uri =
        Uri.Builder().scheme("fi").authority(DeeplinkRoute.PET_PROFILE.host)
            .appendQueryParameter("id", petId).let {
                if (photoId != null) it.appendQueryParameter("photoId", photoId) else it
            }.build()

    fun getRouteFromUri(uri: Uri) =
        DeeplinkRoute.values().find { it.host == uri.host }

    fun createUriFromBranch(referringParams: JSONObject) = try {
            // The "$deeplink_path" value picks the route; if no route has that host, first throws
            // and the whole function returns null.
            val host = referringParams.getString("\$deeplink_path")
            val route = DeeplinkRoute.values().first { host == it.host }
            val iterator = referringParams.keys()
            var uriBuilder = "fi://${route.host}".toUri().buildUpon()
            // Every key is copied as a query parameter, including "$deeplink_path" itself; any
            // value getString cannot read makes the result null.
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = referringParams.getString(key)
                uriBuilder = uriBuilder.appendQueryParameter(key, value)
            }
            uriBuilder.build()
        } catch (ex: Exception) {
            null
    }

    suspend fun attemptProcessJoinUri(uri: Uri) {
        if (getRouteFromUri(uri) != DeeplinkRoute.JOIN)
            return

        // Links without a code are ignored and leave no pending message.
        val code = uri.getQueryParameter("code") ?: return

        try {
            val response = acceptUserInvite(code)
            val household = response.data!!.acceptUserInvite.household
            // Only pets with a device are named; a null household gives null, which takes the
            // welcome branch.
            val petNames = household?.pets?.filter { it.device != null }?.map { it.name }
            // For example, names Rex and Bo give the comma-separated list followed by "have been",
            // while a single name uses "has".
            val message = if (!petNames.isNullOrEmpty()) {
                "${petNames.commaSeparated()} ${if (petNames.count() == 1) "has" else "have"} been successfully added to your account."
            }
            else {
                "Invite accepted, welcome to Fi!"
            }
            // The message is stored under "pendingMessage" for later display rather than shown
            // here.
            Utils.sharedPreferences.edit().putString("pendingMessage", message).apply()
        }
        catch (ex: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of recording a failed
            // invite.
            if (ex is CancellationException) throw ex
            // Failures leave a message for the user.
            Utils.sharedPreferences.edit().putString("pendingMessage", "Unable to accept the invite. Please try again.").apply()
        }
    }

    private suspend fun createReferralShareIntent(context: Context, uri: Uri): Intent? {
        val response = getReferrals()
        // Missing referral data yields null, so nothing is shared.
        val referrals = response.data?.currentUser?.referrals ?: return null
        val referralMessage = referrals.referralMessage
        val referralCode = referrals.referralCode

        when (uri.getQueryParameter("target")) {
            "facebook" -> {
                track(Segment.analytics, "social share", "referral", "Facebook")
                // If that package is not installed, the plain text message is shared instead of an
                // image.
                if (!Utils.isPackageInstalled("com.facebook.katana"))
                    return ShareUtils.createShareIntent(referralMessage)

                val facebookShareView = ShareReferralView(context, referralCode, false)
                // screenWidthDp is converted to pixels; for example, 360 dp at density 3 gives
                // 1080.
                val width = context.dip(context.resources.configuration.screenWidthDp)
                val size = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)

                // Both specs are EXACTLY the screen width, which makes the view square; layout
                // must run before draw so the view has bounds to draw into.
                facebookShareView.measure(size, size)
                facebookShareView.layout(0, 0, width, width)

                val shareBitmap = Bitmap.createBitmap(
                    facebookShareView.measuredWidth,
                    facebookShareView.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )

                val canvas = Canvas(shareBitmap)
                facebookShareView.draw(canvas)

                return ShareUtils.createShareIntent(context, shareBitmap, "com.facebook.katana")
            }
            "instagram" -> {
                track(Segment.analytics, "social share", "referral", "Instagram Story")
                if (!Utils.isPackageInstalled("com.instagram.android"))
                    return ShareUtils.createShareIntent(referralMessage)

                val instagramShareView = ShareReferralView(context, referralCode, true)
                val backgroundWidth = context.dip(context.resources.configuration.screenWidthDp)
                val viewWidth = context.dip(context.resources.configuration.screenWidthDp)
                val viewHeight = context.dip(context.resources.configuration.screenHeightDp)

                // Width is fixed to the screen and height is capped at the screen height, so the
                // sticker bitmap below takes the view's own measured height.
                instagramShareView.measure(
                    View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.AT_MOST)
                )
                instagramShareView.layout(0, 0, viewWidth, viewHeight)

                // The background is 9:16 portrait, so a width of 1080 px gives a height of 1920
                // px.
                val backgroundHeight = (backgroundWidth * 16f / 9f).toInt()

                val backgroundBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888)
                // The background is only a solid color fill; the rendered view goes into a
                // separate bitmap that is passed alongside it.
                backgroundBitmap.eraseColor(context.getColor(R.color.fiYellow))
                val shareBitmap = Bitmap.createBitmap(
                    instagramShareView.measuredWidth,
                    instagramShareView.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )

                val canvas = Canvas(shareBitmap)
                instagramShareView.draw(canvas)

                return ShareUtils.createInstagramStoryShareIntent(context, backgroundBitmap, shareBitmap)
            }
            "sms" ->
            {
                track(Segment.analytics, "social share", "referral", "SMS")
                // The share targets the device's default SMS app package.
                return ShareUtils.createShareIntent(referralMessage, Telephony.Sms.getDefaultSmsPackage(context))
            }
            else -> {
                // Any other or missing target falls through to a generic text share.
                track(Segment.analytics, "social share", "referral", "Other")
                return ShareUtils.createShareIntent(referralMessage)
            }
        }
    }

    private fun createPhotoCommentIntent(context: Context, uri: Uri): Intent? {
        return try {
            // A missing photoId throws here and the catch returns null, so the tracking call below
            // runs only for links that have one.
            val photoId = uri.getQueryParameter("photoId")!!
            val commentId = uri.getQueryParameter("commentId")
            track(Segment.analytics, "Social > Comments Page", "Notification")
            CommentActivityStarter.getIntent(context, photoId, false, commentId)
        }
        catch (ex: Exception) {
            null
        }
    }

    private fun createCloseAppViewIntent(context: Context, uri: Uri): Intent {
        val url = uri.toString()
        // The whole deeplink string is passed as the page URL with no title, and the intent's data
        // is set to the same URI.
        return WebViewActivityStarter.getIntent(context, null, url, null).apply { data = uri }
    }

    private suspend fun getReferrals() : Response<ReferralsQuery.Data> {
        // The request runs on Dispatchers.Default, and the caller resumes with the response once
        // it completes.
        return withContext(Dispatchers.Default) {
            Apollo.client.query(ReferralsQuery()).await().throwIfHasErrors()
        }
    }

    private suspend fun acceptUserInvite(inviteCode: String) : Response<AcceptUserInviteMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(AcceptUserInviteMutation(inviteCode)).await().throwIfHasErrors()
        }
    }
}
