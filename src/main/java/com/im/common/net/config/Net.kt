/*
 * Holds caller-supplied network settings; the header callback defaults to null, so it is optional.
 */
package com.im.common.net.config

/**
 * Network settings the SDK's caller hands in; [headerCallback] adds headers to every request.
 */
class Net(val headerCallback: HeaderCallback? = null) {

    interface HeaderCallback {
        /** Extra header pairs, read for each request. */
        val requestHeadersParams: Map<String, String>?
    }
}
