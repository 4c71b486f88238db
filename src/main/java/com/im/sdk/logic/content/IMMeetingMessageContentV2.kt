package com.im.sdk.logic.content

/** A call's result of the second kind (type 17), read as [IMMeetingMessageContent]. */
class IMMeetingMessageContentV2(
    var meetingType: Int? = null,
    var meetingResult: Int? = null,
    var startTime: Long? = null,
    var endTime: Long? = null,
    var createUid: String? = null
)
