package com.im.sdk.logic.content

/** The content of a red packet (type 6); the chat rows only tell it by its type. */
class IMRedPacketMessageContent
