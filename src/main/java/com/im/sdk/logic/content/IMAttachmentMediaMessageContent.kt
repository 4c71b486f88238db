package com.im.sdk.logic.content

/** A file (type 5). */
class IMAttachmentMediaMessageContent(
    var objectId: String? = null,
    var bucketId: String? = null,
    var name: String? = null,
    var size: Long? = null,
    var transferType: Int? = null,
    fileType: String? = null
) : IMMediaMessageContent(fileType)
