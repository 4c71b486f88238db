package com.im.sdk.logic.content

/**
 * A voice or video call's result (type 14): [meetingType] 1 and 3 are voice, [meetingResult] 1..8
 * how it ended, times in milliseconds, [createUid] the caller.
 */
class IMMeetingMessageContent(
    var meetingType: Int? = null,
    var meetingResult: Int? = null,
    var startTime: Long? = null,
    var endTime: Long? = null,
    var createUid: String? = null
)
