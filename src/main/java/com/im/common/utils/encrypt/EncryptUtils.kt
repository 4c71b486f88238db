/*
 * AES/CBC encryption that produces URL-safe text, with a fresh random IV placed in front of each
 * ciphertext. encode calls encoder, which encrypts and Base64-encodes IV plus ciphertext, then
 * turns '+' and '/' into '-' and '_' and strips '='. decode undoes those swaps, adds the padding
 * back and passes the result to decoder, which splits off the 16-byte IV and decrypts. The key
 * string's bytes are used as the AES key directly.
 */
package com.im.common.utils.encrypt

import java.security.SecureRandom

/**
 * desc :aes加密工具类,此工具类是自定义的aes加密方式
 */
object EncryptUtils {

    /**
     * aes加密带二次处理
     *
     * @param data    加密数据字节.
     * @param key     密钥字节.
     * @return 加密后内容
     */
    @JvmStatic
    fun encode(data: String, key: String): String {
        var encodeBase64 = encoder(data, key)
        //base64 encode处理+、/、=的问题
        encodeBase64 = encodeBase64.replace('+', '-')
        encodeBase64 = encodeBase64.replace('/', '_')
        // Removes all trailing '=' so the result needs no escaping; decode restores them from the
        // length.
        while (encodeBase64.endsWith("=")) {
            encodeBase64 = encodeBase64.removeSuffix("=")
        }
        return encodeBase64
    }

    /**
     * aes加密，结果为iv与密文拼接后的base64
     *
     * @param data    加密数据字节.
     * @param key     密钥字节.
     * @return 加密后内容
     */
    @JvmStatic
    private fun encoder(data: String, key: String): String {
        val iv = createIv()
        val transform = "AES/CBC/PKCS7Padding"
        // createIv gives 16 ASCII letters or digits, so this is exactly 16 bytes, the AES block
        // size that decoder expects.
        val ivByteArray = iv.toByteArray()
        val encodeSource = com.blankj.utilcode.util.EncryptUtils.encryptAES(
            data.toByteArray(),
            key.toByteArray(),
            transform,
            ivByteArray
        )
        return Base64.encodeBytes(ivByteArray + encodeSource)
    }


    /**
     * aes解密带二次处理
     *
     * @param cipher     密文字节.
     * @param key     密钥字节.
     * @return 解密后内容
     */
    @JvmStatic
    fun decode(cipher: String, key: String): String {
        // Stray double quotes are also dropped. Padding is then added back to a multiple of 4: a
        // 22-character input gets "==" to make 24.
        var koteiBase64 = cipher.replace('-', '+').replace('_', '/').replace("\"", "")
        if (koteiBase64.length % 4 != 0) {
            val stringBuilder = StringBuilder()
            stringBuilder.append(koteiBase64)
            while (stringBuilder.length % 4 != 0) {
                stringBuilder.append("=")
            }
            koteiBase64 = stringBuilder.toString()
        }
        return decoder(koteiBase64, key)
    }

    /**
     * aes解密，前16字节为iv
     *
     * @param base64     base64密文.
     * @param key     密钥字节.
     * @return 解密后内容
     */
    @JvmStatic
    private fun decoder(base64: String, key: String): String {
        val transform = "AES/CBC/PKCS7Padding"
        var encodeBase64ByteArray: ByteArray? = Base64.decode(base64)
        // The decoded bytes must be at least 16 long, or copyOfRange throws.
        val encodeIv = encodeBase64ByteArray!!.copyOfRange(0, 16)

        val encodeContent = encodeBase64ByteArray.copyOfRange(16, encodeBase64ByteArray.size)
        encodeBase64ByteArray = null
        // 调用 GC
        System.gc()

        val decrypt = com.blankj.utilcode.util.EncryptUtils.decryptAES(
            encodeContent, key.toByteArray(), transform,
            encodeIv
        )
        // A null result from decryptAES comes back as an empty string, not as an exception.
        return decrypt?.let {
            String(it, Charsets.UTF_8)
        } ?: ""
    }

    /**
     * 生成16位随机iv
     * @return
     */
    private fun createIv(): String {
        val str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = SecureRandom()
        val sb = StringBuffer()
        // Each pick is one of the 62 characters above, chosen by SecureRandom.
        for (i in 0 until 16) {
            val number = random.nextInt(str.length)
            sb.append(str[number])
        }
        return sb.toString()
    }

}
