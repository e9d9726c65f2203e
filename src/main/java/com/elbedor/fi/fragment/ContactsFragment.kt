/*
 * Shows a searchable list of the device's phone contacts and reports the tapped entry to a
 * listener. The contacts provider is queried again on first view creation and on every edit of the
 * search field, using the filter URI whenever text is present. Each row becomes a ContactModel
 * with first and last names split off and the number normalized to US formatting. Rows whose
 * numbers cannot be parsed or repeat an earlier row are dropped, and the rest are sorted by name
 * before the adapter is told to redraw. The adapter reads the shared contacts list directly, so it
 * always shows whatever the last query left there.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.model.ContactModel
import com.elbedor.fi.view.ContactItemView
import com.elbedor.fi.view.ContactItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

@MakeActivityStarter
class ContactsFragment : BaseFragment() {

    /**
     * Set by the host to receive taps; while it is null, taps do nothing.
     */
    var listener: Listener? = null

    interface Listener {
        fun onContactSelected(contact: ContactModel)
    }

    /**
     * Shared with the adapter and refilled in place by each query rather than reassigned, so the
     * adapter always reads this same list.
     */
    private var contacts = ArrayList<ContactModel>()
    /**
     * Assigned inside createView; filterContacts reads it, so filtering must not run before the
     * view is built.
     */
    private lateinit var searchInput: TextView

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout = with(ankoContext) {
        verticalLayout {
            ankoView({ GenericToolbar(it, "Add From Contacts") }, theme = 0) {}

            linearLayout {
                background = context.getDrawable(R.drawable.border_bottom_white_bg)
                imageView {
                    imageResource = R.drawable.ic_search
                }.lparams(width = dimen(R.dimen.icon_size), height = matchParent) {
                    leftPadding = dip(16)
                }
                ankoView({ TextInputLayout(it) }, theme = 0) {
                    useDefaultStyle()
                    background = null
                    isHintEnabled = false
                    searchInput = editText {
                        useDefaultStyle()
                        hint = "Search contacts"
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        // Every text change reruns the full provider query synchronously on the
                        // calling thread.
                        afterTextChanged { filterContacts() }
                        onEditorDone { hideKeyboard() }
                    }
                }.lparams(width = matchParent, height = matchParent)
            }.lparams(width = matchParent, height = dimen(R.dimen.input_height))

            ankoView({ RecyclerView(it) }, theme = 0) {
                adapter = contactsListAdapter
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the list on first display, while the search field is still empty, so every phone
        // row is loaded.
        filterContacts()
    }

    private fun filterContacts() {
        val filter = searchInput.text.toString()
        // A non-blank filter is URI-encoded and appended as a path segment to the phone filter URI
        // so the provider does the matching; blank input falls back to listing all phone rows.
        val uri = if (filter.isNotBlank()) {
            ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI.buildUpon()
                .appendEncodedPath(Uri.encode(filter))
                .build()
        } else {
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        }

        // The projection order fixes the column indices read below: 0 is the name, 1 the number
        // and 2 the thumbnail URI. No selection or sort order is passed, and ordering is done
        // afterwards.
        val cursor = activity?.contentResolver?.query(
            uri,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
            ),
            null,
            null,
            null
        )

        // A null cursor, for example when no activity is attached, leaves the previous list
        // unchanged, though the adapter is still notified.
        if (cursor != null) {
            contacts.clear()
            // Holds the display-formatted numbers seen so far, so a number appearing in several
            // rows is listed only once.
            val addedNumbers = mutableSetOf<String>()

            while (cursor.moveToNext()) {
                val fullName = cursor.getString(0)
                // Splits only at the first whitespace: "Mary Ann Smith" gives first name "Mary"
                // and last name "Ann Smith", a single word gives no last name, and a null name
                // gives both as null.
                val (firstName, lastName) = fullName?.split("\\s".toRegex(), 2)?.let { names ->
                    Pair(names.firstOrNull(), if (names.size > 1) names.last() else null)
                } ?: Pair(null, null)
                // Rows without a number are skipped entirely.
                val rawNumber = cursor.getString(1) ?: continue
                // Parses the number as a US number; a null result means it could not be parsed,
                // which later drops the row.
                val e164Number = PhoneNumberUtils.formatNumberToE164(rawNumber, Locale.US.country)
                // Deduplication compares this display string, so two rows holding the same number
                // written in different styles yield one entry.
                val formattedNumber = e164Number?.let { PhoneNumberUtils.formatNumber(it, Locale.US.country) }

                // Skip unparseable numbers and numbers already listed
                if (formattedNumber != null && formattedNumber !in addedNumbers) {
                    contacts.add(ContactModel(
                        fullName = fullName,
                        firstName = firstName,
                        lastName = lastName,
                        phone = formattedNumber,
                        imageUri = cursor.getString(2)
                    ))
                    addedNumbers.add(formattedNumber)
                }
            }
            // Replaces the provider's row order with ordering by lower-cased full name.
            if (contacts.size > 1) {
                contacts.sortWith(ContactNameComparator())
            }
        }
        // Close runs only when a cursor was actually returned.
        cursor?.close()

        // Redraws the whole list, since a new query can change every entry.
        contactsListAdapter.notifyDataSetChanged()
    }

    /**
     * Initialized when the fragment is constructed, so it already exists when createView attaches
     * it to the RecyclerView.
     */
    private val contactsListAdapter = object : RecyclerView.Adapter<ContactItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactItemViewHolder {
            return ContactItemViewHolder(ContactItemView(parent.context))
        }

        override fun getItemCount() = contacts.size

        override fun onBindViewHolder(holder: ContactItemViewHolder, position: Int) {
            val contact = contacts[position]
            holder.view.applyContact(contact)
            // The listener is looked up on each click, so one set after binding still receives the
            // tap, while the contact is fixed at bind time.
            holder.view.setOnClickListener { listener?.onContactSelected(contact) }
        }
    }
}
