/*
 * Thin wrappers over java.util.Base64; decode throws IllegalArgumentException on text outside the
 * alphabet.
 */
package com.im.common.utils.encrypt

/**
 * Standard Base64 alphabet, with padding; EncryptUtils makes it URL-safe itself.
 */
object Base64 {

    @JvmStatic
    fun encodeBytes(source: ByteArray): String = java.util.Base64.getEncoder().encodeToString(source)

    @JvmStatic
    fun decode(source: String): ByteArray = java.util.Base64.getDecoder().decode(source)
}
