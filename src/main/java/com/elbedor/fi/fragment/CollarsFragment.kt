/*
 * Lists the household's pets as collar rows under a "Collars" toolbar, followed by a blank spacer
 * row and an "Add a collar" row. The adapter keeps no copy of the pets: item count, view type and
 * binding each call getAllPets, so rows follow householdManager's current data. onResume refreshes
 * the household in a coroutine and redraws the list only when the refresh returns true. Tapping a
 * pet opens collar settings or module activation, depending on whether it has a device, and the
 * add row opens pet creation.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.activity.CollarSettingsActivityStarter
import com.elbedor.fi.activity.ModuleActivationActivityStarter
import com.elbedor.fi.activity.PetCreationActivityStarter
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

@MakeActivityStarter
class CollarsFragment : BaseFragment() {
    /**
     * Assigned inside createView; onResume reads it, so the view must be built before the fragment
     * resumes.
     */
    private lateinit var recyclerView: RecyclerView

    // Pets with a collar first, followed by owned pets that still have none
    private fun getAllPets() = householdManager.allPets.filter { it.device != null } + householdManager.ownedPets.filter { it.device == null }

    override fun createView(ankoContext: AnkoContext<Context>) = with(ankoContext) {
        verticalLayout {
            backgroundColorResource = R.color.white
            addView(GenericToolbar(context, "Collars"))

            recyclerView = ankoView({ RecyclerView(it) }, theme = 0) {
                backgroundColorResource = R.color.light_gray
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    // Three row kinds; the values only need to differ, since getItemViewType and
                    // onCreateViewHolder compare against them.
                    private val VIEW_TYPE_COLLAR = 0
                    private val VIEW_TYPE_SEPARATOR = 1
                    private val VIEW_TYPE_ADD_COLLAR = 2

                    override fun getItemCount(): Int {
                        // Two fixed rows follow the pets: with 3 pets there are 5 items, positions
                        // 0 to 2 for pets, 3 for the spacer and 4 for the add row; with no pets
                        // only the spacer and the add row remain.
                        return getAllPets().size + 2
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        // Spacer and add rows carry no per-position data, so they are left as they
                        // were created.
                        if (getItemViewType(position) == VIEW_TYPE_COLLAR) {
                            (holder.itemView as GenericItemView).run {
                                // The collar type is only returned for positions below the list
                                // size, so position indexes straight into the list.
                                val pet = getAllPets()[position]
                                titleTextView.text = pet.name
                                // A pet without a device shows "--" on the right.
                                rightTextView.text = pet.device?.moduleId ?: "--"
                                // The listener is set again on each bind, so a recycled row opens
                                // the pet it currently shows.
                                setOnClickListener {
                                    if (pet.device != null) {
                                        CollarSettingsActivityStarter.start(context, pet)
                                    } else {
                                        ModuleActivationActivityStarter.start(context, pet)
                                    }
                                }
                            }
                        }
                    }

                    override fun getItemViewType(position: Int): Int {
                        // Positions are split by the pet count: below it a pet, equal to it the
                        // spacer, above it the add row.
                        return if (position < getAllPets().size) {
                            VIEW_TYPE_COLLAR
                        } else if (position == getAllPets().size) {
                            VIEW_TYPE_SEPARATOR
                        } else {
                            VIEW_TYPE_ADD_COLLAR
                        }
                    }

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        return when (viewType) {
                            VIEW_TYPE_COLLAR ->
                                GenericItemView(parent.context).run {
                                    setBackgroundColor(parent.context.getColor(R.color.white))
                                    rightTextView.visibility = View.VISIBLE
                                    rightTextView.dinNarrowLight(18f, R.color.black50)
                                    titleTextView.dinNarrowDemi(20f, R.color.black)

                                    GenericItemViewHolder(this)
                                }

                            // A plain empty view 16dp high leaves a gap between the pets and the
                            // add row.
                            VIEW_TYPE_SEPARATOR -> object : RecyclerView.ViewHolder(View(parent.context).apply {
                                layoutParams = RecyclerView.LayoutParams(matchParent, parent.context.dip(16))
                            }) {}

                            VIEW_TYPE_ADD_COLLAR ->
                                GenericItemView(parent.context).apply {
                                    setBackgroundColor(parent.context.getColor(R.color.white))
                                    leftImageView.visibility = View.VISIBLE
                                    leftImageView.setImageResource(R.drawable.ic_plus)
                                    leftImageView.imageTintList = ColorStateList.valueOf(parent.context.getColor(R.color.black50))
                                    leftImageView.setPadding(parent.context.dip(4), parent.context.dip(4), parent.context.dip(4), parent.context.dip(4))
                                    titleTextView.text = "Add a collar"
                                    titleTextView.dinNarrowLight(20f, R.color.black50)

                                    // Set once at creation, since this row's action does not
                                    // depend on its position.
                                    setOnClickListener {
                                        PetCreationActivityStarter.start(parent.context, householdManager.userAccount, false)
                                    }
                                }.run { GenericItemViewHolder(this) }

                            else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
                        }
                    }
                }
            }.lparams(width = matchParent, height = matchParent) {
                // Leaves 16dp between the toolbar and the list.
                topMargin = context.dip(16)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        launch {
            // The whole list is redrawn with notifyDataSetChanged only when refreshSuspend returns
            // true; otherwise the rows stay as they were.
            if (householdManager.refreshSuspend()) {
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
