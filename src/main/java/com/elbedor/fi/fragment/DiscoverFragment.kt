/*
 * Shows the Discover screen: a toolbar with a camera button, a search box, a child fragment
 * holding the feed, and a search results list that sits over that feed. Search text goes into
 * SearchPetsViewModel, and its results come back through a LiveData into an AsyncListDiffer-backed
 * adapter. When the current pet's household has opted out of social features, a blocker covers the
 * screen and its button clears the opt-out. Two other flows run through onActivityResult and the
 * permission callback: picking a photo and then posting it, and uploading the device contacts to
 * the server.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.FollowContactsActivityStarter
import com.elbedor.fi.activity.SocialPostActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.graphql.SetSocialOptedOutMutation
import com.elbedor.fi.graphql.UploadContactsMutation
import com.elbedor.fi.graphql.type.ContactInfo
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PublicPetModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SearchInputView
import com.elbedor.fi.view.SocialPetItemView
import com.elbedor.fi.viewmodel.SearchPetsViewModel
import com.github.dhaval2404.imagepicker.ImagePicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import java.util.HashMap
import java.util.HashSet
import kotlin.collections.set

/**
 * Hosts the Discover UI; the lateinit views below are assigned in createView, so anything that
 * reads them (refresh, the banner check, the adapter) must run after the view has been built.
 */
@MakeActivityStarter
class DiscoverFragment : BaseFragment() {

    private val viewModel: SearchPetsViewModel by viewModels()

    /**
     * Computed on first access and then reused for the life of this fragment instance.
     */
    private val householdPets: List<PetModel> by lazy {
        householdManager.allPets
    }
    private lateinit var blockerView: BlockerView
    private lateinit var searchResultsRefreshLayout: SwipeRefreshLayout
    private lateinit var searchView: SearchInputView
    private lateinit var connectContactsBannerView: View
    /**
     * Adapter that shows two kinds of row, text headers and pet rows, in one list; the row kind
     * comes from each item's SearchResultItemType.
     */
    private val searchResultsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Matches items by their id and compares contents with data-class equality, so a changed
        // description or origin rebinds the row but keeps its identity.
        private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<SearchResultItem>() {
            override fun areItemsTheSame(oldItem: SearchResultItem, newItem: SearchResultItem) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: SearchResultItem, newItem: SearchResultItem) =
                oldItem == newItem
        })
        // Always reads the differ's current list, so position lookups match whatever list the
        // differ last applied.
        private val searchResultItems: List<SearchResultItem>
            get() = differ.currentList

        fun submitResults(results: List<SearchResultItem>) {
            differ.submitList(results)
            searchResultsRefreshLayout.isRefreshing = false
        }
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] maps it back
        // to the same enum constant.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (SearchResultItemType.values()[viewType]) {
                // Header rows are plain TextViews that span the full width; onBindViewHolder
                // relies on this when it casts itemView to TextView.
                SearchResultItemType.HEADER -> object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                    dinNarrowRegular(14f, R.color.black50)
                    backgroundColorResource = R.color.light_gray
                    horizontalPadding = dip(16)
                    verticalPadding = dip(8)
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT)

                }) {}
                SearchResultItemType.PET -> PetViewHolder(SocialPetItemView(parent.context, false).apply {
                    // Following or unfollowing from a row goes straight to the view model by pet
                    // id.
                    setPetFollowed = { pet, followed -> viewModel.setPetFollowed(pet.id, followed) }
                })
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val result = searchResultItems[position]
            if (result is SearchResultItem.Header) {
                val headerView = holder.itemView as TextView
                headerView.text = result.text
            } else if (result is SearchResultItem.Pet) {
                val petView = holder.itemView as SocialPetItemView
                petView.setOnClickListener {
                    Utils.deeplinkToPet(petView.context, result.pet.id)
                }
                // True only when the pet belongs to none of the user's household pets; a household
                // pet is passed as not unfollowable.
                val petIsUnfollowable = householdPets.none { it.id == result.pet.id }
                (holder as PetViewHolder).isDismissible =
                    result.origin == SearchResultItem.Origin.CONTACT
                petView.bind(result.pet, result.description, petIsUnfollowable)
            }
        }

        override fun getItemViewType(position: Int) = searchResultItems[position].type.ordinal

        override fun getItemCount() = searchResultItems.size
    }

    /**
     * Shows the banner only when the feature flag is on, contacts have never been uploaded
     * (uploadContacts writes this preference key on success), and the search input is empty. It
     * reads searchView, so it must not run before createView.
     */
    private val shouldShowConnectContactsBanner: () -> Boolean = {
        FeatureFlagManager.getInstance().contactSuggestionsEnabled &&
            !Utils.getSharedPreferences().contains("last_user_contacts_upload_time") &&
            searchView.input.text.toString().isEmpty()
    }

    /**
     * A missing current pet or household takes the else branch, because null == true is false, so
     * the blocker stays hidden and the feed loads.
     */
    private fun refresh() {
        val currentPet = appState.currentPet.value
        val household = currentPet?.let { householdManager.householdForPetWithId(it.id) }
        if (household?.socialOptedOut == true) {
            // Sets the click listener again on every refresh so that it captures the current
            // household id.
            blockerView.button.setOnClickListener {
                enableSocialFeatures(household.id)
            }
            blockerView.isVisible = true
        } else {
            blockerView.isGone = true
            refreshDiscoverFeed()
        }
    }

    /**
     * Replaces any feed fragment already in the container, so calling this again reloads the feed
     * instead of stacking copies.
     */
    private fun refreshDiscoverFeed() {
        childFragmentManager.beginTransaction()
                .replace(R.id.container, DiscoverFeedFragmentStarter.newInstance())
                .commit()
    }

    /**
     * The outer FrameLayout stacks its children, and blockerView is added last, so when visible it
     * is drawn over the toolbar, search box and content.
     */
    override fun createView(ankoContext: AnkoContext<Context>) = ankoContext.frameLayout {
        verticalLayout {
            fitsSystemWindows = true
            ankoView({ GenericToolbar(it, "Discover") }, theme = 0) {
                rightImageButton.apply {
                    visibility = View.VISIBLE
                    imageResource = R.drawable.ic_camera_outline
                    setOnClickListener {
                        selectImage()
                    }
                }
            }
            searchView = ankoView({ SearchInputView(it) }, theme = 0) {
                bottomPadding = dip(16)
                input.hint = "Discover Fi dogs..."
                onSearch { handleSearch(it) }
                onCancel { handleCancel() }
            }.lparams(matchParent, wrapContent)
            // Inner frame: the feed container fills it, and the banner plus results column is laid
            // on top; the results stay GONE until a search is made.
            frameLayout {
                frameLayout { id = R.id.container }.lparams(matchParent, matchParent)
                verticalLayout {
                    connectContactsBannerView = frameLayout {
                        horizontalPadding = dip(14)
                        bottomPadding = dip(14)
                        visibility = View.GONE
                        backgroundColor = ContextCompat.getColor(context, R.color.white)
                        linearLayout {
                            background = rippleDrawable(
                                    ContextCompat.getColor(context, R.color.white),
                                    ContextCompat.getColor(context, R.color.gray),
                                    cornerRadius = dip(2)
                            )
                            padding = dip(14)
                            gravity = Gravity.CENTER_VERTICAL
                            setOnClickListener {
                                onConnectContacts()
                            }
                            imageView {
                                setImageResource(R.drawable.ic_svg_dog_head)
                            }.lparams {
                                rightMargin = dip(10)
                            }
                            textView("Find dogs you know on Fi!") {
                                dinNarrowRegular(20f)
                            }.lparams(dip(0), wrapContent, 1f)
                            textView("Connect Contacts") {
                                dinNarrowRegular(12f)
                                isAllCaps = true
                                textColor = context.getColor(R.color.light_blue)
                            }
                            imageView {
                                setImageResource(R.drawable.ic_svg_chevron_right_blue)
                            }.lparams {
                                leftMargin = dip(10)
                            }
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    // The zero height with weight 1 makes the results fill whatever space the
                    // banner leaves free.
                    searchResultsRefreshLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                        visibility = View.GONE
                        backgroundColorResource = R.color.white
                        // Pulling with a non-blank query clears the search input
                        setOnRefreshListener {
                            if (searchView.input.text.isBlank()) {
                                isRefreshing = false
                            } else {
                                searchView.input.setText("")
                            }
                        }
                        ankoView({ RecyclerView(it) }, theme = 0) {
                            adapter = searchResultsAdapter
                            // Swiping passes the row's pet id to the view model; header rows are
                            // TextViews, so the safe cast fails and nothing is dismissed.
                            ItemTouchHelper(SwipeToDismissCallback(context) { holder, _ ->
                                ((holder.itemView as? SocialPetItemView)?.petId)?.let {
                                    viewModel.dismissPet(it)
                                }
                            }).attachToRecyclerView(this)
                            layoutManager = LinearLayoutManager(context)
                            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                    super.onScrollStateChanged(recyclerView, newState)
                                    // Hides the keyboard as soon as the user starts dragging the
                                    // list.
                                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                        searchView.hideKeyboard()
                                    }
                                }
                            })
                        }
                    }.lparams(matchParent, dip(0)) {
                        weight = 1f
                    }
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, matchParent)
        }

        blockerView = ankoView({ BlockerView(it) }, theme = 0) {
            isGone = true
            textView.text = "Discover allows you to find other dogs on the Fi network!\nIt requires your dog's profile be visible."
            button.isVisible = true
            button.text = "Make Visible"
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Results are observed against the view lifecycle, so updates stop after the view is
        // destroyed.
        viewModel.searchResults.observe(viewLifecycleOwner) { results ->
            searchResultsAdapter.submitResults(results)
            searchResultsRefreshLayout.isRefreshing = false
        }

        // Runs after the view exists, because refresh reads blockerView.
        refresh()
    }

    private fun handleSearch(query: String) {
        viewModel.searchQuery.value = query
        searchResultsRefreshLayout.isVisible = true
        // After this search the banner shows only if the input is empty, per
        // shouldShowConnectContactsBanner.
        connectContactsBannerView.isVisible = shouldShowConnectContactsBanner()
    }

    private fun handleCancel() {
        searchResultsRefreshLayout.isVisible = false
        connectContactsBannerView.isVisible = false
    }

    /**
     * Handles two request codes in a chain: 55001 is the image picker started by selectImage, and
     * 55002 is the social post screen started here with the picked file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result from the picker other than RESULT_OK or RESULT_ERROR goes to the else branch
        // and is logged as a cancellation.
        if (requestCode == 55001) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    startActivityForResult(
                            SocialPostActivityStarter.getIntent(activity, ImagePicker.getFilePath(data)),
                            55002
                    )
                }
                ImagePicker.RESULT_ERROR -> {
                    val ex = Throwable(ImagePicker.getError(data))
                    FiLogger.e(TAG, "ImagePicker error", ex)
                }
                else -> {
                    val ex = Throwable(ImagePicker.getError(data))
                    FiLogger.e(TAG, "ImagePicker task cancelled", ex)
                }
            }
        } else if (requestCode == 55002) {
            // Only a result code of 1 from the post screen reloads the feed and shows the toast;
            // any other code does nothing.
            if (resultCode == 1) {
                refreshDiscoverFeed()
                Toast.makeText(requireContext(), "Upload successful", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * With permission it uploads at once; without it, it shows a toast and asks for READ_CONTACTS
     * with request code 0, and the upload then continues in onRequestPermissionsResult.
     */
    private fun onConnectContacts() {
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED) {
            doConnectContacts()
        } else {
            Toast.makeText(context, "Can't connect contacts without access to contacts", Toast.LENGTH_SHORT)
                .show()
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the permission state again rather than reading grantResults, and ignores
        // requestCode, so any permission result re-runs this check.
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED) {
            doConnectContacts()
        } else {
            Toast.makeText(context, "Can't connect contacts without access to contacts", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun doConnectContacts() {
        uploadContacts()
    }

    private fun uploadContacts() {
        // Reads emails and phone numbers into one map keyed by display name and uploads them in a
        // single mutation. Contacts that share a display name are merged, and the HashSets drop
        // duplicate addresses and numbers.
        fun process() = launch {
            // E-mail addresses (first) and phone numbers (second) grouped by contact display name
            val nameToEmailsAndPhones = HashMap<String, Pair<HashSet<String>, HashSet<String>>>()
            // If the activity is gone, the query is skipped and that kind of data stays absent
            // from the map.
            activity?.contentResolver?.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA
                ), null, null, null)?.let { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    val email = cursor.getString(1)
                    if (!nameToEmailsAndPhones.containsKey(name)) {
                        nameToEmailsAndPhones[name] = Pair(HashSet(), HashSet())
                    }
                    nameToEmailsAndPhones[name]!!.first.add(email)
                }
                cursor.close()
            }
            // The phone pass fills the second set and adds names the email pass did not see, so a
            // contact with only phone numbers gets an empty email set.
            activity?.contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                ), null, null, null)?.let { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    val phone = cursor.getString(1)
                    if (!nameToEmailsAndPhones.containsKey(name)) {
                        nameToEmailsAndPhones[name] = Pair(HashSet(), HashSet())
                    }
                    nameToEmailsAndPhones[name]!!.second.add(phone)
                }
                cursor.close()
            }
            try {
                val apollo = Apollo.client
                // The name is split at spaces: the first word becomes the first argument and the
                // rest, rejoined, the second. For example, "Ana Maria Lopez" gives "Ana" and
                // "Maria Lopez", and "Ana" gives "Ana" and "". Phones are passed before emails.
                val contacts = nameToEmailsAndPhones.entries.map {
                    ContactInfo(
                            Input.fromNullable(it.key.split(" ")[0]),
                            Input.fromNullable(it.key.split(" ").drop(1).joinToString(" ")),
                            Input.fromNullable(it.value.second.toList()),
                            Input.fromNullable(it.value.first.toList()))
                }
                // throwIfHasErrors turns GraphQL errors into an exception, so the timestamp is
                // stored, the banner hidden and the follow screen opened only after a clean
                // response.
                apollo.mutate(UploadContactsMutation(contacts)).await().throwIfHasErrors()
                Utils.getSharedPreferences()
                        .edit()
                        .putLong("last_user_contacts_upload_time", System.currentTimeMillis())
                        .apply()
                connectContactsBannerView.isGone = true
                FollowContactsActivityStarter.start(context)
            } catch (ex: Exception) {
                Toast.makeText(context, "Couldn't connect contacts, try again?", Toast.LENGTH_SHORT).show()
                FiLogger.e(TAG, "Failed to upload contacts", ex)
            }
        }
        process()
    }

    private fun selectImage() {
        // Accepts only JPEG from the gallery, crops to a square, and limits the result to
        // 1080x1080 pixels with compress(1024) as the file-size cap; the result arrives in
        // onActivityResult under request code 55001.
        ImagePicker.with(this)
                .galleryMimeTypes(
                    arrayOf(
                        "image/jpg",
                        "image/jpeg"
                    )
                )
                .cropSquare()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start(55001)
    }

    /**
     * The opt-out is cleared before the household is reloaded so that refresh() reads the new
     * socialOptedOut value. If clearing the opt-out or reloading the household fails, the error is
     * logged, a message is shown and the blocker stays up.
     */
    private fun enableSocialFeatures(householdId: String) {
        fun process() = launch {
            try {
                // The event is tracked before the mutation, so it is recorded even when the
                // mutation fails.
                Segment.analytics.track(SocialEvent.SocialOptOutDisabled, SocialComponent.Discover)
                setSocialOptedOut(false, householdId).throwIfHasErrors()
                householdManager.refreshSuspend()
            } catch (ex: Exception) {
                context?.let { Toast.makeText(it, "Couldn't make profile visible, try again?", Toast.LENGTH_SHORT).show() }
                FiLogger.e(TAG, "Failed to clear social opt-out", ex)
                return@launch
            }
            try {
                // refresh runs only after both calls succeed; any exception it throws ends the
                // coroutine without a message.
                refresh()
            } catch (ex: Exception) {
                return@launch
            }
        }

        process()
    }

    /**
     * Runs the mutation on Dispatchers.Default and returns the raw Response; errors in it are not
     * checked here, so callers must call throwIfHasErrors.
     */
    private suspend fun setSocialOptedOut(socialOptedOut: Boolean, householdId: String): Response<SetSocialOptedOutMutation.Data> =
        withContext(Dispatchers.Default) {
            Apollo.client.mutate(SetSocialOptedOutMutation(socialOptedOut, householdId)).await()
        }

    /**
     * Holder for pet rows; onBindViewHolder sets isDismissible again on each bind, so a reused
     * holder takes the flag of its current item.
     */
    class PetViewHolder(itemView: SocialPetItemView) : RecyclerView.ViewHolder(itemView) {
        var isDismissible: Boolean = false
    }

    /**
     * Each constant's ordinal is the RecyclerView view type, and the exhaustive when in
     * onCreateViewHolder needs a branch for every constant.
     */
    enum class SearchResultItemType {
        HEADER,
        PET
    }

    /**
     * id feeds the differ's areItemsTheSame. A header's id is its text, so two headers with the
     * same text count as one item; a pet's id is its pet id.
     */
    sealed class SearchResultItem(val id: String, val type: SearchResultItemType) {
        data class Header(val text: String) : SearchResultItem(text, SearchResultItemType.HEADER)
        data class Pet(val pet: PublicPetModel, val description: String?, val origin: Origin)
            : SearchResultItem(pet.id, SearchResultItemType.PET)

        /**
         * Where a pet suggestion came from; only CONTACT makes a row dismissible.
         */
        enum class Origin {
            CONTACT,
            NEARBY,
            SEARCH,
            UNKNOWN
        }
    }

    companion object {
        /**
         * Log tag passed to every FiLogger.e call in this class.
         */
        val TAG = "DiscoverFragment"
    }

}
