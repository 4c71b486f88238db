/*
 * Mutable callback slots that a stream transport sets to deliver one request's bytes or error.
 */
package com.im.common.net.client

import com.im.common.net.stream.stream.StError

/**
 * Receives the stream transport's answer to one request: its bytes, or its error.
 */
interface ServerReception {
    var onData: ((ByteArray) -> Unit)?
    var onError: ((StError) -> Unit)?
    var data: ByteArray?
}
