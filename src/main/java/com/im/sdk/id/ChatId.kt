/*
 * Tests the onlyTwo flag; null or any other value makes both checks false.
 */
package com.im.sdk.id

/**
 * A conversation's kind, from its onlyTwo flag: 1 for a one-to-one chat, 0 for a group chat.
 * An unknown flag is neither.
 */
object ChatId {

    @JvmStatic
    fun isGroup(onlyTwo: Int?): Boolean = onlyTwo == 0

    @JvmStatic
    fun isSingle(onlyTwo: Int?): Boolean = onlyTwo == 1
}
