/*
 * Opens one SQLite file per user and keeps the open helpers in a process-wide map, so each is
 * built once. The query helpers used by the managers run parameterized SQL and map each row to an
 * object.
 */
package com.im.sdk.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.Utils
import com.im.sdk.db.dao.NoticeDao

/**
 * One user's database, named by the context's userDbQueue, with the tables this SDK reads.
 */
class IMDataBase(name: String) : SQLiteOpenHelper(Utils.getApp(), name, null, VERSION) {

    /**
     * Runs only when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // The composite key lets NoticeDao replace a template by action and language.
        db.execSQL("CREATE TABLE im_template (action TEXT, lang TEXT, content TEXT, PRIMARY KEY (action, lang))")
        db.execSQL("CREATE TABLE im_conversation (chat_id TEXT PRIMARY KEY, only_two INTEGER)")
        db.execSQL("CREATE TABLE im_user (uid TEXT PRIMARY KEY, show_name TEXT)")
        db.execSQL("CREATE TABLE im_group_member (chat_id TEXT, uid TEXT, user_name TEXT, PRIMARY KEY (chat_id, uid))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun noticeDao() = NoticeDao(this)

    private companion object {
        const val VERSION = 1
    }
}

private val dataBases = HashMap<String, IMDataBase>()

/** The user's database named [userDbQueue], opened once. */
fun getIMDataBase(userDbQueue: String): IMDataBase = synchronized(dataBases) {
    // The lock means concurrent callers asking for the same name get the same helper.
    dataBases.getOrPut(userDbQueue) { IMDataBase(userDbQueue) }
}

/** "?,?,?" for [count] values of an IN clause. */
internal fun placeholders(count: Int) = List(count) { "?" }.joinToString(",")

/** Runs [sql] with [args] and maps each row with [row]. */
internal fun <T> IMDataBase.queryList(sql: String, args: Array<String>, row: (Cursor) -> T): List<T> =
    readableDatabase.rawQuery(sql, args).use { cursor ->
        val rows = mutableListOf<T>()
        // A fresh cursor sits before the first row, so the loop visits every row; use closes the
        // cursor even if row throws.
        while (cursor.moveToNext()) {
            rows.add(row(cursor))
        }
        rows
    }
