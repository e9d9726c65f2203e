/*
 * Room database holding only the FiLog table, at schema version 1.
 */
package com.elbedor.fi.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [FiLog::class], version = 1, exportSchema = false)
abstract class FiDatabase : RoomDatabase() {
    abstract fun fiLogDao(): FiLogDao
}
