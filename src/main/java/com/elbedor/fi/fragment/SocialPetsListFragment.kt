/*
 * Shows either a pet's followers or the pets it follows, as chosen by the mode argument. Each row
 * can follow or unfollow its pet and opens that pet when tapped. The data comes from a view model
 * scoped to the parent fragment. onViewCreated observes the list for the chosen mode and assigns
 * each new value to the adapter, which then rebinds every row.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.model.PublicPetModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.SocialPetItemView
import com.elbedor.fi.viewmodel.PetFollowersFollowingViewModel
import com.elbedor.fi.viewmodel.PetFollowersFollowingViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class SocialPetsListFragment : BaseFragment() {

    /**
     * toString returns the display title, so FOLLOWING prints as "Following".
     */
    enum class Mode(private val title: String) {
        FOLLOWERS("Followers"),
        FOLLOWING("Following");

        override fun toString() = title
    }

    @get:Arg
    val petId: String by argExtra()

    @get:Arg
    val mode: Mode by argExtra()

    /**
     * Lazy, so petId, which is a fragment argument, is read only when the view model is first
     * requested.
     */
    private val viewModelFactory by lazy { PetFollowersFollowingViewModelFactory(petId) }

    /**
     * The owner is the parent fragment, so the view model outlives this fragment. It is shared
     * with any other child of that parent that asks for the same type.
     */
    private val viewModel: PetFollowersFollowingViewModel by viewModels({ requireParentFragment() }) { viewModelFactory }

    private val householdPets by lazy { householdManager.allPets }

    private val petsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var list: List<PublicPetModel> = emptyList()
            set(value) {
                field = value
                // Every assignment rebinds all rows; there is no diffing, so even an equal list
                // causes a full rebind.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = SocialPetItemView(parent.context, true).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
                // The row calls this when the user toggles follow. It logs PetFollowed or
                // PetUnfollowed and then asks the view model to apply the change. viewModel is
                // only touched when this runs, not when the adapter is built.
                setPetFollowed = { pet, followed ->
                    Segment.analytics.track(
                        if (followed) SocialEvent.PetFollowed else SocialEvent.PetUnfollowed,
                        SocialComponent.Followers
                    )
                    viewModel.setPetFollowed(pet.id, followed)
                }
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The third bind argument is true only when no household pet has this pet's id. For
            // example, a household pet listed among the followers is bound with false.
            val pet = list[position]
            (holder.itemView as SocialPetItemView).bind(pet, null, householdPets.none { it.id == pet.id })
            holder.itemView.setOnClickListener {
                Utils.deeplinkToPet(it.context, pet.id)
            }
        }

        override fun getItemCount(): Int = list.size
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        frameLayout {
            ankoView({ RecyclerView(it) }, theme = 0) {
                layoutManager = LinearLayoutManager(context)
                adapter = petsAdapter
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed and avoids
        // piling up observers when the view is recreated.
        when (mode) {
            Mode.FOLLOWERS -> viewModel.followers
            Mode.FOLLOWING -> viewModel.following
        }.observe(viewLifecycleOwner) {
            petsAdapter.list = it
        }
    }
}
