package com.im.sdk.logic.content

/** The content of a virtual currency transfer (type 7); the chat rows only tell it by its type. */
class IMVirtualCurrencyTransferMessageContent
