/*
 * Holds a single lazily created logger that sets up Log4j in code when it is first obtained, then
 * forwards messages to a size-rolled log file. getInstance builds the object, whose init runs
 * logConfigure. logConfigure fixes logFilePath and the day-stamped file name, builds the
 * configuration, and stores the resulting logger. The i, w, e and d methods each check two
 * switches: isRelease with printConsoleLog for Android logcat, and printFileLog for the file. If
 * setup fails, the logger stays null and file writes are skipped without error.
 */
package com.im.common.utils

import android.util.Log
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.TimeUtils
import java.io.File
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.MarkerManager
import org.apache.logging.log4j.core.appender.ConsoleAppender.Target
import org.apache.logging.log4j.core.config.Configurator
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory
import org.apache.logging.log4j.spi.ExtendedLogger

class IMLogUtils private constructor(){

    companion object {
        private const val TAG = "LogUtils"
        private const val MAX_FILE_COUNT = 20
        private const val MAX_FILE_SIZE = "5MB"

        private var instance: IMLogUtils? = null

        @JvmStatic
        fun getInstance(): IMLogUtils {
            // Double-checked creation: the outer check avoids locking once the instance exists,
            // and the inner check stops two threads that both passed the outer check from creating
            // two instances.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = IMLogUtils()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Directory that ends with a separator, set by logConfigure and read-only from outside; it
     * stays empty until logConfigure has run.
     */
    var logFilePath = ""
        private set

    private val LOG_FILE_LOGGER = "loginfo"

    private var logger: ExtendedLogger? = null

    /**
     * Every console branch below needs this to be false, so logcat output depends on it as well as
     * on printConsoleLog.
     */
    private fun isRelease(): Boolean = true

    init {
        logConfigure()
    }

    /**
     * Can be called again to rebuild the configuration; the date is read only here, so all writes
     * go into the same day's file until this runs again.
     */
    fun logConfigure() {
        val path = PathUtils.getExternalAppCachePath()
        logFilePath = StringBuffer(path)
            .append(File.separator)
            .append("IMSDK_Log")
            .append(File.separator)
            .append("log")
            .append(File.separator)
            .toString()
        // The date stamp names the active file, e.g. <path>IMSDK_Log/log/yyyyMMdd.txt.
        val format = TimeUtils.getSafeDateFormat("yyyyMMdd")
        val timeStr = TimeUtils.getNowString(format)

        val builder = ConfigurationBuilderFactory.newConfigurationBuilder()
        builder.setStatusLevel(Level.ALL)
        builder.setConfigurationName("RollingBuilder")
        // create a console appender
        val stdout = builder.newAppender("Stdout", "CONSOLE").addAttribute("target",
            Target.SYSTEM_OUT)
        stdout.add(builder.newLayout("PatternLayout")
            .addAttribute("pattern", "%d  [%t] %-5level: %msg%n%throwable"))
        builder.add(stdout)

        // create a rolling file appender
        val layoutBuilder = builder.newLayout("PatternLayout")
            .addAttribute("pattern", "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n")
        // Once the active file reaches 5MB it rolls into yyyyMMdd.1.txt, .2.txt and so on, and
        // DefaultRolloverStrategy keeps at most 20 of these indexes.
        val triggeringPolicy = builder.newComponent("Policies")
            .addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", MAX_FILE_SIZE))
        val strategy = builder.newComponent("DefaultRolloverStrategy").addAttribute("max", MAX_FILE_COUNT)
        val rolling = builder.newAppender("rolling", "RollingFile")
            .addAttribute("fileName", logFilePath + timeStr + ".txt")
            .addAttribute("filePattern", logFilePath + timeStr + ".%i.txt")
            .add(layoutBuilder)
            .addComponent(triggeringPolicy)
            .addComponent(strategy)
        builder.add(rolling)
        // The root logger has only the rolling appender, so the "IMLogUtils" logger fetched below
        // writes to the file and never to the Stdout appender.
        builder.add(builder.newLogger("TestLogger", Level.ALL)
            .add(builder.newAppenderRef("rolling"))
            .addAttribute("additivity", false))
        builder.add(builder.newRootLogger(Level.ALL).add(builder.newAppenderRef("rolling")))

        // Exceptions are swallowed, so a failed setup leaves logger null and the ?. calls below do
        // nothing.
        try {
            val ctx = Configurator.initialize(builder.build())
            logger = ctx?.getLogger("IMLogUtils")
        } catch (e: Exception) {
        }
    }

    /**
     * @param tag 日志标签
     * @param content 要记录的内容
     * @param printFileLog 是否打印到日志文件
     * @param printConsoleLog 是否打印到控制台
     */
    fun i(tag: String = "", content: String, printFileLog: Boolean = false, printConsoleLog: Boolean = true) {
        // The tag is used only for logcat; the file gets content alone.
        if (!isRelease() && printConsoleLog) {
            Log.i(tag, content)
        }
        if (!printFileLog) return
        logger?.info(content)
    }

    /**
     * @param tag 日志标签
     * @param content 要记录的内容
     * @param printFileLog 是否打印到日志文件
     * @param printConsoleLog 是否打印到控制台
     */
    fun w(tag: String = "", content: String, printFileLog: Boolean = true, printConsoleLog: Boolean = true) {
        // Unlike i, e and d, file logging defaults to on here.
        if (!isRelease() && printConsoleLog) {
            Log.w(tag, content)
        }
        if (!printFileLog) return
        logger?.warn(content)
    }

    /**
     * @param tag 日志标签
     * @param content 要记录的内容
     * @param printFileLog 是否打印到日志文件
     * @param printConsoleLog 是否打印到控制台
     */
    fun e(tag: String = "", content: String, printFileLog: Boolean = false, printConsoleLog: Boolean = true) {
        // Goes to logcat at warn level and to the file at error level.
        if (!isRelease() && printConsoleLog) {
            Log.w(tag, content)
        }
        if (!printFileLog) return
        logger?.error(content)
    }

    /**
     * @param tag 日志标签
     * @param content 要记录的内容
     * @param printFileLog 是否打印到日志文件
     * @param printConsoleLog 是否打印到控制台
     */
    fun d(tag: String = "", content: String, printFileLog: Boolean = false, printConsoleLog: Boolean = true) {
        if (!isRelease() && printConsoleLog) {
            Log.d(tag, content)
        }
        if (!printFileLog) return
        // The tag becomes a Log4j marker, and d is the only method that passes the tag through to
        // the file logger.
        val marker = MarkerManager.getMarker(tag)
        logger?.debug(marker, content)
    }
}
