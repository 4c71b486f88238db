/*
 * Reports the device's default language code, read fresh on each call.
 */
package com.im.sdk.logic.util

import java.util.Locale

object IMLanguageUtil {

    /** The current locale's language code, such as "en"; empty where the locale names none. */
    @JvmStatic
    fun getCurrentLanguage(): String = Locale.getDefault().language
}
