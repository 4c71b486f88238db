package com.im.sdk.logic.content

/** The base of the contents that carry a stored file; [fileType] is its extension. */
open class IMMediaMessageContent(var fileType: String? = null)
