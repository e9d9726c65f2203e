/*
 * Shows the safe zones of the user's owned households as one grouped list, and lets the user
 * switch into a remove mode to delete zones. onResume refreshes the household data and rebuilds a
 * flat list of separator, header and safe-zone rows, which the inline adapter renders by row type.
 * The toolbar's right text toggles isEditing, and the adapter reads it on every bind to give each
 * row either its address with a caret or a delete icon that asks for confirmation. Removing a zone
 * runs a GraphQL mutation on a background dispatcher and then rebuilds the list.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.SafeZoneActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.graphql.RemovePlaceMutation
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.HouseholdListItem
import com.elbedor.fi.view.HouseholdListItemType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout

@MakeActivityStarter
class SafeZoneListFragment : BaseFragment() {
  companion object {
    val TAG: String = SafeZoneListFragment::class.java.simpleName
  }

  /**
   * Flat rows built by refreshList. The adapter indexes this list directly, so it must only be
   * replaced together with a notifyDataSetChanged call.
   */
  private var listItems: List<HouseholdListItem> = emptyList()

  /**
   * Read on every bind rather than stored per row, so changing it needs a full rebind, which
   * setEditing does.
   */
  private var isEditing: Boolean = false

  private val safeZoneListAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = listItems.count()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val item = listItems[position]

      if (item is HouseholdListItem.Subject<*>) {
        val organizationItemView: GenericItemView = holder.itemView as GenericItemView
        // The cast assumes refreshList only ever wraps SafeZoneModel values in Subject rows.
        val safeZone = item.subject as SafeZoneModel

        organizationItemView.titleTextView.text = safeZone.name
        organizationItemView.rightTextView.text = safeZone.address

        // Row views are recycled, so both branches set visibility, click listener and icon.
        // Without the else branch, rows would keep delete icons and delete listeners after editing
        // ends.
        if (isEditing) {
          organizationItemView.rightTextView.visibility = View.INVISIBLE
          organizationItemView.rightImageView.setOnClickListener {
            Utils.showConfirmation(
              activity,
              "Are you sure you want to remove ${safeZone.name} from your safe zones?",
              { removeSafeZone(safeZone) }
            )
          }
          organizationItemView.rightImageView.imageResource = R.drawable.ic_delete
        } else {
          organizationItemView.rightTextView.visibility = View.VISIBLE
          organizationItemView.rightImageView.setOnClickListener(null)
          organizationItemView.rightImageView.imageResource = R.drawable.ic_caret
        }

        // Tapping a row opens SafeZoneActivity with this household and zone, whether or not
        // editing mode is on.
        organizationItemView.setOnClickListener {
          SafeZoneActivityStarter.start(requireActivity(), item.householdId, safeZone)
        }
      } else if (item is HouseholdListItem.Header) {
        val organizationItemView: GenericItemView = holder.itemView as GenericItemView

        organizationItemView.titleTextView.text = item.title
        // The header's right image starts the same activity with a null zone for that household.
        organizationItemView.rightImageView.setOnClickListener {
          SafeZoneActivityStarter.start(requireActivity(), item.householdId, null)
        }
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      // viewType is the ordinal from getItemViewType, mapped back to HouseholdListItemType; each
      // type builds its own view.
      when (HouseholdListItemType.at(viewType)) {
        HouseholdListItemType.SUBJECT -> {
          val organizationItemView = GenericItemView(parent.context)
          organizationItemView.backgroundColor = organizationItemView.context.getColor(R.color.white)
          organizationItemView.rightImageView.visibility = View.VISIBLE
          organizationItemView.rightTextView.dinNarrowLight(16f, R.color.black)

          return GenericItemViewHolder(organizationItemView)
        }
        HouseholdListItemType.HEADER -> {
          val headerItemView = GenericItemView(parent.context)
          headerItemView.headerStyle()
          headerItemView.layoutParams = RecyclerView.LayoutParams(
            matchParent,
            headerItemView.dip(40)
          )

          return GenericItemViewHolder(headerItemView)
        }
        // Separators are plain 16dp spacers. onBindViewHolder matches neither branch for them, so
        // they are never bound.
        HouseholdListItemType.SEPARATOR -> {
          val separatorItemView = View(parent.context)
          separatorItemView.layoutParams = RecyclerView.LayoutParams(
            matchParent,
            separatorItemView.dip(16)
          )

          return object : RecyclerView.ViewHolder(separatorItemView) {}
        }
      }
    }

    // Using the ordinal ties view types to the enum's order; onCreateViewHolder reverses it with
    // HouseholdListItemType.at.
    override fun getItemViewType(position: Int): Int = listItems[position].type.ordinal
  }

  private lateinit var toolbar: GenericToolbar

  /**
   * Updates the toolbar label first, then rebinds every row so each row picks up the new mode.
   */
  private fun setEditing(value: Boolean) {
    isEditing = value
    toolbar.rightTextView.text = getToolbarRightText()
    safeZoneListAdapter.notifyDataSetChanged()
  }

  private fun getToolbarRightText(): String {
    return if (isEditing) {
      "Done"
    } else {
      "Remove"
    }
  }

  override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
    relativeLayout {
      backgroundColor = context.getColor(R.color.white)

      // Kept in a field so setEditing can change its label later.
      toolbar = ankoView({ ctx -> GenericToolbar(ctx, "Safe Zones") }, theme = 0) {
        rightTextView.visibility = View.VISIBLE
        rightTextView.text = getToolbarRightText()
        rightTextView.setOnClickListener {
          setEditing(!isEditing)
        }
      }

      ankoView({ ctx -> RecyclerView(ctx) }, theme = 0) {
        backgroundColor = context.getColor(R.color.light_gray)
        adapter = safeZoneListAdapter
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
      }.lparams(matchParent, matchParent) {
        // Relies on the toolbar carrying the id R.id.toolbar.
        below(R.id.toolbar)
        topMargin = dip(16)
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Loading stays on until the first refresh in onResume finishes.
    setLoading(true)
  }

  override fun onResume() {
    super.onResume()

    // This runs on every resume, so coming back from SafeZoneActivity reloads the list. Loading is
    // cleared on both success and failure.
    launch {
      try {
        refreshList()

        // Finish loading
        setLoading(false)
      } catch (e: Exception) {
        // Error loading
        FiLogger.e(TAG, "Error loading safe zones", e)
        setLoading(false)
        Utils.showMessage(activity, "Unable to load safe zones.")
      }
    }
  }

  private suspend fun refreshList() {
    householdManager.refreshSuspend()

    // The index i counts only households that passed the filter, so the first shown household gets
    // no separator. For example, with households A (two pets, one zone), B (no pets) and C (one
    // pet, no zones), B is dropped and the rows are Header(A), Subject(A zone), Separator,
    // Header(C). Header titles join at most three pet names with ", ", and further names are
    // truncated.
    listItems = householdManager.ownedHouseholds
      .filter {
        // Skip households that have no pets
        it.pets.isNotEmpty()
      }.mapIndexed { i, household ->
        listOfNotNull(
          if (i > 0) HouseholdListItem.Separator else null,
          HouseholdListItem.Header(
            household.id,
            household.pets.joinToString(separator = ", ", limit = 3) { pet -> pet.name }
          )
        ) + household.safeZones.map { safeZone -> HouseholdListItem.Subject(household.id, safeZone)}
      }.flatten()

    // Rebinds everything, because the list may change in length and in the types of its rows.
    safeZoneListAdapter.notifyDataSetChanged()
  }

  /**
   * The list is refreshed only after the mutation succeeds. On failure the error is logged and shown,
   * and the rows stay as they were.
   */
  private fun removeSafeZone(safeZone: SafeZoneModel) {
    launch {
      try {
        removePlace(safeZone.id)
        refreshList()
      } catch (e: Exception) {
        FiLogger.e(TAG, "Error removing safe zone", e)
        Utils.showMessage(activity, "Unable to remove safe zone.")
      }
    }
  }

  /**
   * Runs the mutation on Dispatchers.Default, and the result goes through throwIfHasErrors. Any
   * exception from the request or that check propagates to removeSafeZone's catch block, so the
   * list is not refreshed.
   */
  private suspend fun removePlace(id: String) = withContext(Dispatchers.Default) {
    Apollo.client.mutate(RemovePlaceMutation(id)).await().throwIfHasErrors()
  }
}
