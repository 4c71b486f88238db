/*
 * Stand-in for the SDK's native stream transport (not served by any registry): see README, "stubs/".
 * An error of one request: its text, and whether the connection itself failed.
 */
package com.im.common.net.stream.stream

class StError(val err: String?, val isConnError: Boolean)
