/*
 * Shows the user's charging bases in a list grouped by household, with a toolbar toggle that
 * switches the rows into a removal mode. The adapter reads the shared listItems field. refreshList
 * rebuilds that field from householdManager on every resume and after each successful removal,
 * then tells the adapter to redraw. isEditing is also shared: changing it relabels the toolbar and
 * rebinds every row, so base rows swap their caret for a delete icon. The toolbar must be created
 * in createView before isEditing is first assigned, because the setter writes to it.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.ChargingBaseActivityStarter
import com.elbedor.fi.activity.ChargingBaseConfigurationActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.UnassignBaseMutation
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.HouseholdListItem
import com.elbedor.fi.view.HouseholdListItem.Header
import com.elbedor.fi.view.HouseholdListItem.Separator
import com.elbedor.fi.view.HouseholdListItem.Subject
import com.elbedor.fi.view.HouseholdListItemType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.relativeLayout

@MakeActivityStarter
class ChargingBaseListFragment : BaseFragment() {

    private lateinit var toolbar: GenericToolbar
    private var listItems = listOf<HouseholdListItem>()

    /**
     * The setter uses the lateinit toolbar, so assigning isEditing before createView has run would
     * throw.
     */
    private var isEditing: Boolean = false
        set(value) {
            field = value
            toolbar.rightTextView.text = toolbarRightText
            chargingBaseListAdapter.notifyDataSetChanged()
        }

    /**
     * The label names what the next tap does: "Remove" while browsing and "Done" while editing.
     */
    private val toolbarRightText: String
        get() {
            return if (isEditing) {
                "Done"
            } else {
                "Remove"
            }
        }

    /**
     * getItemViewType reports each item's type ordinal, and onCreateViewHolder maps it back with
     * HouseholdListItemType.at. Separator rows are never bound because onBindViewHolder only
     * handles Subject and Header.
     */
    private val chargingBaseListAdapter =
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun getItemCount(): Int = listItems.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val listItem = listItems[position]
                if (listItem is Subject<*>) {
                    (holder.itemView as GenericItemView).run {
                        // Every Subject is assumed to hold a ChargingBaseModel; a subject of any
                        // other type makes this cast throw.
                        val base = listItem.subject as ChargingBaseModel
                        titleTextView.text = base.name
                        // The alert icon stays visible unless both flags are true. For example, a
                        // base that is online but has an inaccurate position still shows the
                        // alert.
                        leftImageView.visibility = if (base.isOnline && base.hasAccuratePosition) View.GONE else View.VISIBLE
                        // Rows are recycled, so both branches set the right icon's listener and
                        // image. Clearing the listener when not editing stops a reused row from
                        // keeping an old delete handler.
                        if (isEditing) {
                            rightImageView.setOnClickListener {
                                Utils.showConfirmation(activity, "Are you sure you want to remove ${base.name} from your account?", {
                                    removeChargingBase(base)
                                })
                            }
                            rightImageView.setImageResource(R.drawable.ic_delete)
                        } else {
                            rightImageView.setOnClickListener(null)
                            rightImageView.setImageResource(R.drawable.ic_caret)
                        }

                        // Tapping the row itself opens the base screen in both modes; only the
                        // right icon changes behaviour.
                        this.setOnClickListener {
                            ChargingBaseActivityStarter.start(requireContext(), base.baseId)
                        }
                    }
                } else if (listItem is Header) {
                    (holder.itemView as GenericItemView).run {
                        titleTextView.text = listItem.title
                        // The header's right icon opens configuration for that household, passing
                        // null and false for the other two arguments.
                        rightImageView.setOnClickListener {
                            ChargingBaseConfigurationActivityStarter.start(requireContext(), null, listItem.householdId, false)
                        }
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return when (HouseholdListItemType.at(viewType)) {
                    HouseholdListItemType.SUBJECT -> {
                        GenericItemView(parent.context).run {
                            setBackgroundColor(context.getColor(R.color.white))
                            rightImageView.visibility = View.VISIBLE
                            rightImageView.setImageResource(R.drawable.ic_caret)
                            leftImageView.setImageResource(R.drawable.ic_alert)
                            GenericItemViewHolder(this)
                        }
                    }
                    HouseholdListItemType.SEPARATOR -> {
                        // A separator is an empty 16dp view in an anonymous holder and carries no
                        // data.
                        object : RecyclerView.ViewHolder(View(parent.context).apply {
                            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip(16))
                        }) {}
                    }
                    HouseholdListItemType.HEADER -> {
                        GenericItemView(parent.context).run {
                            headerStyle()
                            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip(40))
                            GenericItemViewHolder(this)
                        }
                    }
                }
            }

            override fun getItemViewType(position: Int): Int {
                return listItems[position].type.ordinal
            }
        }

    override fun createView(ankoContext: AnkoContext<Context>) = with(ankoContext) {
        relativeLayout {
            backgroundColor = context.getColor(R.color.white)
            // This assignment fills the lateinit field that the isEditing setter depends on.
            toolbar = GenericToolbar(context, "Bases").apply {
                rightTextView.visibility = View.VISIBLE
                rightTextView.text = toolbarRightText
                rightTextView.setOnClickListener {
                    isEditing = !isEditing
                }

                this@relativeLayout.addView(this)
            }

            ankoView({ RecyclerView(it) }, theme = 0) {
                backgroundColor = context.getColor(R.color.light_gray)
                adapter = chargingBaseListAdapter
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    // The RecyclerView is placed below the view with id R.id.toolbar. If no
                    // sibling has that id, RelativeLayout ignores the rule.
                    addRule(RelativeLayout.BELOW, R.id.toolbar)
                    topMargin = context.dip(16)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The loading state is turned off in onResume, after the first refresh attempt finishes or
        // fails.
        setLoading(true)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the list reloads each time the screen returns. If
        // refreshList throws, a message is shown and loading is still switched off.
        launch {
            try {
                refreshList()
            } catch (exception: Exception) {
                // Context may be null if the fragment was detached while the request was running,
                // so the toast is skipped in that case.
                context?.let { Toast.makeText(it, "Could not load bases.", Toast.LENGTH_SHORT).show() }
            }

            try {
                setLoading(false)
            } catch (exception: Exception) {
            }
        }
    }

    private suspend fun refreshList() {
        householdManager.refreshSuspend()

        // Households without pets are dropped before indexing, so only later kept households get a
        // Separator. Example: A (2 pets, 1 base), B (no pets), C (1 pet, 2 bases) gives Header A,
        // Subject, Separator, Header C, Subject, Subject. A household with pets but no bases still
        // shows its header. joinToString with limit 3 keeps the first three names and then adds
        // "...".
        listItems = householdManager.ownedHouseholds
            .asSequence()
            .filter { it.pets.isNotEmpty() }
            .flatMapIndexed { index, model ->
                listOfNotNull(
                    if (index > 0) Separator else null,
                    Header(
                        model.id,
                        model.pets.joinToString(limit = 3) { it.name }  // Truncate subtitle if list is large
                    )
                ) + model.bases.map { basesModel ->
                    Subject(model.id, basesModel)
                }
            }.toList()

        // The whole list is replaced, so a full data-set change is signalled rather than item
        // ranges.
        chargingBaseListAdapter.notifyDataSetChanged()
    }

    /**
     * If the unassign fails, a toast is shown and the list is not refreshed. If it succeeds, the
     * list reloads, and any exception from that reload is discarded, leaving the previous rows on
     * screen.
     */
    private fun removeChargingBase(base: ChargingBaseModel) {
        launch {
            try {
                this@ChargingBaseListFragment.unassignChargingBase(base.baseId)
            } catch (error: Exception) {
                context?.let { Toast.makeText(it, "Could not remove ${base.name}.", Toast.LENGTH_SHORT).show() }
                return@launch
            }

            try {
                refreshList()
            } catch (error: Exception) {
            }
        }
    }

    /**
     * The mutation runs and is awaited on the Default dispatcher. Any exception from the request
     * or from throwIfHasErrors reaches the catch in removeChargingBase.
     */
    private suspend fun unassignChargingBase(baseId: String): Response<UnassignBaseMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(
                UnassignBaseMutation(baseId)
            ).await().throwIfHasErrors()
        }
    }
}
