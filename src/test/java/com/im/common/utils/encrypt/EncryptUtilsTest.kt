/*
 * Round-trips text through `encode` and `decode` twenty times. Every cipher must be free of '+',
 * '/' and '=', and must decode back even when wrapped in double quotes.
 */
package com.im.common.utils.encrypt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptUtilsTest {
    private val key = "0123456789abcdef"

    @Test
    fun encodesUrlSafeTextThatDecodesBack() {
        // The input mixes non-ASCII characters with JSON quotes and braces, so both must survive
        // the round trip.
        val plain = "hello, 世界 {\"uid\":42}"
        repeat(20) {
            val cipher = EncryptUtils.encode(plain, key)
            assertFalse(cipher, cipher.any { it in "+/=" })
            assertEquals(plain, EncryptUtils.decode(cipher, key))
            assertEquals(plain, EncryptUtils.decode("\"$cipher\"", key))
        }
    }
}
