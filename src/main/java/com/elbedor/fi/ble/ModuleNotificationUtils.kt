/*
 * Keeps the module connection service in the foreground with an ongoing notification that names
 * the connected pets. One public entry point reads the pet and count from an Intent, the other
 * asks the service's device manager. Both build a text-only notification first and put the service
 * in the foreground with it. If the primary pet has an image URL, Glide then loads it as a
 * circle-cropped bitmap on the main thread, and the notification is rebuilt with that large icon
 * and reposted under the same id, replacing the first. Every notification shares one channel,
 * which is created on the first build.
 */
package com.elbedor.fi.ble

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat

import com.elbedor.fi.R
import com.elbedor.fi.activity.SplashActivity
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.log.FiLogger
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ModuleNotificationUtils(val service: ModuleConnectionService) {

    companion object {
        val TAG = ModuleNotificationUtils::class.java.simpleName

        const val NOTIFICATION_ID = 1
        /**
         * Every notification built here uses this channel id, so on API 26+ the channel must exist
         * under it before a notification is posted.
         */
        const val NOTIFICATION_CHANNEL_ID = "module_connection_notification_channel"
    }

    /**
     * Runs before every build; the lookup by id turns repeat calls into no-ops, so the settings
     * below take effect only when the channel is first created.
     */
    private fun createNotificationChannel() {
        // Notification channels only exist on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = service.getSystemService(NotificationManager::class.java)!!

            val existingChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)

            if (existingChannel == null) {
                // We didn't find an existing channel so go ahead and create it.
                val channelName = "Collar Connections"
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance)

                // Configure the notification channel to have vibration enabled.
                channel.vibrationPattern = LongArray(1)
                channel.enableVibration(true)
                notificationManager.createNotificationChannel(channel)
            }


        }
    }

    /**
     * Text example with name Rex: numPets 1 gives "You are connected to Rex", 2 appends " and 1
     * other pet", 3 appends " and 2 other pets". A null name gives the background message whatever
     * the count.
     */
    private fun buildNotification(largeIcon: Bitmap?, numPets: Int, petName: String?): Notification {
        val text = if (petName != null){
            "You are connected to $petName" + if (numPets > 1) " and ${numPets-1} other pet${if (numPets > 2) "s" else ""}" else ""
        } else {
            "Fi is running in the background"
        }

        createNotificationChannel()
        val notificationIntent = Intent(service, SplashActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_CANCEL_CURRENT replaces any pending intent left by an earlier build, and
        // FLAG_IMMUTABLE supplies the mutability flag that Android 12+ requires.
        val pendingIntent = PendingIntent.getActivity(
            service, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID )
            .setOngoing(true) // Keep on screen

            // low priority and low channel importance to not be intrusive
            .setOnlyAlertOnce(true)
            .setVibrate(LongArray(1))

            .setContentTitle("Fi")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification) // side icon on android 10-
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(pendingIntent)

        // Null on the first, text-only build; it is set only once Glide has delivered the pet
        // image.
        if (largeIcon!= null) {
            notificationBuilder.setLargeIcon(largeIcon) // main icon
        }

        return notificationBuilder.build()
    }

    /**
     * Posts under NOTIFICATION_ID, then passes the same id (1) to startForeground, so the new
     * notification replaces the shown one rather than adding a second.
     */
    private fun updateNotification(newNotification: Notification){
        val notificationManager = service.getSystemService(NotificationManager::class.java)!!
        notificationManager.notify(NOTIFICATION_ID, newNotification)
        startForeground(1, newNotification)
    }

    /**
     * Starts the Glide request from a main-thread coroutine. When the bitmap arrives, the
     * notification is rebuilt with it and reposted through updateNotification. The catch covers
     * exceptions thrown while the request is being set up.
     */
    private fun loadImageIntoNotification(imageUrl: String, numPets: Int, petName: String?) {
        // image requests must be done on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            try {
                GlideApp.with(service)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val newNotification = buildNotification(resource, numPets, petName)

                            updateNotification(newNotification)
                            FirebaseCrashlytics.getInstance().log("$TAG: loaded image into notification: $newNotification")
                        }
                    })


            } catch (e: Exception) {
                FiLogger.e(
                    TAG,
                    "Failed to load image for module notification",
                    e
                )

                FirebaseCrashlytics.getInstance()
                    .log("$TAG: Failed to load image for module notification")
            }
        }
    }

    /**
     * numPets counts every connected or updating module. A name comes only from a module whose
     * info has a serial number found in the authorized-modules lookup. The first such match
     * becomes the primary pet, so the name may belong to a later device than the first in the
     * list.
     */
    suspend fun showNotificationUsingDeviceManager() {
        val bleDeviceManager = service.bleDeviceManager
        val connectedModuleDevices = bleDeviceManager.connectedOrUpdatingModules
        val authorizedModules = bleDeviceManager.getAuthorizedModules()

        val numPets = connectedModuleDevices.size

        val petInfos = connectedModuleDevices.mapNotNull {
            authorizedModules[it.getInfo()?.serialNumber ?: return@mapNotNull null] ?: return@mapNotNull null
        }

        val primaryPetsInfo = petInfos.firstOrNull()
        val primaryPetName = primaryPetsInfo?.petName
        val defaultNotification =
            buildNotification(null, numPets, primaryPetName)

        FirebaseCrashlytics.getInstance()
            .log("$TAG: Showing notification using device manager, numPets:$numPets")

        // show the default notification, then load the pet image if there is one
        updateNotification(defaultNotification)
        // The text-only notification is already posted at this point, so a slow image load still
        // leaves a notification on screen.
        primaryPetsInfo?.petImageUrl?.also { imageUrl ->
            loadImageIntoNotification(imageUrl, numPets, primaryPetName)
        }
    }

    /**
     * A missing count extra defaults to 1, and a missing ModuleInfo gives the background text.
     * Unlike the device-manager path, this goes straight to startForeground without a separate
     * notify.
     */
    fun showNotificationUsingIntent(intent: Intent) {
        val petInfo = intent.getParcelableExtra<ModuleInfo>(ModuleConnectionService.EXTRA_MODULE_INFO)
        val primaryPetName = petInfo?.petName
        val numPets = intent.getIntExtra(ModuleConnectionService.EXTRA_NUM_MODULES, 1)
        val defaultNotification =
            buildNotification(null, numPets, primaryPetName)

        FirebaseCrashlytics.getInstance()
            .log("$TAG: Showing notification using intent, numPets: $numPets")

        FiLogger.i(
            TAG,
            "Showing notification using intent, numPets: $numPets"
        )


        // start in the foreground with the default notification, then load the pet image if there is one
        startForeground(NOTIFICATION_ID, defaultNotification)
        petInfo?.petImageUrl?.also { imageUrl ->
            loadImageIntoNotification(imageUrl, numPets, primaryPetName)
        }
    }

    /**
     * On API 29+ this passes FOREGROUND_SERVICE_TYPE_MANIFEST, which applies the service types
     * declared in the manifest; older versions use the two-argument call. Both branches log the id
     * and notification, and the 29+ branch also logs the channel id.
     */
    private fun startForeground(id: Int, notification: Notification) {
        val logMsg = "startForeground id:$id notification:$notification"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
            FiLogger.d(TAG, "$logMsg channelId: ${notification.channelId}")
            FirebaseCrashlytics.getInstance().log("$TAG: $logMsg channelId: ${notification.channelId}")
        } else {
            service.startForeground(id, notification)
            FiLogger.d(TAG, logMsg)
            FirebaseCrashlytics.getInstance().log("$TAG: $logMsg")
        }
    }
}
