/*
 * Drives the social screens through Robolectric: packs, dog search and follows, public profiles,
 * blocking, likes, comments, the notification inbox and contact matching. Each test checks the
 * outcome in the test server's store. Helpers find list rows by their visible text and climb to
 * the RecyclerView's direct child, and they find icons by drawable resource id. AppStart.settle
 * runs after each action that reaches the server and before the store is read. Server flags set
 * before a screen opens turn on the comment and inbox features. The Contacts provider answers the
 * app's contact query with one email row.
 */
package com.elbedor.fi.jobs

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.drawUntil
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.mainAs
import com.elbedor.fi.AppStart.tab
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.view.BadgedIconView
import com.elbedor.fi.view.DiscoverFeedPhotoItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Follow

/** Social jobs: packs, discover, public profiles, comments, inbox, contacts. */
class SocialTest : AppTest() {
    /**
     * Read through AppStart on every access, so each use sees the current server's store.
     */
    private val store get() = AppStart.server.store
    /**
     * single fails the test unless exactly one pet has the handle.
     */
    private fun pet(handle: String) = store.pets.single { it.fiHandle == handle }

    /** The Discover tab of the user's main screen. */
    private fun discoverAs(email: String): Activity = mainAs(email).apply { tab(1).touch(); AppStart.follow(this, 5) }

    /** The list row that shows [text] (in a line of its own or within one). */
    private fun Activity.row(text: String): ViewGroup {
        // contains matches part of a line, so the first shown text holding [text] wins, even
        // inside a longer line.
        var v: View = views(window.decorView).first { it.isShown && it is TextView && it.text.contains(text) }
        // Climbs until the parent is a RecyclerView, giving the list item; outside any list the
        // climb stops at the decor view, whose parent is not a View.
        while ((v.parent as? View)?.let { it !is RecyclerView } == true) v = v.parent as View
        return v as ViewGroup
    }

    /**
     * Images without a drawable are skipped before shadowOf, and the match is by the resource id
     * the drawable was created from.
     */
    private fun ViewGroup.image(drawable: Int): ImageView =
        views(this).filterIsInstance<ImageView>().first { it.isShown && it.drawable != null && shadowOf(it.drawable).createdFromResId == drawable }

    @Test
    fun searchAndJoinPack() {
        // tap returns the activity that the tap started, here the rankings screen.
        val ranks = mainAs("maya.chen@example.com").tap("Rank")
        ranks.findViewById<View>(R.id.leftImageButton)!!.touch()
        val search = AppStart.follow(ranks)
        search.type("Search Fi Rankings...", "Border")
        AppStart.settle(2.0)
        // Searching only inside the pack's row keeps the Join buttons of other rows out.
        views(search.row("Border Collies")).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "Join" }.touch()
        AppStart.settle(3.0)

        // joined holds pet ids, so membership is checked by the pet's id.
        assertTrue(pet("biscuit_the_lab").id in store.packs.single { it.name == "Border Collies" }.joined)
    }

    @Test
    fun searchAndFollowDog() {
        val discover = discoverAs("maya.chen@example.com")
        discover.type("Discover Fi dogs...", "olive")
        AppStart.settle(2.0)
        // R.id.button is the follow button within the row of that handle.
        discover.row("@olive_mix").findViewById<View>(R.id.button)!!.touch()
        AppStart.settle(3.0)

        assertTrue(store.follows.any { it.follower == pet("biscuit_the_lab") && it.followed == pet("olive_mix") })
    }

    /** Juniper's owner opens Mochi's profile from a search: sees Mochi's followers, follows Mochi and likes a photo. */
    private fun mochiAsSam(): Activity {
        val discover = discoverAs("sam.rivera@example.com")
        discover.type("Discover Fi dogs...", "mochi")
        AppStart.settle(2.0)
        // Tapping the handle opens the public profile that this helper returns.
        return discover.tap("@mochi_golden")
    }

    @Test
    fun publicProfileFollowersFollowAndLike() {
        val profile = mochiAsSam()
        val followers = profile.tap("Followers")
        assertTrue(followers.find("Pepper").isShown)
        // Finishing the followers screen returns to the profile, so the next taps hit it.
        followers.finish()
        profile.tap("Follow")
        assertTrue(store.follows.any { it.follower == pet("juniper_runs") && it.followed == pet("mochi_golden") })

        // The first shown ImageView whose parent is a RecyclerView is the first photo cell of the
        // profile grid.
        val grid = views(profile.window.decorView).first { it is ImageView && it.parent is RecyclerView && it.isShown }
        grid.touch()
        val photos = AppStart.follow(profile)
        // The heart is taken from the row captioned "Beach day", so other photos' hearts are not
        // touched.
        photos.row("Beach day").image(R.drawable.ic_heart).touch()
        AppStart.settle(3.0)
        assertTrue(pet("juniper_runs").id in store.photos.values.single { it.caption == "Beach day" }.likes)
    }

    @Test
    fun blockAndUnblockDog() {
        val profile = mochiAsSam()
        // store.blocks holds pairs of pet ids, blocker first and blocked second.
        val juniper = pet("juniper_runs").id to pet("mochi_golden").id
        // The same menu button offers Block or Unblock depending on the current block state.
        profile.findViewById<View>(R.id.rightImageButton)!!.touch()
        ShadowDialog.getLatestDialog().tap("Block Mochi")
        assertTrue(juniper in store.blocks)

        profile.findViewById<View>(R.id.rightImageButton)!!.touch()
        ShadowDialog.getLatestDialog().tap("Unblock Mochi")
        assertFalse(juniper in store.blocks)
    }

    @Test
    fun likeCommunityPhotoAndArticle() {
        val discover = discoverAs("sam.rivera@example.com")
        discover.feedItem("First snow").heartView.touch()
        AppStart.settle(2.0)
        discover.feedItem("Five tips for winter walks").heartView.touch()
        AppStart.settle(2.0)

        assertTrue(pet("juniper_runs").id in store.photos.values.single { it.caption == "First snow" }.likes)
        // Article likes are kept on the user by article id, not on the pet.
        assertTrue("article-1" in store.user("sam.rivera@example.com")!!.likedArticles)
    }

    /** The discover feed's card showing [text], scrolled to as a finger does. */
    private fun Activity.feedItem(text: String): DiscoverFeedPhotoItemView {
        // The list is the RecyclerView that holds feed cards.
        val list = views(window.decorView).filterIsInstance<RecyclerView>().first { r -> views(r).any { it is DiscoverFeedPhotoItemView } }
        // The list scrolls at most 20 times by 400 px (8000 px in all), with a settle after each
        // scroll so new rows can bind; once the text is shown, the remaining turns do nothing.
        repeat(20) { if (views(list).none { it is TextView && it.isShown && it.text.toString() == text }) { list.scrollBy(0, 400); AppStart.settle(0.5) } }
        // The cast fails if the row found is not a photo card.
        return row(text) as DiscoverFeedPhotoItemView
    }

    @Test
    fun postDeleteAndReportComments() {
        // The flags are set before the discover tab opens.
        AppStart.server.setFlag("photoCommentsEnabled", true)
        AppStart.server.setFlag("commentComplaintsEnabled", true)
        val discover = discoverAs("maya.chen@example.com")
        discover.feedItem("Morning in the park").commentCTAClickTargetView.touch()
        val comments = AppStart.follow(discover)
        views(comments.window.decorView).filterIsInstance<EditText>().first { it.isShown }.setText("Warm paws soon")
        // The screen gets time to react to the new text before POST is tapped.
        AppStart.settle(1.0)
        comments.tap("POST")
        // single requires exactly one comment with this text.
        val mine = store.comments.values.single { it.text == "Warm paws soon" }
        assertEquals(pet("biscuit_the_lab"), mine.pet)
        // One letter is a comment too.
        views(comments.window.decorView).filterIsInstance<EditText>().first { it.isShown }.setText("A")
        AppStart.settle(1.0)
        comments.tap("POST")
        assertTrue(store.comments.values.any { it.text == "A" })

        comments.row("Warm paws soon").image(R.drawable.ic_more).touch()
        ShadowDialog.getLatestDialog().tap("Delete comment")
        // The object fetched earlier is read here, so this relies on the store marking that
        // comment rather than replacing it.
        assertTrue(mine.deleted)
        comments.row("Race you to the fountain!").image(R.drawable.ic_more).touch()
        ShadowDialog.getLatestDialog().tap("Report Comment")
        // Reporting another pet's comment must hide it in the store.
        assertTrue(store.comments.values.single { it.text == "Race you to the fountain!" }.hidden)
    }

    @Test
    fun inboxShowsNewFollowerAndMarksRead() {
        AppStart.server.setFlag("notificationInboxEnabled", true)
        // The follow is added straight to the store under its lock before the main screen opens,
        // so the bell has something new to badge.
        synchronized(store) { store.follows += Follow(pet("olive_mix"), pet("biscuit_the_lab"), store.now()) }
        val main = mainAs("maya.chen@example.com").apply { tab(0).touch(); AppStart.follow(this, 5) }
        val bell = views(main.window.decorView).filterIsInstance<BadgedIconView>().first { it.isShown }
        assertTrue(bell.badgeText != null)
        bell.touch()
        val drawer = views(main.window.decorView).filterIsInstance<DrawerLayout>().first()
        // Child 1 of the DrawerLayout is the panel that slides in; child 0 is the content.
        val inbox = drawer.getChildAt(1)
        // Waits until the panel's right edge reaches the drawer's width, that is, until it has
        // fully slid in.
        main.drawUntil { inbox.right == drawer.width }
        AppStart.settle(2.0)
        assertTrue(main.find("Olive followed Biscuit!").isShown)

        // A tap on the screen beside the drawer closes it.
        AppStart.touchAt(main.window.decorView, 30f, 600f)
        // Waits for both the close and the badge clearing, since opening the inbox marks it read.
        main.drawUntil { !drawer.isDrawerOpen(Gravity.END) && bell.badgeText == null }
        assertNull(bell.badgeText)
    }

    /** The phone's contacts, as the contacts provider answers them: display name with an email address. */
    class Contacts : ContentProvider() {
        /**
         * Returning true reports the provider loaded.
         */
        override fun onCreate() = true
        /**
         * Only the Email content URI gets a row, and the two values are placed in projection
         * order, so MatrixCursor throws if the projection does not have exactly two columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { if (uri == ContactsContract.CommonDataKinds.Email.CONTENT_URI) addRow(arrayOf("Sam Rivera", "sam.rivera@example.com")) }
        /**
         * Reads are all the app needs, so these calls return nothing and change nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun findContactsAndFollow() {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to this
        // provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // With the permission already granted, no permission prompt interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val discover = discoverAs("ava.patel@example.com")
        discover.type("Discover Fi dogs...", "")
        AppStart.settle(1.0)
        val follow = discover.tap("Connect Contacts")
        follow.row("@juniper_runs").findViewById<View>(R.id.button)!!.touch()
        AppStart.settle(3.0)

        // The contacts the app uploaded are kept on the user as maps whose "emails" entry is a
        // list.
        assertTrue(store.user("ava.patel@example.com")!!.contacts.any { "sam.rivera@example.com" in it["emails"] as List<*> })
        // The follower is checked by household, so any pet of that household counts.
        assertTrue(store.follows.any { it.follower.household == pet("mochi_golden").household && it.followed == pet("juniper_runs") })
    }
}
