/*
 * Drives the app's own-profile, photo and feed-post screens through Robolectric as a user would,
 * then checks the results against the test server's in-memory store. Each test signs in with
 * AppStart.mainAs, moves on by touching tabs, labels or icons, and uses AppStart.follow to step
 * into the activity that the last action started. Private helpers play the outside parties.
 * pickPhoto answers the image picker with a generated gallery JPEG. allowInstagram fetches the
 * sign-in page over HTTP and hands the resulting redirect to the web view client. Expected values
 * come from the store rather than from fixed numbers, so they track the seed data.
 */
package com.elbedor.fi.jobs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.mainAs
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.tab
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppStart.tap as tapIn
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.view.SelectableImageView
import com.elbedor.fi.view.SocialPhotoView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.string
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.Period

/** Pet photo jobs: the own profile, its photos, and posts to the social feed. */
class PhotoTest : AppTest() {
    /**
     * Read through AppStart on every access, so each use sees the store of the server that is
     * running now.
     */
    private val store get() = AppStart.server.store
    /**
     * single throws unless exactly one seeded pet has this handle, so a missing or duplicated seed
     * fails at first use.
     */
    private val biscuit get() = store.pets.single { it.fiHandle == "biscuit_the_lab" }

    /**
     * Touches the tab at index 5 and follows into what that touch started, but returns the main
     * activity, not the followed one.
     */
    private fun profileOf(email: String): Activity = mainAs(email).apply { tab(5).touch(); AppStart.follow(this) }

    /** The text shown next after the label, as the eye reads the screen (a value under its heading). */
    private fun Activity.after(label: String): String {
        // Only shown TextViews count, in the order views walks the hierarchy; that order stands in
        // for reading order.
        val texts = views(window.decorView).filterIsInstance<TextView>().filter { it.isShown }.toList()
        // If the label is the last shown text, the index runs past the end and the lookup throws.
        return texts[texts.indexOfFirst { it.text.toString() == label } + 1].text.toString()
    }

    /**
     * The phone's gallery hands [width]x[height] JPEG to the picker the app started (the activity's newest request); the
     * picker's result goes back to [activity]. Returns the file the picker wrote.
     */
    private fun pickPhoto(activity: Activity, width: Int, height: Int): File {
        val app = RuntimeEnvironment.getApplication()
        // The app's request to the picker must be taken off the started-activity queue first,
        // because the picker's own gallery intent is queued behind it.
        val request = shadowOf(app).nextStartedActivity
        // setup takes the picker through create, start and resume, and it launches the gallery
        // during that.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, request).setup().get()
        val gallery = shadowOf(app).nextStartedActivity
        // The bitmap's width and height decide the image size that later assertions check.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val uri = Uri.parse("content://media/external/images/media/7")
        // The picker reads the chosen image through the content resolver, so the bytes are
        // registered under the same uri the gallery result carries.
        shadowOf(app.contentResolver).registerInputStream(uri, jpeg.toByteArray().inputStream())
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(uri))
        val result = shadowOf(picker).resultIntent
        // The picker's code and intent go back to the caller under the original request, so the
        // caller matches them to its request.
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, result)
        // getFile reads the path the picker put in its result; !! fails the test if there is none.
        return ImagePicker.getFile(result)!!
    }

    @Test
    fun viewOwnProfile() {
        val main = profileOf("maya.chen@example.com")
        // The store holds only a birth year and month, so age counts from the first of that month;
        // born in March and viewed the next February, four years and eleven months later, it shows
        // 4.
        val age = Period.between(LocalDate.of(biscuit.year, biscuit.month!!, 1), LocalDate.now())

        assertEquals("Labrador Retriever", main.after("Breed"))
        assertEquals("69", main.after("Weight"))
        assertEquals("${age.years}", main.after("Age"))
        // Both counts come from store.follows, so the figures match whatever follows the seed
        // holds.
        assertEquals("${store.follows.count { it.followed == biscuit }}", main.after("Followers"))
        assertEquals("${store.follows.count { it.follower == biscuit }}", main.after("Following"))
    }

    @Test
    fun addPhotoFromPhone() {
        val main = profileOf("maya.chen@example.com")
        main.tap("Add photo")
        ShadowDialog.getLatestDialog().tapIn("From this phone")
        val picked = pickPhoto(main, 300, 200)
        AppStart.follow(main)

        // This takes the upload as the last value, so it relies on store.photos iterating in
        // insertion order.
        val photo = store.photos.values.last()
        assertEquals(biscuit, photo.pet)
        assertArrayEquals(picked.readBytes(), photo.bytes)
        // A 300x200 pick must arrive stored 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeByteArray(photo.bytes, 0, photo.bytes!!.size).width)
        val grid = views(main.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown }
        // The grid holds one item more than the pet's stored photos, counted after the upload.
        assertEquals(store.photos.values.count { it.pet == biscuit } + 1, grid.adapter!!.itemCount)
    }

    /**
     * The owner, in the sign-in page the dialog's web view shows, taps Allow: the page's link is followed with the web view's
     * cookies, and the address the server sends the browser on to goes to the app's web view client, as a web view hands it on.
     */
    private fun allowInstagram() {
        // The sign-in page lives in the first WebView of the newest dialog.
        val web = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<WebView>().first()
        // Robolectric web views do not fetch pages, so the test fetches the last loaded address
        // itself.
        val page = URL(shadowOf(web).lastLoadedUrl)
        fun get(url: URL) = (url.openConnection() as HttpURLConnection).apply {
            // Redirects are turned off so that the Allow link's Location header can be read
            // instead of followed.
            instanceFollowRedirects = false
            setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url.toString()))
        }
        // The href is resolved against the page URL, so a relative link works; the regex needs id
        // before href, and !! fails if there is no such link.
        val allow = URL(page, Regex("id=\"allow\" href=\"([^\"]+)\"").find(get(page).inputStream.readBytes().decodeToString())!!.groupValues[1])
        // Location may be relative, so it is resolved against the Allow URL.
        val next = Uri.parse(URL(allow, get(allow).getHeaderField("Location")).toString())
        // The app only sees the callback when the address goes through its client as a main-frame
        // redirect.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = next
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun importFromInstagram() {
        val main = profileOf("maya.chen@example.com")
        // The count is taken before the import, so that the two new photos can be told apart from
        // seeded ones.
        val before = store.photos.values.count { it.pet == biscuit }
        main.tap("Add photo")
        ShadowDialog.getLatestDialog().tapIn("From Instagram")
        AppStart.settle(2.0)
        allowInstagram()
        // follow returns the selection screen that the client callback started.
        val select = AppStart.follow(main)
        // take(2) yields fewer views if fewer are shown, and the before + 2 check then fails.
        views(select.window.decorView).filterIsInstance<SelectableImageView>().take(2).forEach { it.touch() }
        select.tap("Done")

        val added = store.photos.values.filter { it.pet == biscuit }
        assertEquals(before + 2, added.size)
        // Both imported photos carry the external account name from the seed.
        assertEquals(2, added.count { it.externalName == store.seed.string("externalAccount") })
        assertTrue(select.isFinishing)
    }

    /** Opens the "Edit photo" sheet of the photo with the caption in the photo list. */
    private fun Activity.editPhoto(caption: String) {
        // contains matches substrings, so a caption contained in an earlier photo's text picks
        // that photo instead.
        val photo = views(window.decorView).filterIsInstance<SocialPhotoView>().first { v -> views(v).any { it is TextView && it.text.contains(caption) } }
        // The more icon is told apart from the other images by its drawable's resource id; ?.
        // skips images without a drawable.
        views(photo).filterIsInstance<ImageView>().first { it.isShown && shadowOf(it.drawable)?.createdFromResId == R.drawable.ic_more }.touch()
    }

    @Test
    fun manageOwnPhotos() {
        // The photos are created under the store's lock, since the app's server thread uses the
        // same store, and pet and caption are set before any request can see them.
        val (keep, drop) = synchronized(store) {
            listOf("Keeper", "Blurry").map { c -> store.photo(store.now()).apply { pet = biscuit; caption = c } }
        }
        val main = profileOf("maya.chen@example.com")
        val grid = views(main.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown }
        // The first grid cell opens the photo list screen that follow returns.
        grid.getChildAt(0).touch()
        val list = AppStart.follow(main)
        list.editPhoto("Keeper")
        ShadowDialog.getLatestDialog().tapIn("Make profile photo")
        list.editPhoto("Blurry")
        ShadowDialog.getLatestDialog().tapIn("Remove photo")

        assertEquals(keep, biscuit.photo)
        // Removal must delete the photo from the store by id, not just hide it.
        assertFalse(drop.id in store.photos)
    }

    /** With Instagram on the phone, the post is shared to it too (the post screen's switch starts on). */
    @Test
    fun postToFeed() {
        // Registering the package makes the app find Instagram installed when it resolves the
        // share.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        val main = mainAs("maya.chen@example.com")
        // The camera button is told apart from other image buttons by its drawable's resource id.
        views(main.window.decorView).filterIsInstance<ImageButton>()
            .first { it.isShown && shadowOf(it.drawable).createdFromResId == R.drawable.ic_camera }.touch()
        pickPhoto(main, 400, 400)
        // follow reaches the post screen that the picker's result started.
        val post = AppStart.follow(main)
        post.type("Write a caption...", "Sunny walk")
        post.tap("Share")

        val photo = store.photos.values.single { it.caption == "Sunny walk" }
        assertEquals(biscuit, photo.pet)
        assertTrue(photo.community)
        assertTrue(post.isFinishing)
        // AppStart.outside holds intents sent to other apps; single requires exactly one.
        val instagram = AppStart.outside.single()
        assertEquals(Intent.ACTION_SEND to "com.instagram.android", instagram.action to instagram.`package`)
        // The image is shared through the app's own file provider authority.
        assertEquals("com.elbedor.fi.provider", instagram.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
    }
}
