/*
 * Maps supported languages to their locale codes.
 */
package com.im.sdk.constant.enums

enum class LanguageType(val value: String) {
    English("en")
}
