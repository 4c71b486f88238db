package com.im.sdk.logic.content

/** A text that mentions users (type 15), with its translation when one was asked for. */
class IMAtMessageContent(
    var text: String? = null,
    var translation: String? = null,
    var isTranslationHide: Int = 0,
    var translateStatus: Int? = null
)
