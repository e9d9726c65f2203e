/*
 * Builds an onboarding screen that offers to upload the device's contacts, and performs that
 * upload. Tapping the bottom button turns on the loading state and checks READ_CONTACTS, then
 * either uploads at once or asks for the permission. The permission result re-checks the grant and
 * either uploads or turns loading off. The upload reads email rows and then phone rows from the
 * contacts provider, merges them by display name, sends one mutation, stores the upload time and
 * tells the listener. The toolbar's Continue text skips all of this through the same listener.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.api.Input
import com.elbedor.fi.R
import com.elbedor.fi.activity.EditPetProfileActivity
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.graphql.UploadContactsMutation
import com.elbedor.fi.graphql.type.ContactInfo
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout

@MakeActivityStarter
class ConnectContactsFragment : BaseFragment() {

  /**
   * Host callbacks: onContactsConnected runs only after a successful upload, and
   * onSkipConnectContact runs when Continue is tapped.
   */
  interface Listener {
    fun onContactsConnected()
    fun onSkipConnectContact()
  }

  /**
   * While this is null, both the skip tap and a successful upload notify no one, but the upload
   * itself still runs.
   */
  var listener: Listener? = null

  /**
   * Set while createView builds the layout, so it is null until the view exists.
   */
  private var loadingView: LoadingView? = null

  /**
   * Inside the relative layout, children added later draw over earlier ones. The background image
   * sits lowest, then the scrolling content, then the button, and the loading view covers
   * everything.
   */
  override fun createView(ankoContext: AnkoContext<Context>) = with(ankoContext) {
    verticalLayout {
      GenericToolbar(ctx, "Welcome").apply {
        backgroundColorResource = R.color.fiYellow
        rightTextView.apply {
          visibility = View.VISIBLE
          text = "Continue"
          // Skipping uploads nothing and does not touch the last-upload time.
          setOnClickListener { listener?.onSkipConnectContact() }
        }
      }.also(this::addView)

      relativeLayout {
        imageView {
          scaleType = ImageView.ScaleType.FIT_XY
          imageResource = R.drawable.img_bg_grey_streets
          }.lparams {
            width = MATCH_PARENT
            height = WRAP_CONTENT

            // Anchored to the bottom so the street image stays behind the button area, whatever
            // the screen height.
            alignParentBottom()
        }

        scrollView {
          verticalLayout {
            verticalLayout {
              backgroundColorResource = R.color.fiYellow

              textView {
                dinNarrowLight(44f)
                gravity = Gravity.CENTER
                text = "You're all set up!"
              }.lparams {
                width = MATCH_PARENT
                height = MATCH_PARENT

                topMargin = dip(28)
              }

              textView {
                dinNarrowLight(22f)
                gravity = Gravity.CENTER
                text = "So, what's next?"
              }.lparams {
                width = MATCH_PARENT
                height = MATCH_PARENT

                bottomMargin = dip(32)
              }
            }.lparams {
              width = MATCH_PARENT
              height = WRAP_CONTENT
            }

            verticalLayout {
              topPadding = dip(32)
              horizontalPadding = dip(48)
              gravity = Gravity.CENTER_HORIZONTAL

              imageView {
                imageResource = R.drawable.img_connect_contacts_dogvatars
              }.lparams {
                width = WRAP_CONTENT
                height = WRAP_CONTENT

                bottomMargin = dip(12)
              }

              textView {
                gravity = Gravity.CENTER
                dinNarrowDemi(32f)
                text = "Find friends who are already using Fi!"
              }.lparams {
                width = MATCH_PARENT
                height = WRAP_CONTENT

                bottomMargin = dip(12)
              }

              textView {
                gravity = Gravity.CENTER
                setLineSpacing(0f, 1.2f)
                dinNarrowLight(20f)
                text = "Follow Fi dogs you know and create Packs with your friends"
              }.lparams {
                width = MATCH_PARENT
                height = MATCH_PARENT
              }

              imageView {
                imageResource = R.drawable.img_connect_contacts_ranking_cells
              }.lparams {
                width = WRAP_CONTENT
                height = WRAP_CONTENT

                // The scroll view is not placed above the button, so the button can overlap the
                // end of the scrolling content; this margin adds space after the last image.
                bottomMargin = dip(58)
              }
            }
          }
        }.lparams {
          width = MATCH_PARENT
          height = WRAP_CONTENT

          alignParentTop()
          centerHorizontally()
        }

        button {
          useSecondaryStyle(true)

          setOnClickListener { onConnectContacts() }
          text = "Connect Contacts"
        }.lparams {
          width = MATCH_PARENT
          height = ctx.dimen(R.dimen.button_height)

          alignParentBottom()
          margin = dip(16)
        }

        // Added last with a full-size white background, so while it is showing it hides the
        // content and the button underneath.
        loadingView = LoadingView(ctx).apply {
          backgroundColorResource = R.color.white
        }.also(this::addView).lparams {
          width = MATCH_PARENT
          height = MATCH_PARENT
        }
      }.lparams {
        width = MATCH_PARENT
        height = MATCH_PARENT
      }
    }
  }

  private fun onConnectContacts() {
    // Loading starts before the permission check, so the cover stays up while the system dialog is
    // open. Only a denial or the end of an upload clears it.
    setLoading(true)
    if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
      doConnectContacts()
    } else {
      Toast.makeText(context, "Can't connect contacts without access to contacts", Toast.LENGTH_SHORT).show()
      // The request code 0 is never checked; the result handler reads the permission state
      // directly.
      requestPermissions(
          arrayOf(Manifest.permission.READ_CONTACTS), 0)
    }
  }

  /**
   * Any permission result reaching this fragment is treated as the contacts request. A grant
   * starts the upload, and anything else shows the toast and clears loading.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
      doConnectContacts()
    } else {
      Toast.makeText(context, "Can't connect contacts without access to contacts", Toast.LENGTH_SHORT).show()
      setLoading(false)
    }
  }

  private fun doConnectContacts() {
    uploadContacts()
  }

  /**
   * Runs in a coroutine, so the provider queries and the awaited mutation happen inside launch
   * rather than in the click handler.
   */
  private fun uploadContacts() {
    launch {
      // Display name -> (emails, phone numbers)
      val contactsHashMap = HashMap<String, Pair<HashSet<String>, HashSet<String>>>()

      // Columns are read by position, so index 0 is the display name and index 1 is the email. If
      // the activity is gone, both queries are skipped and an empty list is still uploaded.
      activity?.contentResolver?.query(
          ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
              ContactsContract.CommonDataKinds.Email.DATA1),
          null, null, null)?.let {
        while (it.moveToNext()) {
          val name = it.getString(0)
          val email = it.getString(1)
          // Contacts that share a display name collapse into one entry. Because the values are
          // sets, the same email or number appearing twice is sent once.
          if (!contactsHashMap.contains(name)) {
            contactsHashMap[name] = Pair(HashSet(), HashSet())
          }
          contactsHashMap[name]!!.first.add(email)
        }
        it.close()
      }

      // Phone rows merge into the same map, so a name seen in both queries has both its emails and
      // numbers; a name seen only here has an empty email set.
      activity?.contentResolver?.query(
          ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
              ContactsContract.CommonDataKinds.Phone.NUMBER),
          null, null, null)?.let {
        while (it.moveToNext()) {
          val name = it.getString(0)
          val phoneNumber = it.getString(1)
          if (!contactsHashMap.contains(name)) {
            contactsHashMap[name] = Pair(HashSet(), HashSet())
          }
          contactsHashMap[name]!!.second.add(phoneNumber)
        }
        it.close()
      }

      try {
        // The name is split on single spaces. For example, "Mary Ann Smith" gives givenName "Mary"
        // and familyName "Ann Smith", while "Cher" gives givenName "Cher" and an empty familyName.
        val contacts = contactsHashMap.map {
          ContactInfo(
              givenName = Input.fromNullable(it.key.split(" ")[0]),
              familyName = Input.fromNullable(it.key.split(" ").drop(1).joinToString(" ")),
              emails = Input.fromNullable(it.value.first.toList()),
              phoneNumbers = Input.fromNullable(it.value.second.toList()))
        }

        // Errors from the request and errors reported by throwIfHasErrors both land in the catch
        // below, so the timestamp and the listener are skipped.
        throwIfHasErrors(Apollo.client.mutate(
            UploadContactsMutation(contacts)).await())

        // The time is saved in milliseconds since the epoch, and only after the mutation succeeds.
        Utils.sharedPreferences.edit()
            .putLong("last_user_contacts_upload_time", System.currentTimeMillis())
            .apply()

        listener?.onContactsConnected()
      } catch (e: Exception) {
        // A failure leaves the user on this screen with the button available to try again.
        Toast.makeText(context, "Couldn't connect contacts, try again?", Toast.LENGTH_SHORT).show()
        FiLogger.e(EditPetProfileActivity.TAG, "Failed to upload contacts", e)
      } finally {
        // Loading is cleared on both success and failure, after the listener has already been
        // called on success.
        setLoading(false)
      }
    }
  }
}
