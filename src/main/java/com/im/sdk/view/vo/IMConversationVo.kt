package com.im.sdk.view.vo

import com.im.sdk.logic.info.IMAvatarInfo

/** A conversation's row in the chat list. */
class IMConversationVo(
    val conversationId: Long?,
    val targetId: String?,
    val title: String,
    val marker: String? = null,
    val avatarInfo: IMAvatarInfo?,
    val contentText: String? = null,
    val time: Long,
    val topTime: Long,
    val localAvatarPath: String?,
    val isMute: Boolean,
    val muteShow: Int,
    val unReadCount: Int,
    val type: Int = 0,
    val lastMid: String,
    val chatId: String?,
    val groupTag: String? = null,
    val aChatId: String?,
    val lastIMMessage: IMMessageVo?,
    val draftImMessage: IMMessageVo?,
    val introduce: String?,
    val isExistInGroup: Boolean,
    val lastMessageStatus: Int?,
    val initCount: Int,
    val targetUid: String?,
    val onlyTwo: Int?
)
