package com.im.sdk.logic.content

/** The content of a mini app (type 9); the chat rows only tell it by its type. */
class IMAppletMessageContent
