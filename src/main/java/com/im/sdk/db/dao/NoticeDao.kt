/*
 * Reads and writes the notice template table through a given open helper. Writes go into one
 * transaction per batch, and reads look up a single template by action and language.
 */
package com.im.sdk.db.dao

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.im.sdk.db.model.IMTemplateEntity

/** The notice templates, one per action and language. */
class NoticeDao(private val helper: SQLiteOpenHelper) {

    /** Stores the templates, each replacing the one of its action and language. */
    fun insertTemplates(templates: List<IMTemplateEntity>?) {
        if (templates.isNullOrEmpty()) return
        val db = helper.writableDatabase
        // One transaction makes the batch all-or-nothing and avoids a commit per row.
        db.beginTransaction()
        try {
            templates.forEach {
                val values = ContentValues().apply {
                    put("action", it.action)
                    put("lang", it.lang)
                    put("content", it.content)
                }
                // Replacing on the (action, lang) key makes a repeated template overwrite the old
                // row instead of failing.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            // Ending without setTransactionSuccessful, as after an exception, rolls the whole
            // batch back.
            db.endTransaction()
        }
    }

    fun getTemplateCount(): Int = DatabaseUtils.queryNumEntries(helper.readableDatabase, TABLE).toInt()

    fun getTemplateContent(action: String, lang: String?): IMTemplateEntity? =
        helper.readableDatabase.rawQuery(
            "SELECT action, lang, content FROM $TABLE WHERE action = ? AND lang = ?",
            arrayOf(action, lang ?: "")
        ).use {
            // The primary key allows at most one match; a null lang was searched as an empty
            // string.
            if (it.moveToFirst()) IMTemplateEntity(it.getString(0), it.getString(1), it.getString(2)) else null
        }

    private companion object {
        const val TABLE = "im_template"
    }
}
