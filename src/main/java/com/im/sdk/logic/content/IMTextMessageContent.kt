package com.im.sdk.logic.content

/** A text message (type 1), with its translation when one was asked for. */
class IMTextMessageContent(
    var text: String? = null,
    var translation: String? = null,
    var isTranslationHide: Int = 0,
    var translateStatus: Int? = null
)
