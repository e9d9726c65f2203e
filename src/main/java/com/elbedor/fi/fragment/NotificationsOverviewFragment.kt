/*
 * Shows a notifications settings screen as a toolbar above a list built from two LiveData values
 * of NotificationsViewModel: an optional Fi News switch row and one row per household. The
 * anonymous adapter decides row count, type and content by reading those values on each call, so
 * both observers simply redraw the whole list on any change. Switch toggles and social opt-ins go
 * straight to the view model. A category tap on a household becomes a CategorySelected action
 * passed to performAction.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.graphql.type.PetNotificationSettingCategory
import com.elbedor.fi.model.HouseholdNotifications
import com.elbedor.fi.model.PetIdAndName
import com.elbedor.fi.R
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.HouseholdNotificationsView
import com.elbedor.fi.view.LabeledSwitchView
import com.elbedor.fi.viewmodel.NotificationsViewModel
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class NotificationsOverviewFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the adapter and observers share one instance.
     */
    private val viewModel by viewModels<NotificationsViewModel>()

    /**
     * Holds no list of its own; every count, type and bind reads the view model's current LiveData
     * values.
     */
    private val notificationsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        // View type codes returned by getItemViewType and matched in onCreateViewHolder.
        private var TYPE_NEWS = 0
        private val TYPE_HOUSEHOLD = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = when (viewType) {
                TYPE_NEWS -> LabeledSwitchView(parent.context).apply {
                    backgroundResource = R.drawable.border_bottom_white_bg
                    labelView.text = "Fi News Notification"
                    switchView.setOnImage(ContextCompat.getDrawable(context, R.drawable.ic_bell))
                    switchView.setOffImage(ContextCompat.getDrawable(context, R.drawable.ic_bell_off))

                    // Writes the new switch state straight to the view model; the row is redrawn
                    // only when an observer fires.
                    switchView.setOnSwitch {
                        viewModel.setFiNewsNotificationsEnabled(it)
                    }

                    // The 80dp tall row gets 16dp above and below it.
                    val margins = dip(16)
                    layoutParams = ViewGroup.MarginLayoutParams(matchParent, dip(80)).apply {
                        verticalMargin = margins
                    }
                }
                TYPE_HOUSEHOLD -> HouseholdNotificationsView(parent.context).apply {
                    onSocialOptIn = { household, optIn -> viewModel.setSocialOptedIn(household, optIn) }
                    // Both category callbacks share onCategorySelected and differ only in the
                    // category they pass.
                    onCollarAlertsSelected = { onCategorySelected(PetNotificationSettingCategory.COLLAR_ALERTS, it) }
                    onSocialNotificationsSelected = { onCategorySelected(PetNotificationSettingCategory.SOCIAL, it) }

                    val margins = dip(16)
                    layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply {
                        // Only a bottom margin, so household cards are spaced 16dp apart.
                        setMargins(0,0,0,margins)
                    }
                }
                else -> View(parent.context)
            }
            // An empty ViewHolder is enough because binding casts itemView back to its concrete
            // view.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                TYPE_NEWS -> {
                    val switch = holder.itemView as LabeledSwitchView
                    // The news row only exists once the value is non-null, so it normally holds
                    // true or false here.
                    switch.switchView.setOn(viewModel.fiNewsNotificationsEnabled.value == true)
                }
                TYPE_HOUSEHOLD -> {
                    // Household rows start at position 1 when the news row is shown and at
                    // position 0 otherwise. The `!!` relies on
                    // getItemCount only counting household rows when households has a value.
                    val newsRows = if (viewModel.fiNewsNotificationsEnabled.value != null) 1 else 0
                    // Example: news loaded and three households gives four rows; position 2 maps
                    // to households[1].
                    val householdNotifications = viewModel.households.value!![position - newsRows]
                    val householdView = holder.itemView as HouseholdNotificationsView
                    householdView.bind(householdNotifications)
                }
            }
        }

        // Only position 0 is the news row, once its setting has loaded; every other position is a household.
        override fun getItemViewType(position: Int) =
            if (position == 0 && viewModel.fiNewsNotificationsEnabled.value != null) TYPE_NEWS else TYPE_HOUSEHOLD
        // The count is 0 while neither value has loaded, so the list stays empty until an observer
        // fires.
        override fun getItemCount(): Int = (if (viewModel.fiNewsNotificationsEnabled.value != null) 1 else 0) +
                (viewModel.households.value?.size ?: 0)
    }

    /**
     * Carries the household's id and its pets, so the receiver does not need the household model
     * itself.
     */
    class CategorySelected(val category: PetNotificationSettingCategory, val householdId: String, val pets: List<PetIdAndName>): FragmentAction

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner ties these observers to the view, so they stop when
        // the view is destroyed.
        viewModel.households.observe(viewLifecycleOwner, Observer {
            notificationsAdapter.notifyDataSetChanged()
        })
        viewModel.fiNewsNotificationsEnabled.observe(viewLifecycleOwner, Observer {
            notificationsAdapter.notifyDataSetChanged()
        })
    }

    /**
     * Uses a vertical layout: the toolbar on top and the list filling the remaining space.
     */
    override fun createView(ankoContext: AnkoContext<Context>) = ankoContext.verticalLayout {
        ankoView({ GenericToolbar(it, "Notifications") }, theme = 0) {
            backgroundColorResource = R.color.light_gray
        }

        ankoView({ RecyclerView(it) }, theme = 0) {
            backgroundColorResource = R.color.light_gray
            layoutManager = LinearLayoutManager(context)
            adapter = notificationsAdapter
        }.lparams(matchParent, matchParent)
    }

    /**
     * Copies only each pet's id and name into PetIdAndName before building the action.
     */
    fun onCategorySelected(
        category: PetNotificationSettingCategory,
        household: HouseholdNotifications
    ) {
        performAction(
            CategorySelected(
                category,
                household.householdId,
                household.pets.map { PetIdAndName(it.id, it.name) }
            )
        )
    }
}
