/*
 * Looks up group members' names from the local database through a singleton created on first use.
 */
package com.im.sdk.logic.manager

import com.im.sdk.IMSdk
import com.im.sdk.db.getIMDataBase
import com.im.sdk.db.placeholders
import com.im.sdk.db.queryList
import com.im.sdk.logic.info.GroupMemberInfo

class IMGroupMemberManager private constructor() {

    companion object {
        /**
         * by lazy is synchronized by default, so only one manager is ever created.
         */
        private val manager by lazy { IMGroupMemberManager() }

        @JvmStatic
        fun getInstance(): IMGroupMemberManager = manager
    }

    /** The stored members of group [chatId] among [uids]; a uid not in the group is left out. */
    fun getGroupMembersInfos(chatId: String?, uids: Collection<String>, imContext: IMSdk.IMSDKContext): List<GroupMemberInfo>? {
        // No chat id or no uids returns null rather than an empty list, and runs no query.
        if (chatId == null || uids.isEmpty()) return null
        // The chatId comes first to fill the first placeholder, followed by the uids in iteration
        // order.
        return getIMDataBase(imContext.userDbQueue).queryList(
            "SELECT uid, user_name FROM im_group_member WHERE chat_id = ? AND uid IN (${placeholders(uids.size)})",
            arrayOf(chatId) + uids
        ) {
            GroupMemberInfo(it.getString(0), it.getString(1))
        }
    }
}
