/*
 * Formats one message's timestamp for display, picking a short or a full pattern by whether that
 * moment falls today.
 */
package com.im.sdk.view.time

import com.blankj.utilcode.util.TimeUtils

object IMChatTime {

    /**
     * A message's time label: [displayTime] where it is set, else [time]; "HH:mm" on the day it
     * is shown, "yyyy-MM-dd HH:mm" on any other.
     */
    @JvmStatic
    fun getChatTimeSpanString(time: Long, displayTime: Long?): String {
        // A displayTime of 0 or below counts as unset, so a message with displayTime 0 is labelled
        // by time.
        val millis = displayTime?.takeIf { it > 0 } ?: time
        val pattern = if (TimeUtils.isToday(millis)) "HH:mm" else "yyyy-MM-dd HH:mm"
        return TimeUtils.millis2String(millis, TimeUtils.getSafeDateFormat(pattern))
    }
}
