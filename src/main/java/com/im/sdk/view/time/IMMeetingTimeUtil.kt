/*
 * Formats a call's length, given in milliseconds, as a clock-style string for display.
 */
package com.im.sdk.view.time

import java.util.Locale
import java.util.concurrent.TimeUnit

object IMMeetingTimeUtil {

    /** A call's length as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun millis2FitTimeSpan(millis: Long): String {
        // Sub-second parts are dropped. For example, 3,725,400 ms gives 3725 s, which is hours 1,
        // minutes 2 and seconds 5, so the result is "1:02:05".
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds % 60)
        }
    }
}
