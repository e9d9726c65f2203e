/*
 * Koin module that creates each app-wide service once and hands it out by type. Managers are built
 * lazily on first request. Room builds the "fi.db" database once, and its DAO, the logger and the
 * log uploader are resolved from it or from the application context.
 */
package com.elbedor.fi.di

import androidx.work.WorkManager
import com.elbedor.fi.ble.BleDeviceManager
import androidx.room.Room
import com.elbedor.fi.database.FiDatabase
import com.elbedor.fi.database.FiLogDao
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.log.ILogger
import com.elbedor.fi.log.LogUploadManager
import com.elbedor.fi.manager.CommentManager
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.manager.OperationParamsManager
import com.elbedor.fi.manager.PetStateManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val appModules: List<Module> = listOf(
    module {
        single { AppState() }
        single { HouseholdManager() }
        single { FeatureFlagManager() }
        single { BleDeviceManager(androidContext()) }
        // get() supplies CommentManager's dependency, resolved by type from this same graph.
        single { CommentManager(get()) }
        single { PetStateManager() }
        single { OperationParamsManager() }
        single { Room.databaseBuilder(androidContext(), FiDatabase::class.java, "fi.db").build() }
        // The DAO comes from the single database instance, so every consumer shares one connection
        // pool.
        single<FiLogDao> { get<FiDatabase>().fiLogDao() }
        // Both constructor arguments are resolved by type, and the logger is exposed only under
        // the ILogger interface.
        single<ILogger> { FiLogger(get(), get()) }
        single { LogUploadManager(WorkManager.getInstance(androidContext())) }
    }
)
