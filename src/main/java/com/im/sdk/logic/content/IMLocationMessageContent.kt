package com.im.sdk.logic.content

/** The content of a location (type 13); the chat rows only tell it by its type. */
class IMLocationMessageContent
