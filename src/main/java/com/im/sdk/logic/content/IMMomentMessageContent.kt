package com.im.sdk.logic.content

/** The content of a moment (type 10); the chat rows only tell it by its type. */
class IMMomentMessageContent
