package com.im.sdk.logic.content

/** The content of a custom content (type 22); the chat rows only tell it by its type. */
class IMCustomMessageContent
