/*
 * Shows a toolbar titled after one notification category above a list with one row per pet passed
 * in as arguments. Tapping a row sends a PetSelected action with the category and that pet's id
 * through performAction, so the host decides what follows. The category string and the pet list
 * are both read from arguments.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.graphql.type.PetNotificationSettingCategory
import com.elbedor.fi.model.PetIdAndName
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import java.util.ArrayList
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.verticalLayout

class NotificationsPetSelectionFragment() : BaseFragment() {
    @get:Arg
    val category by argExtra<String>()
    @get:Arg
    val pets by argExtra<ArrayList<PetIdAndName>>()

    /**
     * Lazy, so the title is worked out once and shared by the toolbar and every row; any parsed
     * category other than SOCIAL or COLLAR_ALERTS gives an empty title.
     */
    private val categoryTitle by lazy {
        when (PetNotificationSettingCategory.safeValueOf(category)) {
            PetNotificationSettingCategory.SOCIAL -> "Social Notifications"
            PetNotificationSettingCategory.COLLAR_ALERTS -> "Collar Alerts"
            else -> ""
        }
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = with (ankoContext) {
        verticalLayout {
            backgroundColorResource = R.color.light_gray

            ankoView({ GenericToolbar(it, categoryTitle) }, theme = 0) {}

            ankoView({ RecyclerView(it) }, theme = 0) {
                layoutManager = LinearLayoutManager(context)
                adapter = object : RecyclerView.Adapter<GenericItemViewHolder>() {
                    // One row per pet, in the order of the argument list.
                    override fun getItemCount() = pets.size

                    // Each row gets a black caret on the right and a white background with a
                    // bottom border.
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenericItemViewHolder(GenericItemView(parent.context).apply {
                        rightImageView.visibility = View.VISIBLE
                        rightImageView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
                        rightImageView.imageResource = R.drawable.ic_caret
                        backgroundResource =  R.drawable.border_bottom_white_bg
                    })

                    override fun onBindViewHolder(holder: GenericItemViewHolder, position: Int) {
                        val pet = pets[position]
                        holder.view.apply {
                            // For example, a pet named Rex under COLLAR_ALERTS reads "Rex's Collar
                            // Alerts".
                            titleTextView.text = "${pet.name}'s $categoryTitle"
                            setOnClickListener {
                                // The category string is parsed again on each tap rather than
                                // taken from the lazy title mapping.
                                performAction(
                                    PetSelected(
                                        PetNotificationSettingCategory.safeValueOf(category),
                                        pet.id
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Action sent upward when a pet row is tapped; petId is the id from that row's PetIdAndName.
     */
    class PetSelected(
        val category: PetNotificationSettingCategory,
        val petId: String
    ) : FragmentAction
}
