package com.im.sdk.logic.content

/** A system text about users (type 18). */
class IMUidTextMessageContent(var text: String? = null)
