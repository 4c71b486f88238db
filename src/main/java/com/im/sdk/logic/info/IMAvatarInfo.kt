package com.im.sdk.logic.info

/** An avatar: [text] is its stored object's id. */
class IMAvatarInfo(var text: String? = null, var fileType: String? = null)
