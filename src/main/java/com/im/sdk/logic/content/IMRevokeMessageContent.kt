package com.im.sdk.logic.content

/** The content of a revoked message (type 81); the chat rows only tell it by its type. */
class IMRevokeMessageContent
