package com.im.sdk.logic.content

/**
 * A media message's file as the chat shows it: where it is kept, and its thumbnails' and cover's
 * paths. [type] is an [IMAttachmentType] ordinal.
 */
class IMAttachment(
    var type: Int? = null,
    var objectId: String? = null,
    var bucketId: String? = null,
    var transferType: Int? = null,
    var fileType: String? = null,
    var fileFormat: String? = null,
    var filePath: String? = null,
    var originFilePath: String? = null,
    var bigThumbFilePath: String? = null,
    var smallThumbFilePath: String? = null,
    var width: Float? = null,
    var height: Float? = null,
    var isOriginal: Boolean? = null,
    var size: Long? = null,
    var fileSize: String? = null,
    var name: String? = null,
    var videoCover: String? = null,
    var videoCoverFormat: String? = null,
    var postObjectId: String? = null
)
