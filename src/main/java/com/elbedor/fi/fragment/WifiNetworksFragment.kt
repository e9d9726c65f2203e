/*
 * Shows the user's saved wifi networks grouped by pet household, and lets them open, add or remove
 * networks. onResume calls refreshList, which runs the GraphQL query on a background dispatcher.
 * It turns each pet household into separator, header and subject rows in listItems, records that
 * household's limit in maximumNetworkCounts, and notifies the adapter. The adapter reads listItems
 * and isEditing at bind time, so the toolbar toggle rebinds every row to show either a delete or a
 * caret icon. Removing a network runs a mutation and then refreshList again, so the list comes
 * from the server rather than from a local edit.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.WifiNetworkActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.GetWifiNetworksQuery
import com.elbedor.fi.graphql.RemoveWifiCredentialsMutation
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.NetworkModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.HouseholdListItem
import com.elbedor.fi.view.HouseholdListItemType
import com.elbedor.fi.view.HouseholdListItemType.HEADER
import com.elbedor.fi.view.HouseholdListItemType.SEPARATOR
import com.elbedor.fi.view.HouseholdListItemType.SUBJECT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

@MakeActivityStarter
class WifiNetworksFragment: BaseFragment() {


    /**
     * Holds each pet household's limit, by household id, as refreshList last read it. The add
     * check on each header uses its own household's limit.
     */
    private val maximumNetworkCounts = mutableMapOf<String, Int>()

    private lateinit var toolbar: GenericToolbar

    /**
     * A flat list rebuilt as a whole by refreshList. The adapter's counts, positions and view
     * types all come from it, so each new list must be followed by notifyDataSetChanged.
     */
    private var listItems: List<HouseholdListItem> = emptyList()

    /**
     * Read only in onBindViewHolder, so changing it has no visible effect until the rows are
     * rebound.
     */
    private var isEditing: Boolean = false

    /**
     * Needs toolbar to be set, which createView does, so this is only reachable through the
     * toolbar click listener created there.
     */
    private fun setEditing(b: Boolean) {
        isEditing = b
        toolbar.rightTextView.text = toolbarRightText
        networksAdapter.notifyDataSetChanged()
    }

    /**
     * The label names what the next tap does: "Done" ends editing and "Remove" starts it.
     */
    private val toolbarRightText: String
        get() {
            return when {
                isEditing -> "Done"
                else -> "Remove"
            }
        }

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.verticalLayout {
        backgroundColorResource = R.color.white
        val toolBar = GenericToolbar(context, "Wifi Networks")
        toolBar.rightTextView.visibility = View.VISIBLE
        toolBar.rightTextView.text = toolbarRightText
        toolBar.rightTextView.setOnClickListener {
            setEditing(!isEditing)
        }
        addView(toolBar)
        // Fills the lateinit that setEditing relies on.
        toolbar = toolBar

        ankoView({ RecyclerView(it) }, theme = 0) {
            backgroundColorResource = R.color.light_gray
            // networksAdapter is created with the fragment, so it already exists here even while
            // listItems is still empty.
            adapter = networksAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }.lparams(matchParent, matchParent) {
            topMargin = dip(16)
        }

    }

    override fun onResume() {
        super.onResume()

        // Cleared in both the success and failure branches below.
        setLoading(true)

        // Runs on every resume, so coming back from the network detail screen reloads the list.
        launch {

            try {
                refreshList()
                setLoading(false)
            } catch (e: Exception) {
                setLoading(false)
                Utils.showMessage(activity, "Unable to load wifi networks.")
                return@launch
            }
        }
    }

    private suspend fun refreshList() {
        // The !! throws when the response has no data, and onResume and removeNetwork catch that
        // as an Exception.
        val query = getWifiNetworks().data!!

        val households = query.currentUser.userHouseholds.map { it.household }
        // Households without pets are left out
        val petHouseholds = households.filter { it.pets.isNotEmpty() }
        // Example: with households A, B and C, where B has no pets, the rows become [Header A, A's
        // subjects, Separator, Header C, C's subjects]. Only sections after the first get a
        // leading separator.
        val sections = petHouseholds.mapIndexed { position, household ->
            val separator = when {
                position > 0 -> HouseholdListItem.Separator
                else -> null
            }
            // joinToString with limit 3 keeps three names and then adds "...", so pets Rex, Bo,
            // Kit and Max give "Rex, Bo, Kit, ...".
            val header = HouseholdListItem.Header(household.id, household.pets.joinToString(
                limit = 3,
                transform = { pet -> pet.name }
            ))
            val subjects = household.wifiNetworks.networks.map { HouseholdListItem.Subject(household.id, NetworkModel.fromWifiNetworkDetails(it.fragments.wifiNetworkDetails)) }
            // Written for every header that is built, so the getValue lookup in the header click
            // handler finds a key for any header that is shown.
            maximumNetworkCounts[household.id] = household.wifiNetworks.maximumNetworkCount
            listOfNotNull(separator, header) + subjects
        }
        listItems = sections.flatten()
        networksAdapter.notifyDataSetChanged()

    }

    private val networksAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = listItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType is the ordinal returned by getItemViewType, mapped back to its enum
            // constant here.
            val type = HouseholdListItemType.at(viewType)
            with (parent.context) {
                return when (type) {
                    HEADER -> {
                        val itemView = GenericItemView(this)
                        itemView.headerStyle()
                        // Headers are a fixed 40dp tall, and separators below are plain 16dp
                        // spacers that onBindViewHolder never binds.
                        itemView.layoutParams = RecyclerView.LayoutParams(matchParent, itemView.context.dip(40))
                        GenericItemViewHolder(itemView)
                    }
                    SUBJECT -> {
                        val itemView = GenericItemView(this)
                        itemView.backgroundColor = itemView.context.getColor(R.color.white)
                        // Subject rows start in non-editing form, and onBindViewHolder switches
                        // the icon whenever isEditing changes.
                        itemView.rightImageView.visibility = View.VISIBLE
                        itemView.rightImageView.imageResource = R.drawable.ic_caret
                        GenericItemViewHolder(itemView)
                    }
                    SEPARATOR -> {
                        val itemView = View(this)
                        itemView.layoutParams = RecyclerView.LayoutParams(matchParent, itemView.context.dip(16))
                        object: RecyclerView.ViewHolder(itemView) {}
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            val listItem = listItems[position]
            return listItem.type.ordinal
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holds any row type despite its name, and separator rows match neither branch below.
            val subject = listItems[position]

            if (subject is HouseholdListItem.Subject<*>) {
                val itemView = holder.itemView as GenericItemView
                val network = subject.subject as NetworkModel

                itemView.titleTextView.text = network.credentials.ssid

                // Holders are recycled, so each branch sets visibility, the icon and the click
                // listener. A view reused from the other mode then keeps no stale state.
                if (isEditing) {
                    itemView.rightTextView.visibility = View.INVISIBLE
                    itemView.rightImageView.setOnClickListener {
                        val household = householdManager.householdWithId(subject.householdId)
                        // Only the OWNER role may remove. Other roles, or a household id that
                        // householdManager returns null for, get the message instead.
                        if (household?.role == UserHouseholdRole.OWNER) {
                            Utils.showConfirmation(
                                activity,
                                "Are you sure you want to remove ${network.credentials.ssid} from your wifi networks?",
                                {
                                    removeNetwork(subject.householdId, network)
                                }
                            )

                        } else {
                            Utils.showMessage(
                                activity,
                                "Dog walkers are unable to remove wifi networks."
                            )
                        }
                    }
                    itemView.rightImageView.imageResource = R.drawable.ic_delete

                } else {
                    itemView.rightTextView.visibility = View.VISIBLE
                    itemView.rightImageView.setOnClickListener(null)
                    itemView.rightImageView.imageResource = R.drawable.ic_caret
                }

                // In both modes, tapping the row opens the network's detail screen. In editing
                // mode the delete icon has its own listener for removal.
                itemView.setOnClickListener {
                    WifiNetworkActivityStarter.start(requireActivity(), subject.householdId, network)
                }
            } else if (subject is HouseholdListItem.Header) {
                val itemView = holder.itemView as GenericItemView
                itemView.titleTextView.text = subject.title
                // The header's right image works as the add button for that household.
                itemView.rightImageView.setOnClickListener {

                    // Counted from the rows on screen. With a limit of 3, two subject rows give 2
                    // < 3 and the add screen opens with a null network. Three rows show the limit
                    // message instead.
                    val networkCount = listItems.count {it is HouseholdListItem.Subject<*> && it.householdId == subject.householdId }
                    if (networkCount < maximumNetworkCounts.getValue(subject.householdId)) {
                        WifiNetworkActivityStarter.start(requireActivity(), subject.householdId, null)
                    }
                    else {
                        Utils.showMessage(
                            activity,
                            "Maximum number of wifi networks met. Please delete an existing wifi network before adding more."
                        )
                    }
                }
            }
        }
    }

    private suspend fun getWifiNetworks(): Response<GetWifiNetworksQuery.Data> {
        // The query runs on Dispatchers.Default, and the caller suspends until the awaited
        // response has gone through throwIfHasErrors.
        return withContext(Dispatchers.Default) {
            val call = Apollo.client.query(GetWifiNetworksQuery())
            throwIfHasErrors(call.await())
        }
    }

    /**
     * The list changes only after the mutation and a fresh query both succeed. A failure in either
     * step shows the same message, and no loading indicator is shown.
     */
    fun removeNetwork(householdId: String, network: NetworkModel) {
        launch {
            try {
                // The network is identified to the server only by household id and SSID.
                removeWifiCredentials(householdId, network.credentials.ssid)
                refreshList()
            } catch (e: Exception) {
                Utils.showMessage(activity, "Unable to remove wifi network.")
                return@launch
            }
        }
    }

    private suspend fun removeWifiCredentials(householdId: String, ssid: String): Response<RemoveWifiCredentialsMutation.Data> {
        return withContext(Dispatchers.Default) {
            val call = Apollo.client.mutate(RemoveWifiCredentialsMutation(householdId, ssid))
            throwIfHasErrors(call.await())
        }
    }

}
