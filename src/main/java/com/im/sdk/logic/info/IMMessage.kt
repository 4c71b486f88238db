/*
 * Holds one stored message and extracts its plain text. Most fields default to null or zero, so a
 * message can be filled in piece by piece. digest uses the type code to choose which content class
 * to read.
 */
package com.im.sdk.logic.info

import com.im.sdk.IMSdk
import com.im.sdk.db.constant.IMMessageStatus
import com.im.sdk.logic.content.IMAtMessageContent
import com.im.sdk.logic.content.IMTextMessageContent
import com.im.sdk.logic.content.IMUidTextMessageContent
import com.im.sdk.logic.content.IMUidTextMessageContentA

/**
 * A stored message; [type] tells which content class [content] holds. A message with no sender
 * is the system's.
 */
class IMMessage(
    var type: Int = 0,
    var content: Any? = null,
    var sender: String? = null,
    var messageId: Long? = null,
    var mid: String? = null,
    var amid: String? = null,
    var chatId: String? = null,
    var aChatId: String? = null,
    var serverTime: Long = 0L,
    var sendTime: Long = 0L,
    var displayTime: Long? = null,
    var status: IMMessageStatus? = null,
    var extra: IMMessageExtra? = null,
    var action: String? = null,
    var localSend: Int? = null,
    var deleteStatus: Int? = null,
    var onlyTwo: Int? = null
) {

    /**
     * The message's text: that of a text (1), at (15), uid text (18) or link markup (20) content,
     * the markup as it is; empty for every other content.
     */
    fun digest(imContext: IMSdk.IMSDKContext): String {
        val text = when (type) {
            // A content of the wrong class casts to null, giving empty text rather than an
            // exception.
            1 -> (content as? IMTextMessageContent)?.text
            15 -> (content as? IMAtMessageContent)?.text
            18 -> (content as? IMUidTextMessageContent)?.text
            20 -> (content as? IMUidTextMessageContentA)?.text
            else -> null
        }
        // A missing text also yields an empty string, so callers never receive null.
        return text ?: ""
    }
}
