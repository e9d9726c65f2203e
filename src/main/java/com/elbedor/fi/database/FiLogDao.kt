/*
 * Room access to fi_log rows.
 */
package com.elbedor.fi.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FiLogDao {
    @Insert
    fun insert(log: FiLog)

    @Query("SELECT * FROM fi_log ORDER BY id ASC LIMIT :max")
    fun getAll(max: Int): List<FiLog>

    @Delete
    fun delete(logs: List<FiLog>)
}
