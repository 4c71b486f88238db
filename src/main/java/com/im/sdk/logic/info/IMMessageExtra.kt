package com.im.sdk.logic.info

/** What a message carries beside its content: [mids], the ids of the messages it quotes. */
class IMMessageExtra(var mids: List<String>? = null)
