/*
 * Lists message delivery states; value() gives the stored integer code.
 */
package com.im.sdk.db.constant

enum class IMMessageStatus(private val code: Int) {
    Sending(1);

    fun value(): Int = code
}
