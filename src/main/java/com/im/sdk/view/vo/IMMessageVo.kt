/*
 * Holds one chat message ready for display: its measured text, its times, its direction and
 * status, and a nullable slot for each content kind. The computed properties give other names to
 * constructor fields and sort the row by sender and type number. `createData` and `status` are the
 * only constructor values that can change after construction. The link handlers in `clicks` and
 * the linked text in `uidTextMessageA` start empty and are filled in by the caller after
 * construction.
 */
package com.im.sdk.view.vo

import android.text.SpannableStringBuilder
import com.im.sdk.logic.content.IMAppletMessageContent
import com.im.sdk.logic.content.IMAtMessageContent
import com.im.sdk.logic.content.IMAttachment
import com.im.sdk.logic.content.IMCallMessage
import com.im.sdk.logic.content.IMCardMessageContent
import com.im.sdk.logic.content.IMCardV2MessageContent
import com.im.sdk.logic.content.IMCustomMessageContent
import com.im.sdk.logic.content.IMLocationMessageContent
import com.im.sdk.logic.content.IMMeetingMessageContent
import com.im.sdk.logic.content.IMMeetingMessageContentV2
import com.im.sdk.logic.content.IMMomentMessageContent
import com.im.sdk.logic.content.IMNotificationMessageContent
import com.im.sdk.logic.content.IMPayMessageContent
import com.im.sdk.logic.content.IMRedPacketCenterMessageContent
import com.im.sdk.logic.content.IMRedPacketMessageContent
import com.im.sdk.logic.content.IMRevokeMessageContent
import com.im.sdk.logic.content.IMTextMessageContent
import com.im.sdk.logic.content.IMUidTextMessageContent
import com.im.sdk.logic.content.IMVirtualCurrencyTransferMessageContent

/**
 * A message's row in the chat: [time] is the server's send time, [createData] the local one and
 * [modifyData] the time to show instead, where set.
 */
class IMMessageVo(
    val messageId: Long? = null,
    val messageText: CharSequence? = null,
    val textWidth: Int? = null,
    val textTotalHeight: Int? = null,
    val time: Long = 0L,
    var createData: Long = 0L,
    val modifyData: Long? = null,
    val isOutbox: Boolean = false,
    val attachment: IMAttachment? = null,
    val textMessage: IMTextMessageContent? = null,
    val vCoinTransfer: IMVirtualCurrencyTransferMessageContent? = null,
    val redPacket: IMRedPacketMessageContent? = null,
    val redPacketCenter: IMRedPacketCenterMessageContent? = null,
    val payMessage: IMPayMessageContent? = null,
    val videoMeeting: IMMeetingMessageContent? = null,
    val agoraMeeting: IMMeetingMessageContentV2? = null,
    val atContentText: IMAtMessageContent? = null,
    val icMessageContent: IMUidTextMessageContent? = null,
    val locationMessage: IMLocationMessageContent? = null,
    val callRecord: IMCallMessage? = null,
    val type: Int = 0,
    val sender: String? = null,
    var status: Int = 0,
    val hasTranslation: Boolean = false,
    val translation: String? = null,
    val atTranslation: String? = null,
    val translateStatus: Int? = null,
    val replyMessage: IMQuoteMessageVo? = null,
    val miniAppMessage: IMAppletMessageContent? = null,
    val cardMessage: IMCardMessageContent? = null,
    val cardMessageSpannableStringBuilder: SpannableStringBuilder? = null,
    val notificationMessage: IMNotificationMessageContent? = null,
    val cardV2Message: IMCardV2MessageContent? = null,
    val revokeMessage: IMRevokeMessageContent? = null,
    val momentsMessage: IMMomentMessageContent? = null,
    val customMessage: IMCustomMessageContent? = null,
    val disappearTime: Int = 0,
    val mid: String? = null,
    val amid: String? = null,
    val chatId: String? = null,
    val aChatId: String? = null,
    val action: String? = null,
    val localSend: Int? = null,
    val shieldNum: Int = 0,
    val isOnlyTwo: Int? = null,
    val content: String? = null
) {
    /** The handlers of the links of a type-20 text, in link order; the caller adds them. */
    val clicks: MutableList<ClickListener> = mutableListOf()

    /** The type-20 text, its links clickable. */
    var uidTextMessageA: CharSequence? = null

    // These aliases read the backing constructor field on every call, so an alias and its field
    // can never disagree.
    val isOutMessage get() = isOutbox
    val messageType get() = type
    val onlyTwo get() = isOnlyTwo
    val sendTime get() = time
    // `displayTime` is null whenever `modifyData` was not given.
    val displayTime get() = modifyData
    val imMeetingMessageContent get() = videoMeeting
    val imMeetingMessageContentV2 get() = agoraMeeting

    // `createTime` is the only alias with a setter, and writing it changes `createData` itself.
    // For example, setting `createTime` to 5 makes both names read 5.
    var createTime
        get() = createData
        set(value) {
            // The setter needs a backing `var`, which is why `createData` is mutable while the
            // other times are `val`.
            createData = value
        }

    /** A message with no user sender is the system's, shown in the middle. */
    val isCenterSender get() = sender.isNullOrEmpty()
    // These checks look only at the type number and ignore the sender. A type-10 row with no
    // sender is therefore both a moment and a center row.
    val isMoment get() = type == 10
    val isVideo get() = type == 4

    // Being a `fun interface`, a Kotlin lambda can be added to `clicks` directly. Only `amid` may
    // be null; both ids are required.
    fun interface ClickListener {
        /**
         * `amid` is nullable because the message's own `amid` field is nullable.
         */
        fun onClick(amid: String?, temId: String, tagId: String)
    }
}
