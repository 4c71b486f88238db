package com.im.sdk.view.vo

/** The messages a message quotes, by their ids. */
class IMQuoteMessageVo(var mids: List<String>? = null)
