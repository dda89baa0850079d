/*
 * Routes log calls received by a LogHandler installed in SettingsLoader into Olog, splitting each
 * message into non-blank lines tagged "tag-logName". configure sets the caller offset and console
 * output. openLogFile turns file output on or off and points Olog at a file.
 */
package app.log

import com.brinodex.util.log.Olog
import java.io.File
import java.io.IOException
import logging.LogHandler
import logging.LogTarget
import logging.SettingsLoader

/**
 * Writes application log messages through [Olog], optionally into a log file on disk.
 */
class LogManager {
    // log to file
    companion object FileLogger {
        // Offset added to each line's tag width when resolving the caller
        private var logIndex = 0

        /**
         *  Register this logger to be notified for all logs done from now on
         */
        fun registerListener() {
            // Each call installs a new sink instance.
            SettingsLoader.installLogHandler(FileLogSink())
        }

        /**
         * Forwards info, warn, debug and error; wtf and verbose messages are dropped.
         */
        private class FileLogSink : LogHandler {
            override fun info(iLog: LogTarget, msg: Any?) {
                writeLines(msg, iLog.tag +"-"+ iLog.logName, Olog.Level.INFO)
            }

            override fun wtf(iLog: LogTarget, msg: String) {
                // NOOP
            }

            override fun verbose(iLog: LogTarget, msg: Any?) {
                // NOOP
            }

            override fun warn(iLog: LogTarget, msg: Any?) {
                writeLines(msg, iLog.tag +"-"+ iLog.logName, Olog.Level.WARN)
            }

            override fun debug(iLog: LogTarget, msg: Any?) {
                writeLines(msg, iLog.tag +"-"+ iLog.logName, Olog.Level.DEBUG)
            }

            override fun error(iLog: LogTarget, msg: String) {
                writeLines(msg, iLog.tag +"-"+ iLog.logName, Olog.Level.ERROR)
            }
        }

        private fun writeLines(msg: Any?, tag: String, level: Olog.Level) {
            val messageString = msg.toString()

            // Splits on both CR and LF and drops blank pieces, so "a\r\nb" logs as two entries,
            // "a" and "b"; an all-blank message logs nothing, while a null message logs the text
            // "null".
            val lines = messageString.split('\r', '\n').filter { it.isNotBlank() }
            lines.forEach {
                // logIndex, zero until configure is called, is added to the line's tag width
                // before resolving the caller.
                val tagWidth = Olog.tagWidth(it) + logIndex
                val caller = Olog.getCaller(tagWidth)
                Olog.log(level, caller, "$tag >> $it", true)
            }
        }

        fun configure(logIndex: Int, isConsoleLogEnabled: Boolean) {
            this.logIndex = logIndex
            Olog.setConsoleEnabled(isConsoleLogEnabled)
        }

        fun openLogFile(
            folder: String = "/sdcard/xds_log",
            fileName: String = "logs",
            isLogFileEnabled: Boolean = false
        ) {
            // File output is off unless isLogFileEnabled is passed true; full stack traces are
            // turned on either way.
            Olog.setFileEnabled(isLogFileEnabled)
            Olog.setFullStackTrace(true)
            try {
                val logDirectory = File(folder)
                // createNewFile leaves an existing file in place; only an IOException is caught,
                // and it is printed rather than rethrown.
                logDirectory.mkdirs()
                val logFile = File(logDirectory, "$fileName.log")
                logFile.createNewFile()
                Olog.setLogFile(logFile)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
