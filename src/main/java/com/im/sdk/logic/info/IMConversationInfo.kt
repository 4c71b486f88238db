package com.im.sdk.logic.info

/** A stored conversation, with its last message and its draft. */
class IMConversationInfo(
    var id: Long? = null,
    var uid: String? = null,
    var name: String? = null,
    var marker: String? = null,
    var avatarInfo: IMAvatarInfo? = null,
    var content: String? = null,
    var timestamp: Long = 0L,
    var topTimestamp: Long = 0L,
    var isMute: Int = 0,
    var isMuteShow: Int = 0,
    var unReadCount: Int = 0,
    var type: Int = 0,
    var lastMid: String? = null,
    var chatId: String? = null,
    var subName: String? = null,
    var aChatId: String? = null,
    var lastIMMessage: IMMessage? = null,
    var draftImMessage: IMMessage? = null,
    var introduce: String? = null,
    var isExistInGroup: Boolean = true,
    var initCount: Int = 0,
    var targetUid: String? = null,
    var onlyTwo: Int? = null
)
