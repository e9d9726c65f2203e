package com.elbedor.fi.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class FiDatabase(context: Context) : SQLiteOpenHelper(context, "fi.db", null, 1) {

    private val fiLogDao = object : FiLogDao {
        override fun insert(log: FiLog) {
            val values = ContentValues().apply {
                put("date", log.date)
                put("level", log.level)
                put("tag", log.tag)
                put("message", log.message)
                put("data", log.data)
            }
            writableDatabase.insert("fi_log", null, values)
        }

        override fun getAll(max: Int): List<FiLog> {
            val logs = mutableListOf<FiLog>()
            readableDatabase.rawQuery(
                "SELECT id, date, level, tag, message, data FROM fi_log ORDER BY id ASC LIMIT ?",
                arrayOf(max.toString())
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    logs.add(
                        FiLog(
                            id = cursor.getLong(0),
                            date = cursor.getString(1),
                            level = cursor.getString(2),
                            tag = cursor.getString(3),
                            message = cursor.getString(4),
                            data = if (cursor.isNull(5)) null else cursor.getString(5)
                        )
                    )
                }
            }
            return logs
        }

        override fun delete(logs: List<FiLog>) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                logs.forEach { db.delete("fi_log", "id = ?", arrayOf(it.id.toString())) }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    fun fiLogDao(): FiLogDao = fiLogDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fi_log (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "date TEXT NOT NULL, level TEXT NOT NULL, tag TEXT NOT NULL, message TEXT NOT NULL, data TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
