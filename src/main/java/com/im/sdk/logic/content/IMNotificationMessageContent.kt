package com.im.sdk.logic.content

/** The content of a notification (type 21); the chat rows only tell it by its type. */
class IMNotificationMessageContent
