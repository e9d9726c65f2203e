/*
 * Shows the pets of the user's contacts, loaded through FollowContactsViewModel, and lets the user
 * follow or unfollow each one. createView builds the layout in code: a toolbar whose right-hand
 * text acts as the continue button, a one-dip divider, and a frame that stacks the RecyclerView
 * under an empty-state BlockerView. onViewCreated observes the contacts LiveData and either fills
 * the adapter or shows the empty view, then clears loading. The adapter reads rows from the
 * LiveData value itself, and each follow toggle is tracked in analytics, passed to the view model
 * and confirmed with a toast.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PublicPetModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SocialPetItemView
import com.elbedor.fi.viewmodel.FollowContactsViewModel
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.verticalLayout

class FollowContactsFragment : BaseFragment() {

    interface Listener {
        fun onContinueFromFollowContacts()
    }

    /**
     * Pairs a public pet with optional text that is passed to the row's bind call.
     */
    data class Pet(val pet: PublicPetModel, val description: String?)

    companion object {

        val TAG = "FollowContactsFragment"
    }

    /**
     * Read from the fragment arguments through argExtra and shown as the toolbar's right-hand
     * text.
     */
    @Arg
    val continueButtonText: String by argExtra()

    private lateinit var searchResultsRecyclerView: RecyclerView
    private lateinit var emptyView: View
    /**
     * Nullable because the listener can be assigned before createView has run and stored the
     * toolbar's right text view here.
     */
    private var continueView: View? = null

    /**
     * Lazy, so the household manager is first read when a row is bound.
     */
    private val householdPets: List<PetModel> by lazy { getHouseholdManager().allPets }

    /**
     * Before createView runs, continueView is null and the setter only stores the value.
     */
    var listener: Listener? = null
        set(value) {
            continueView?.visibility = View.VISIBLE
            field = value
        }

    internal val viewModel by viewModels<FollowContactsViewModel>()

    override fun createView(ankoContext: AnkoContext<Context>) = with(ankoContext) {
        verticalLayout {
            fitsSystemWindows = true

            val toolbar = with(GenericToolbar(context, "Follow Contacts")) {
                rightTextView.visibility = View.VISIBLE
                rightTextView.text = continueButtonText
                rightTextView.setOnClickListener { listener?.onContinueFromFollowContacts() }
                continueView = rightTextView
                this
            }
            addView(toolbar)

            val divider = View(context)
            divider.setBackgroundColorResource(R.color.gray)
            addView(divider)
            divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(1))

            val resultsContainer = frameLayout {
                searchResultsRecyclerView = ankoView({ RecyclerView(it) }, theme = 0) {
                    setBackgroundColorResource(R.color.white)
                    // contactsAdapter is declared further down, but property initializers run at
                    // construction, so it is already set when createView runs.
                    adapter = contactsAdapter
                    layoutManager = LinearLayoutManager(context)
                    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                }.lparams(width = matchParent, height = matchParent)
                // Sits over the list in the same FrameLayout and stays hidden until the observer
                // receives an empty list.
                emptyView = ankoView({ BlockerView(it) }, theme = 0) {
                    visibility = View.GONE
                    button.visibility = View.GONE
                    textView.text = "None of your friends are here yet, but we'll let you know when they join Fi!"
                }.lparams(width = matchParent, height = matchParent)
            }
            resultsContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With an empty list only the empty view changes, and the adapter keeps its current rows.
        viewModel.getContacts().observe(viewLifecycleOwner, { contacts ->
            if (contacts.isEmpty()) {
                emptyView.visibility = View.VISIBLE
            } else {
                contactsAdapter.list = contacts
            }
            setLoading(false)
        })
        // LiveData does not call the observer until the view lifecycle is at least started, so
        // loading is switched on here first and switched off when the first value arrives.
        setLoading(true)
    }

    private val contactsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // The setter exists to call notifyDataSetChanged. Binding and the item count read the view
        // model's LiveData value, not this field.
        var list: List<Pet> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = SocialPetItemView(parent.context, false).apply {
                // Called by the row with its pet and the new followed state.
                setPetFollowed = { pet, isFollowed ->
                    Segment.analytics.track(
                        if (isFollowed) {
                            SocialEvent.PetFollowed
                        } else {
                            SocialEvent.PetUnfollowed
                        }, SocialComponent.SuggestedContacts
                    )
                    viewModel.setPetFollowed(pet.id, isFollowed)
                    Toast.makeText(requireContext(), if (isFollowed) "Followed" else "Unfollowed", Toast.LENGTH_SHORT).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                        show()
                    }
                }
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Depends on the LiveData value being non-null whenever getItemCount returned more
            // than zero.
            val pet = viewModel.getContacts().value!![position]
            (holder.itemView as SocialPetItemView).bind(pet.pet, pet.description, householdPets.none { it.id == pet.pet.id })
            holder.itemView.setOnClickListener {
                Utils.deeplinkToPet(it.context, pet.pet.id)
            }
        }

        // A null value, before any contacts have loaded, gives zero rows.
        override fun getItemCount(): Int = viewModel.getContacts().value?.size ?: 0
    }
}
