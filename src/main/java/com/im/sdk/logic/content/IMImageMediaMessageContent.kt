package com.im.sdk.logic.content

/** An image (type 2); [isOrigin] is 1 when it was sent at full quality. */
class IMImageMediaMessageContent(
    var objectId: String? = null,
    var bucketId: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    var isOrigin: Int? = null,
    var size: Long? = null,
    var transferType: Int? = null,
    var filePath: String? = null,
    fileType: String? = null
) : IMMediaMessageContent(fileType)
