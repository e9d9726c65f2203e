/*
 * Shows one household's owners and walkers as a list, and lets the user invite, re-invite, change
 * the role of or remove them through GraphQL calls. After the view is created, the fragment loads
 * the user's households and keeps the one whose id equals householdId. Each later call that
 * returns a household replaces the household property. Its setter rebuilds itemViewTypes and
 * refreshes the adapter, which reads that list to decide each row's kind and maps user rows back
 * to model indices by offset. The toolbar's right text toggles isEditing, and every user row
 * receives that flag when bound.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.setPadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.graphql.GetUserHouseholdsQuery
import com.elbedor.fi.graphql.InviteUserToHouseholdMutation
import com.elbedor.fi.graphql.RemoveUserFromHouseholdMutation
import com.elbedor.fi.graphql.RevokeUserInviteMutation
import com.elbedor.fi.graphql.SetUserRoleInHouseholdMutation
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.ContactModel
import com.elbedor.fi.model.HouseholdModel
import com.elbedor.fi.model.HouseholdUserModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.HouseholdUserItemView
import com.elbedor.fi.view.HouseholdUserItemViewHolder
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.marcinmoskala.activitystarter.argExtra
import com.segment.analytics.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class HouseholdFragment : BaseFragment() {

    /**
     * Read from the fragment's argument extras. It is used both to pick the household from the
     * query result and as the household argument of every mutation.
     */
    @get:Arg
    val householdId:String by argExtra()
    /**
     * Receives taps on the invite row. While it is null, those taps do nothing.
     */
    var listener:Listener? = null
    private var household:HouseholdModel? = null
        set(value) {
            field = value
            // The row layout is derived from the model. For example, 2 owners and 1 walker give
            // OWNERS_HEADER, OWNER, OWNER, SEPARATOR, WALKERS_HEADER, WALKER, SEPARATOR,
            // INVITE_USER, which is 8 rows. With no walkers the walker section and its separator
            // are left out, so there are 5 rows. A null household gives no rows at all.
            itemViewTypes = value?.let { h ->
                val viewTypes = mutableListOf(usersAdapter.VIEW_TYPE_OWNERS_HEADER)
                for (i in 0 until h.owners.size)
                    viewTypes += usersAdapter.VIEW_TYPE_OWNER
                if (h.walkers.isNotEmpty()) {
                    viewTypes += usersAdapter.VIEW_TYPE_SEPARATOR
                    viewTypes += usersAdapter.VIEW_TYPE_WALKERS_HEADER
                    for (i in 0 until h.walkers.size)
                        viewTypes += usersAdapter.VIEW_TYPE_WALKER
                }
                viewTypes += usersAdapter.VIEW_TYPE_SEPARATOR
                viewTypes += usersAdapter.VIEW_TYPE_INVITE_USER
                viewTypes
            } ?: emptyList()
            // A full refresh is used because a new household can change the number and kinds of
            // rows, not just their contents.
            usersAdapter.notifyDataSetChanged()
        }
    /**
     * Assigned in createView. The isEditing setter writes to it, so isEditing must not change
     * before the view exists.
     */
    private lateinit var toolbar:GenericToolbar
    /**
     * Holds one entry per list row. It is the only source for the adapter's item count and row
     * kinds, and only the household setter replaces it.
     */
    private var itemViewTypes = listOf<Int>()
    /**
     * The setter updates the toolbar label and rebinds every row, so user rows can show or hide
     * their editing controls.
     */
    private var isEditing = false
        set(value) {
            field = value
            toolbar.rightTextView.text = toolbarRightText
            usersAdapter.notifyDataSetChanged()
        }

    /**
     * The row kinds are the distinct values 0 to 5. getItemViewType and getItemCount read
     * itemViewTypes from the fragment, so this adapter holds no data of its own.
     */
    private val usersAdapter = object:RecyclerView.Adapter<ViewHolder>() {
        var VIEW_TYPE_OWNERS_HEADER = 0
            private set
        val VIEW_TYPE_OWNER = 1
        val VIEW_TYPE_WALKERS_HEADER = 2
        val VIEW_TYPE_WALKER = 3
        val VIEW_TYPE_INVITE_USER = 4
        val VIEW_TYPE_SEPARATOR = 5

        override fun getItemViewType(position: Int): Int = itemViewTypes[position]
        override fun getItemCount(): Int = itemViewTypes.size

        // Only user rows and the invite row are bound here. Headers and separators are fully built
        // in onCreateViewHolder and need no binding.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                VIEW_TYPE_OWNER, VIEW_TYPE_WALKER -> {
                    val view = holder.itemView as HouseholdUserItemView
                    // household!! holds here because user rows exist only when household is
                    // non-null. With owners at positions 1 and 2 and the first walker at position
                    // 5, position 2 maps to owners[1] and position 5 maps to walkers[0].
                    val user:HouseholdUserModel = if (getItemViewType(position) == VIEW_TYPE_OWNER) household!!.owners[normalizedOwnerIndex(position)] else household!!.walkers[normalizedWalkerIndex(position)]

                    view.bind(
                        user = user,
                        isEditing = isEditing,
                        onReinvite = {
                                Utils.showConfirmation(activity, "Are you sure you want to send another invite to ${user.firstName ?: user.phone ?: "this person"}?", {
                                    // The re-invite confirmation names the user by first name,
                                    // then by phone, then as "this person". Reinvite runs only if
                                    // the user confirms.
                                    reinviteUser(user)
                                }) },
                        onChangeRole = { role -> updateUserRole(user, role) },
                        onDelete = {
                            Utils.showConfirmation(activity, when (user.isPending) {
                                // A pending invite and an active user get different wording. In
                                // both cases the same removeUser call runs after confirmation.
                                true -> "Are you sure you want to remove this invite?"
                                else -> "Are you sure you want to remove ${user.firstName}'s access?"
                            }, {
                                removeUser(user)
                            })
                        }
                    )
                }
                VIEW_TYPE_INVITE_USER -> {
                    val view = holder.itemView as GenericItemView
                    // The click listener is set again on every bind. Because of this, a recycled
                    // invite row always calls the current listener.
                    view.setOnClickListener { listener?.onInviteSelected() }
                }
            }
        }

        // Every row kind builds its own view here. Any unknown type falls back to an empty View so
        // the adapter never fails on an unexpected type.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                VIEW_TYPE_OWNER, VIEW_TYPE_WALKER -> {
                    val view = HouseholdUserItemView(parent.context)
                    HouseholdUserItemViewHolder(view)
                }
                VIEW_TYPE_OWNERS_HEADER -> {
                    val view = TextView(parent.context).apply {
                        text = "OWNERS"
                        backgroundColorResource = R.color.white
                        dinNarrowDemi(14f)
                        leftPadding = dip(16)
                        layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                    }
                    // ViewHolder is abstract, so static rows wrap their view in an anonymous
                    // subclass.
                    object : ViewHolder(view) {}
                }
                VIEW_TYPE_WALKERS_HEADER -> {
                    // The walkers header is a vertical title and explanation stacked over a white
                    // background with a top border.
                    val view = LinearLayout(parent.context).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(dip(16))
                        setBackgroundResource(R.drawable.border_top_white_bg)
                        addView(TextView(context).apply {
                            text = "DOG WALKER PRIVACY MODE"
                            dinNarrowDemi(14f)
                        })
                        addView(TextView(context).apply {
                            topPadding = dip(8)
                            text = "Turn on to prevent your dog walker from accessing your Fi Collar’s location when they are not with your dog."
                            backgroundColorResource = R.color.white
                            setLineSpacing(0f, 1.2f)
                            dinNarrowLight(14f, R.color.black80)
                        })
                        layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                    }
                    object : ViewHolder(view) {}
                }
                VIEW_TYPE_SEPARATOR -> {
                    val view = View(parent.context).apply {
                        // A separator is a blank 16dp row. It lets the list's light gray
                        // background show between sections.
                        layoutParams = RecyclerView.LayoutParams(matchParent, dip(16))
                    }
                    object : ViewHolder(view) {}
                }
                VIEW_TYPE_INVITE_USER -> {
                    val view = GenericItemView(parent.context).apply {
                        setBackgroundResource(R.drawable.border_top_bottom_white_bg)
                        leftImageView.visibility = View.VISIBLE
                        leftImageView.setImageResource(R.drawable.ic_plus)
                        leftImageView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                        leftImageView.setPadding(dip(4))
                        titleTextView.text = "Send an invite"
                        titleTextView.dinNarrowLight(20f, R.color.black50)
                    }
                    GenericItemViewHolder(view)
                }
                else -> (object : ViewHolder(View(parent.context)) {})
            }
        }
    }

    // Position of the item within the owners list: offset from the first owner row
    private fun normalizedOwnerIndex(position:Int):Int = position - itemViewTypes.indexOfFirst { it == usersAdapter.VIEW_TYPE_OWNER }

    // Position of the item within the walkers list: offset from the first walker row
    private fun normalizedWalkerIndex(position:Int):Int = position - itemViewTypes.indexOfFirst { it == usersAdapter.VIEW_TYPE_WALKER }

    /**
     * Reads "Remove" while not editing and "Done" while editing. Both the initial toolbar setup
     * and the isEditing setter use it.
     */
    private val toolbarRightText:String
        get() = when (isEditing) {
            true -> "Done"
            else -> "Remove"
        }

    override fun createView(ankoContext: AnkoContext<Context>) = with (ankoContext) {
        relativeLayout {
            backgroundColor = context.getColor(R.color.white)
            // This assignment initialises the lateinit toolbar. Tapping its right text flips
            // isEditing, which in turn relabels the toolbar and rebinds the rows.
            toolbar = ankoView({ GenericToolbar(it, "Owners / Walkers") }, theme = 0) {
                rightTextView.visibility = View.VISIBLE
                rightTextView.text = toolbarRightText
                rightTextView.setOnClickListener {
                    isEditing = !isEditing
                }
            }
            ankoView({ RecyclerView(it) }, theme = 0) {
                backgroundColor = context.getColor(R.color.light_gray)
                adapter = usersAdapter
                layoutManager = LinearLayoutManager(context)
            }.lparams {
                width = matchParent
                height = matchParent
                // The list is placed below the view with id R.id.toolbar and fills the rest of the
                // layout, starting 16dp lower.
                below(R.id.toolbar)
                topMargin = dip(16)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading flag is set before the request and cleared only on success. On failure the
        // activity is finished instead.
        loading = true
        launch {
            try {
                val getHouseholdsResponse = getUserHouseholds()
                // first throws when no household matches householdId, and data()!! throws on an
                // empty response. Both cases end up in the catch below.
                household = getHouseholdsResponse.data()!!.currentUser.userHouseholds
                    .map { h -> h.household.fragments.householdDetails }
                    .first{ h -> householdId == h.id }
                    .let { h -> HouseholdModel.fromHouseholdDetails(h) }
                loading = false
            } catch (e:Exception) {
                Utils.showMessage(activity, "Unable to load owners and dog walkers. Please try again later.")
                activity?.finish()
            }
        }
    }

    /**
     * A contact without a phone number is ignored, with no loading state and no message. Otherwise
     * the invitation runs with the chosen role, and loading is cleared in finally whatever the
     * outcome.
     */
    fun addNewUserFromContact(role: UserHouseholdRole, contact: ContactModel) {
        contact.phone?.let { phone ->
            loading = true
            launch {
                try {
                    processInvitation(role, phone, inviteUserToHousehold(role, contact.firstName, contact.lastName, phone).data()!!.inviteUserToHousehold)
                } catch (e:Exception) {
                    FiLogger.e(TAG, "Unable to invite new user", e)
                    Utils.showMessage(activity, "We're unable to process this invite at this time. Please try again later.")
                } finally {
                    loading = false
                }
            }
        }
    }

    /**
     * A re-invite sends the same invite mutation as a new invite, reusing the user's own role,
     * names and phone. Users without a phone are skipped.
     */
    internal fun reinviteUser(user: HouseholdUserModel) {
        user.phone?.let { phone ->
            loading = true
            launch {
                try {
                    processInvitation(user.role, phone, inviteUserToHousehold(user.role, user.firstName, user.lastName, phone).data()!!.inviteUserToHousehold)
                } catch (e:Exception) {
                    FiLogger.e(TAG, "Unable to reinvite user", e)
                    Utils.showMessage(activity, "We're unable to process this invite at this time. Please try again later.")
                } finally {
                    loading = false
                }
            }
        }
    }

    private fun processInvitation(role: UserHouseholdRole, phone:String, result: InviteUserToHouseholdMutation.InviteUserToHousehold) {
        // The household returned with the invite replaces the current one, so the list shows the
        // new row before either branch below runs.
        household = result.household.fragments.householdDetails.let { h -> HouseholdModel.fromHouseholdDetails(h) }
        // When the response carries a user, only a confirmation message is shown. Otherwise an SMS
        // composer opens, addressed to the phone and prefilled with the server's invite message.
        result.user?.let { user ->
            Utils.showMessage(activity, "Successfully added ${user.firstName} as ${when(role) { UserHouseholdRole.OWNER -> "an owner"; else -> "a walker"} }.")
        } ?: run {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null)).apply {
                putExtra("sms_body", result.inviteMessage)
            })
            // Tracking happens only on the SMS branch, and it records the phone number as a
            // property.
            Segment.analytics.track("Invite Sent", Properties().putValue("send_result", "sent").putValue("phone_number", phone))
        }
    }

    internal fun updateUserRole(user: HouseholdUserModel, role: UserHouseholdRole) {
        // Users without a userId cannot have their role changed and are skipped. No loading state
        // is shown and the list is only refreshed after a failed change.
        user.userId?.let {
            launch {
                try {
                    setUserRoleInHousehold(it, role)
                } catch (e:Exception) {
                    // On failure the user is told and the rows are rebound to show the saved role
                    FiLogger.e(TAG, "Unable to change user role", e)
                    Utils.showMessage(activity, "Unable to change ${user.firstName ?: "this person"}'s role. Please try again.")
                    usersAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    internal fun removeUser(user: HouseholdUserModel) {
        // Loading is turned on before the user is known to be valid. The finally block clears it
        // in every case, including the invalid user exception.
        loading = true
        launch {
            try {
                // An invite code takes precedence over a user id: pending invites are revoked,
                // otherwise the user is removed. If neither value is present, an exception is
                // thrown and handled by the catch like a failed call.
                val household = user.inviteCode?.let {
                    // The revoke response's household is nullable here. A null value throws and is
                    // reported as a failed removal.
                    revokeUserInvite(it).data()!!.revokeUserInvite.household!!.fragments.householdDetails
                } ?: user.userId?.let {
                    removeUserFromHousehold(it).data()!!.removeUserFromHousehold.household.fragments.householdDetails
                } ?: throw Exception("Invalid household user")
                // The qualifier is needed because the local val household shadows the property.
                // Assigning the property runs its setter, which rebuilds the rows.
                this@HouseholdFragment.household = household.let { h -> HouseholdModel.fromHouseholdDetails(h) }
            } catch (e:Exception) {
                FiLogger.e(TAG, "Error removing user", e)
                Utils.showMessage(activity, "Unable to remove ${when (user.isPending) { true -> "this invite"; else -> "${user.firstName}'s access"} }. Please try again.")
            } finally {
                loading = false
            }
        }
    }

    /**
     * Every network call in this fragment runs on Dispatchers.Default and suspends on await. Each
     * result goes through throwIfHasErrors before it is returned to the calling coroutine.
     */
    private suspend fun getUserHouseholds() = withContext(Dispatchers.Default) {
        Apollo.client.query(GetUserHouseholdsQuery()).await().throwIfHasErrors()
    }

    /**
     * The household is always the fragment's householdId. Only the user and the role come from the
     * caller.
     */
    private suspend fun setUserRoleInHousehold(userId:String, role: UserHouseholdRole) = withContext(Dispatchers.Default) {
        Apollo.client.mutate(SetUserRoleInHouseholdMutation(userId = userId, householdId = householdId, role = role)).await().throwIfHasErrors()
    }

    /**
     * A revoke needs only the invite code. No household id is sent with it.
     */
    private suspend fun revokeUserInvite(inviteCode:String) = withContext(Dispatchers.Default) {
        Apollo.client.mutate(RevokeUserInviteMutation(inviteCode = inviteCode)).await().throwIfHasErrors()
    }

    private suspend fun removeUserFromHousehold(userId:String) = withContext(Dispatchers.Default) {
        // The mutation receives the same householdId as the other calls.
        Apollo.client.mutate(RemoveUserFromHouseholdMutation(userId = userId, householdId = householdId)).await().throwIfHasErrors()
    }

    private suspend fun inviteUserToHousehold(role: UserHouseholdRole, firstName: String?, lastName: String?, phone:String) = withContext(Dispatchers.Default) {
        // The names are wrapped with Input.fromNullable, so a missing name is still sent as an
        // explicit null. The phone number and role are required.
        Apollo.client.mutate(InviteUserToHouseholdMutation(firstName = Input.fromNullable(firstName), lastName = Input.fromNullable(lastName), phoneNumber = phone, householdId = householdId, householdRole = role)).await().throwIfHasErrors()
    }

    /**
     * Implemented by whichever object is set as listener, to react to taps on the "Send an invite"
     * row.
     */
    interface Listener {
        fun onInviteSelected()
    }

    companion object {
        /**
         * Used as the tag for every FiLogger error in this fragment.
         */
        val TAG = HouseholdFragment::class.java.simpleName
    }
}
