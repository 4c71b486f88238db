package com.im.sdk.logic.content

/** The content of a payment (type 11); the chat rows only tell it by its type. */
class IMPayMessageContent
