/*
 * Prepares text for logs: JSON bodies are pretty-printed and header maps are turned into lines.
 */
package com.im.common.utils

import org.json.JSONArray
import org.json.JSONObject

object LogFormatUtils {

    /**
     * Uses the first character to choose object or array parsing and indents by 4 spaces; any
     * other input, or JSON that fails to parse, is returned unchanged.
     */
    fun formatDataFromJson(response: String): String {
        try {
            if (response.startsWith("{")) {
                val jsonObject = JSONObject(response)
                return jsonObject.toString(4)
            } else if (response.startsWith("[")) {
                val jsonArray = JSONArray(response)
                return jsonArray.toString(4)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    /**
     * One "key: value" line per entry, each ending in a newline; an empty map gives "".
     */
    fun formatHeaders(header: Map<String, String>): String {
        val stringBuilder = StringBuilder()
        for ((key: String, value: String) in header.entries) {
            stringBuilder.append(key).append(": ").append(value).append("\n")
        }
        return stringBuilder.toString()
    }
}
