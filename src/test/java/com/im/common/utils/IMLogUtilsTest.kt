/*
 * Checks which log levels reach the log file. Warnings are written by default, while info, error
 * and debug lines appear only when `printFileLog = true` is passed. The file sits under a path
 * ending in "/IMSDK_Log/log/" and is named with eight digits followed by ".txt".
 */
package com.im.common.utils

import com.im.sdk.TestHost
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IMLogUtilsTest {

    @Test
    fun writesWarningsByDefaultAndOtherLevelsOnlyWhenAsked() {
        TestHost.start()
        val log = IMLogUtils.getInstance()
        log.w("T", "warn-line")
        log.i("T", "info-default")
        log.e("T", "error-default")
        log.d("T", "debug-default")
        log.i("T", "info-asked", printFileLog = true)
        log.e("T", "error-asked", printFileLog = true)
        log.d("T", "debug-asked", printFileLog = true)

        assertTrue(log.logFilePath.endsWith("/IMSDK_Log/log/"))
        // `single` throws unless exactly one file matches, so a second matching log file also
        // fails the test.
        val file = File(log.logFilePath).listFiles()!!.single { it.name.matches(Regex("\\d{8}\\.txt")) }
        val text = file.readText()
        // `.` does not match a newline, so each pattern needs the level name and the message on
        // the same line.
        listOf("WARN .* warn-line", "INFO .* info-asked", "ERROR .* error-asked", "DEBUG .* debug-asked").forEach {
            assertTrue(it, Regex(it).containsMatchIn(text))
        }
        listOf("info-default", "error-default", "debug-default").forEach { assertFalse(it, text.contains(it)) }
    }
}
