/*
 * Reads stored conversations by chat id.
 */
package com.im.sdk.db.dao

import com.im.sdk.IMSdk
import com.im.sdk.db.getIMDataBase
import com.im.sdk.db.placeholders
import com.im.sdk.db.queryList
import com.im.sdk.logic.info.IMConversationInfo

object ConversationDbManager {

    /** The stored conversations among [chatIds], as stored: their chat id and onlyTwo flag. */
    @JvmStatic
    fun queryRawConversations(chatIds: Set<String>, imContext: IMSdk.IMSDKContext): List<IMConversationInfo>? {
        // An empty set returns null and runs no query.
        if (chatIds.isEmpty()) return null
        return getIMDataBase(imContext.userDbQueue).queryList(
            "SELECT chat_id, only_two FROM im_conversation WHERE chat_id IN (${placeholders(chatIds.size)})",
            chatIds.toTypedArray()
        ) {
            // getInt would read NULL as 0, which ChatId treats as a group, so a missing flag stays
            // null.
            IMConversationInfo(chatId = it.getString(0), onlyTwo = if (it.isNull(1)) null else it.getInt(1))
        }
    }
}
