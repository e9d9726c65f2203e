/*
 * Runs once per process to start the app. It stores the instance in the companion and starts Koin
 * with appModules. It then starts flags, background BLE scanning, handset registration, periodic
 * log uploads, Branch and Segment in turn. The deprecated properties resolve managers lazily from
 * Koin, so they can only be read after startKoin.
 */
package com.elbedor.fi.application

import android.app.Application
import com.elbedor.fi.ble.BleDeviceManager
import com.elbedor.fi.ble.scanner.FiScanner
import com.elbedor.fi.di.appModules
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.log.LogUploadManager
import com.elbedor.fi.manager.CommentManager
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.manager.OperationParamsManager
import com.elbedor.fi.manager.PetStateManager
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import io.branch.referral.Branch
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class FiApplication: Application(), KoinComponent {
    companion object {
        val TAG: String = FiApplication::class.java.simpleName
        /**
         * Renames the property's JVM getter so it does not clash with getInstance() below, which
         * would otherwise have the same JVM signature.
         */
        @get:JvmName("instance")
        lateinit var instance: FiApplication
        fun getInstance(): FiApplication = instance
    }

    override fun onCreate() {
        super.onCreate()

        // Set first so that code reached from the calls below can use getInstance(). Reading it
        // before this line throws, because it is lateinit.
        instance = this

        // Setup Koin for Dependency Injection
        startKoin {
            androidLogger(Level.NONE)
            androidContext(this@FiApplication)
            modules(appModules)
        }

        FiLogger.i(TAG, "onCreate()")

        // The suppression is needed because featureFlagManager is deprecated. Its first access
        // resolves it from Koin, so this call must follow startKoin.
        @Suppress("DEPRECATION")
        featureFlagManager.refreshFlags()
        FiScanner.getInstance(this).ensureBackgroundScan()
        Utils.fetchTokenAndRegisterHandset()
        getKoin().get<LogUploadManager>().startPeriodicLogUploads()
        Branch.getAutoInstance(this)
        // Segment's client observes the process lifecycle, so it is first made here on the main thread.
        Segment.analytics
    }

    @Deprecated("Inject the manager instead")
    val featureFlagManager: FeatureFlagManager by inject()
    @Deprecated("Inject the manager instead")
    val bleDeviceManager: BleDeviceManager by inject()
    @Deprecated("Inject the manager instead")
    val commentManager: CommentManager by inject()
    @Deprecated("Inject the manager instead")
    val petStateManager: PetStateManager by inject()
    @Deprecated("Inject the manager instead")
    val operationParamsManager: OperationParamsManager by inject()
}
