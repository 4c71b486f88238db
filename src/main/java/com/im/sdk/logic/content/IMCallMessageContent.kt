package com.im.sdk.logic.content

/** A call record (type 8). */
class IMCallMessageContent(var callMessage: IMCallMessage? = null)
