/*
 * Reads user profiles from the local database in one query.
 */
package com.im.sdk.logic.manager

import com.im.sdk.IMSdk
import com.im.sdk.db.getIMDataBase
import com.im.sdk.db.placeholders
import com.im.sdk.db.queryList
import com.im.sdk.logic.info.UserInfo

object IMUserManager {

    /** The stored profiles of [uids]; a uid with no profile is left out. */
    @JvmStatic
    fun getUserinfoList(uids: List<String>, imContext: IMSdk.IMSDKContext): List<UserInfo> {
        // No uids yields an empty list without a query, where the group lookup returns null.
        if (uids.isEmpty()) return emptyList()
        return getIMDataBase(imContext.userDbQueue).queryList(
            "SELECT uid, show_name FROM im_user WHERE uid IN (${placeholders(uids.size)})",
            uids.toTypedArray()
        ) {
            UserInfo(it.getString(0), it.getString(1))
        }
    }
}
