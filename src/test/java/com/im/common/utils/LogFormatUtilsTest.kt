/*
 * Checks the two log formatters. JSON objects and arrays come back indented by four spaces, one
 * element per line. Plain or malformed text is returned unchanged. Headers are written as one
 * "name: value" line each, in map order.
 */
package com.im.common.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogFormatUtilsTest {

    @Test
    fun indentsJsonAndLeavesOtherTextAsItIs() {
        assertEquals("{\n    \"a\": [\n        1,\n        2\n    ]\n}", LogFormatUtils.formatDataFromJson("""{"a":[1,2]}"""))
        assertEquals("[\n    true\n]", LogFormatUtils.formatDataFromJson("[true]"))
        assertEquals("plain text", LogFormatUtils.formatDataFromJson("plain text"))
        assertEquals("{broken", LogFormatUtils.formatDataFromJson("{broken"))
    }

    @Test
    fun writesOneLinePerHeader() {
        // `linkedMapOf` keeps insertion order, so the expected string has a fixed order. An empty
        // map gives an empty string.
        assertEquals("token: ***\napi: ping\n", LogFormatUtils.formatHeaders(linkedMapOf("token" to "***", "api" to "ping")))
        assertEquals("", LogFormatUtils.formatHeaders(emptyMap()))
    }
}
