package com.im.sdk.logic.content

/** A voice message (type 3). */
class IMVoiceMediaMessageContent(
    var objectId: String? = null,
    var bucketId: String? = null,
    var transferType: Int? = null,
    fileType: String? = null
) : IMMediaMessageContent(fileType)
