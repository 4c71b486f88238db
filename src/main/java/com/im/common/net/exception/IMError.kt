/*
 * Pairs error codes with default messages; getDec maps an unknown code to the common failure's
 * text.
 */
package com.im.common.net.exception

enum class IMError(val code: Int, val dec: String) {
    ERROR_COMMON(-1, "Request failed"),
    ERROR_NETWORK(-2, "Network error");

    companion object {
        @JvmStatic
        fun getDec(code: Int): String = (values().firstOrNull { it.code == code } ?: ERROR_COMMON).dec
    }
}
