/*
 * One row of the fi_log table.
 */
package com.elbedor.fi.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elbedor.fi.utils.Utils
import java.util.Date

@Entity(tableName = "fi_log")
data class FiLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val date: String = Utils.isoDateFormat.format(Date()),
    val level: String,
    val tag: String,
    val message: String,
    val data: String? = null
)
