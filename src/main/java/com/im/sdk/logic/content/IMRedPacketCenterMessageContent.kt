package com.im.sdk.logic.content

/** The content of a red packet notice (type 12); the chat rows only tell it by its type. */
class IMRedPacketCenterMessageContent
