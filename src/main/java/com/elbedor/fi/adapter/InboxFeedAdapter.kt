/*
 * Shows inbox notifications in a RecyclerView with one of three row views, and turns taps into
 * navigation, follow actions and analytics events. getItemViewType maps each item's class to a
 * ViewType ordinal, onCreateViewHolder turns that ordinal back into a view, and onBindViewHolder
 * switches first on the view class and then on the item class. Two things decide whether an item
 * counts as read: a set of ids tapped in this adapter, and a cutoff date loaded from shared
 * preferences. markAllRead moves the cutoff to now and empties the set. Each tap is tracked before
 * the item is stored as read, so unread_state records the state from before the tap.
 */
package com.elbedor.fi.adapter

import android.net.Uri
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.activity.CommentActivityStarter
import com.elbedor.fi.activity.PetActivityDetailsActivityStarter
import com.elbedor.fi.activity.PublicPetPhotosListActivityStarter
import com.elbedor.fi.activity.PublicPetProfileActivityStarter
import com.elbedor.fi.activity.WebViewActivityStarter
import com.elbedor.fi.apollo.ApolloUtils
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.capitalize
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.oneWeekAgo
import com.elbedor.fi.model.FiNewsInboxFeedItem
import com.elbedor.fi.model.InboxFeedItem
import com.elbedor.fi.model.NewClapInboxFeedItem
import com.elbedor.fi.model.NewCommentInboxFeedItem
import com.elbedor.fi.model.NewFollowerInboxFeedItem
import com.elbedor.fi.model.NewLikeInboxFeedItem
import com.elbedor.fi.model.NewStrangerPhotoInboxFeedItem
import com.elbedor.fi.tracking.AnalyticsComponent
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.InboxFeedFiNewsItemView
import com.elbedor.fi.view.InboxFeedItemView
import com.elbedor.fi.view.InboxFeedNewFollowerItemView
import com.segment.analytics.Properties
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class InboxFeedAdapter : DiffableAdapter<InboxFeedItem>(), KoinComponent {
    companion object {
        val TAG = InboxFeedAdapter::class.java.simpleName
        /**
         * The ordinals of these constants are the Int view types, read through ordinal in
         * getItemViewType and through values() in onCreateViewHolder, so reordering the constants
         * changes nothing as long as both sides stay in step.
         */
        enum class ViewType {
            PET_FOLLOWED,
            FI_NEWS,
            OTHER
        }
    }
    private val appState: AppState by inject()
    /**
     * Falls back to oneWeekAgo() when nothing is stored, and the `!!` throws if getObject still
     * yields null.
     */
    var lastReadNotification: Date =
        Utils.sharedPreferences.getObject("last_read_notification_timestamp", oneWeekAgo())!!
    /**
     * Holds the ids of items tapped since the last markAllRead. It lives only as long as this
     * adapter instance.
     */
    private val readNotifications: MutableSet<String> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is an ordinal produced by getItemViewType. A value outside 0..2 would throw
        // ArrayIndexOutOfBoundsException.
        val holder = when (ViewType.values()[viewType]) {
            ViewType.PET_FOLLOWED -> object: RecyclerView.ViewHolder(InboxFeedNewFollowerItemView(parent.context)) {}
            ViewType.FI_NEWS -> object: RecyclerView.ViewHolder(InboxFeedFiNewsItemView(parent.context)) {}
            ViewType.OTHER -> object: RecyclerView.ViewHolder(InboxFeedItemView(parent.context)) {}
        }
        // The views are built in code with no parent layout, so the rows get explicit params that
        // fill the width and wrap the height.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // Each view class is paired with an item class by getItemViewType, so the casts below hold
        // only while that pairing is kept in step.
        when (holder.itemView) {
            is InboxFeedNewFollowerItemView -> {
                val view = holder.itemView as InboxFeedNewFollowerItemView
                val newFollowerItem = item as NewFollowerInboxFeedItem

                view.message = newFollowerItem.message
                view.subtitle = newFollowerItem.subtitle
                view.leftImageUrl = newFollowerItem.strangerAvatarUrl?.let(Uri::parse)
                view.isFollowVisible = !newFollowerItem.isStrangerFollowed
                view.isRead = isNotificationRead(item)
                view.onLeftImageClickListener = { v ->
                    PublicPetProfileActivityStarter.start(v.context, newFollowerItem.strangerId)
                }
                // If the stranger is already followed, a tap marks the row read and opens the
                // profile. Otherwise it follows the stranger and shows a toast, but it does not
                // mark the item read and does not change isFollowVisible until the row is bound
                // again.
                view.setOnClickListener { v ->
                    appState.setCurrentPetById(newFollowerItem.petId)
                    item.trackItemTap()

                    if (newFollowerItem.isStrangerFollowed) {
                        storeItemAsRead(item)
                        view.isRead = true
                        PublicPetProfileActivityStarter.start(view.context, newFollowerItem.strangerId)
                    } else {
                        // The follow is sent through Apollo here, and this adapter does not update
                        // isStrangerFollowed itself.
                        ApolloUtils.Pet.setFollowed(newFollowerItem.strangerId, true)
                        track(Segment.analytics, SocialEvent.PetFollowed, SocialComponent.NotificationFeed)
                        Toast.makeText(view.context, "${newFollowerItem.strangerName.capitalize()} followed", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            is InboxFeedFiNewsItemView -> {
                val view = holder.itemView as InboxFeedFiNewsItemView
                val fiNewsItem = item as FiNewsInboxFeedItem

                view.message = fiNewsItem.message
                view.subtitle = fiNewsItem.subtitle
                view.rightImageUrl = fiNewsItem.imageUrl?.let(Uri::parse)
                view.isRead = isNotificationRead(item)
                view.setOnClickListener { v ->
                    item.trackItemTap()
                    storeItemAsRead(item)
                    view.isRead = true
                    WebViewActivityStarter.start(view.context, fiNewsItem.articleTitle, fiNewsItem.articleUrl,"notification_inbox")
                }
            }
            is InboxFeedItemView -> {
                val view = holder.itemView as InboxFeedItemView
                when (item) {
                    is NewStrangerPhotoInboxFeedItem -> {
                        view.setMessage(item.message)
                        view.setSubtitle(item.subtitle)
                        view.setLeftImageUrl(item.strangerAvatarUrl?.let(Uri::parse))
                        // photoUrl is non-null here, so it is parsed directly with no null check.
                        view.setRightImageUrl(item.photoUrl.let(Uri::parse))
                        view.setRead(isNotificationRead(item))
                        view.setOnLeftImageClickListener { v ->
                            PublicPetProfileActivityStarter.start(v.context, item.strangerId)
                        }

                        // Unlike the comment, like and clap branches, this one does not call
                        // setCurrentPetById. It opens the stranger's photo list at photoId.
                        view.setOnClickListener { v ->
                            item.trackItemTap()
                            storeItemAsRead(item)
                            view.setRead(true)
                            PublicPetPhotosListActivityStarter.start(v.context, item.strangerId, item.photoId)
                        }
                    }
                    is NewCommentInboxFeedItem -> {
                        view.setMessage(item.message)
                        view.setSubtitle(item.subtitle)
                        view.setLeftImageUrl(item.strangerAvatarUrl?.let(Uri::parse))
                        view.setRightImageUrl(item.photoUrl.let(Uri::parse))
                        view.setRead(isNotificationRead(item))
                        view.setOnLeftImageClickListener { v ->
                            PublicPetProfileActivityStarter.start(v.context, item.strangerId)
                        }

                        view.setOnClickListener { v ->
                            appState.setCurrentPetById(item.petId)
                            item.trackItemTap()
                            storeItemAsRead(item)
                            view.setRead(true)
                            CommentActivityStarter.start(v.context, item.photoId,true, item.commentId)
                        }
                    }
                    is NewLikeInboxFeedItem -> {
                        view.setMessage(item.message)
                        view.setSubtitle(item.subtitle)
                        view.setLeftImageUrl(item.strangerAvatarUrl?.let(Uri::parse))
                        view.setRightImageUrl(item.photoUrl.let(Uri::parse))
                        view.setRead(isNotificationRead(item))
                        view.setOnLeftImageClickListener { v ->
                            PublicPetProfileActivityStarter.start(v.context, item.strangerId)
                        }

                        view.setOnClickListener { v ->
                            appState.setCurrentPetById(item.petId)
                            item.trackItemTap()
                            storeItemAsRead(item)
                            view.setRead(true)
                            // Likes open the photo list of the user's own pet (petId), while
                            // stranger photos open the list for strangerId.
                            PublicPetPhotosListActivityStarter.start(v.context, item.petId, item.photoId)
                        }
                    }
                    is NewClapInboxFeedItem -> {
                        // Clap rows set no right image, and a tap opens the details of the
                        // stranger's walk for petId.
                        view.setMessage(item.message)
                        view.setSubtitle(item.subtitle)
                        view.setLeftImageUrl(item.strangerAvatarUrl?.let(Uri::parse))
                        view.setRead(isNotificationRead(item))
                        view.setOnLeftImageClickListener { v ->
                            PublicPetProfileActivityStarter.start(v.context, item.strangerId)
                        }
                        view.setOnClickListener { v ->
                            appState.setCurrentPetById(item.petId)
                            item.trackItemTap()
                            storeItemAsRead(item)
                            view.setRead(true)
                            PetActivityDetailsActivityStarter.start(view.context, item.petId, item.strangerWalkId)
                        }
                    }
                    else -> TODO("All InboxFeedItem cases should be covered already")
                }
            }
            else -> TODO("All Holder.itemView cases should be already covered")
        }
    }


    // Items older than the last "mark all read" timestamp count as read too
    private fun isNotificationRead(item: InboxFeedItem) = readNotifications.contains(item.id) || lastReadNotification.after(item.timestamp)

    /**
     * Set semantics ignore duplicates, so tapping the same item twice still counts once in
     * readNotifications.size.
     */
    private fun storeItemAsRead (item: InboxFeedItem) = readNotifications.add(item.id)

    /**
     * The returned ordinal is the same value onCreateViewHolder later receives as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is NewFollowerInboxFeedItem -> ViewType.PET_FOLLOWED.ordinal
            is FiNewsInboxFeedItem -> ViewType.FI_NEWS.ordinal
            else -> ViewType.OTHER.ordinal
        }
    }

    /**
     * After this call the cutoff alone marks every existing item as read, so the tapped ids are no
     * longer needed. This method does not notify the adapter, so rows already on screen keep their
     * old read flag until they are bound again.
     */
    fun markAllRead() {
        lastReadNotification = Date()
        readNotifications.clear()
    }

    private fun InboxFeedItem.trackItemTap() {
        // Subtracts the items tapped locally from the app-wide count. For example, a count of 5
        // with 2 tapped ids gives 3. The `!!` throws if the LiveData value is null. This runs
        // before the current item is stored, so it is not yet included in the subtraction.
        val unreadCount = appState.unreadNotificationCount.value!! - readNotifications.size

        // The item's typename is used as the analytics component, so each notification kind is
        // reported separately.
        track(Segment.analytics,
                SocialEvent.NotificationInboxItemTapped,
                AnalyticsComponent(typename),
                Properties()
                    .putValue("unread_state", !isNotificationRead(this))
                    .putValue("unread_count", unreadCount)
        )
    }
}
