/*
 * Keeps the ScopeDevice settings in step with runtime.json in the app files directory.
 * Construction immediately reads that file and copies its settings into the device. applyJson does
 * the same from a JSON string, and save writes the device settings back out through saveScope.
 */
package com.brinodex.serialization

import app.scope.util.copySettings
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.util.StopWatch
import java.io.File
import java.io.OutputStream
import logging.LogTarget

class PrefManager(private val appFilesDir: File, val scope: ScopeDevice) {

    private val runtimeFileName = "runtime.json"

    fun getFile(): File {
        return runtimeFile
    }

    /**
     * Resolved on first use, which is the load run from init.
     */
    private val runtimeFile: File by lazy {
        println("Env.AppFilesDir = " + appFilesDir.path)
        File(appFilesDir, runtimeFileName)
    }

    init {
        loadRuntime()
    }

    private fun logError(error: Throwable) {
        PrefLog.error.logd("\r\n")
        PrefLog.error.logd("\r\n")
        PrefLog.error.logd("runtimeFile: ${runtimeFile.path}")
        PrefLog.error.logd(error.message)
        PrefLog.error.logd("\r\n")
        PrefLog.error.logd("\r\n")
    }

    private fun loadRuntime() {
        // When the file exists but cannot be read or parsed, the error is logged and a default
        // Scope is copied in instead, so the device settings are still overwritten.
        if (runtimeFile.exists() || runtimeFile.isFile) {
            val load =
                try {
                    runtimeFile.inputStream().readScope()
                } catch (e: Throwable) {
                    logError(e)
                    Scope()
                }
            scope.copySettings(load)
        } else {
            // A missing file leaves the device settings untouched.
            println(" ${runtimeFile.exists()} or ${runtimeFile.isFile} >> ${runtimeFile.path}")
        }
    }

    fun applyJson(json: String) {
        // Unlike loadRuntime, this does not catch parse errors, so they reach the caller.
        val load = json.parseScope()
        scope.copySettings(load)
    }

    /**
     * The default opens a fresh stream on runtimeFile for each call, replacing its contents. The
     * StopWatch only brackets the saveScope call.
     */
    fun save(output: OutputStream = runtimeFile.outputStream()) {
        StopWatch().apply {
            start()
            saveScope(scope, output)
            stop()
        }
    }

    enum class PrefLog : LogTarget {
        error;

        override val tag: String = "PrefLog"

        /**
         * Computed once, on first access, from checkEnable.
         */
        override val enable: Boolean by lazy { checkEnable() }
    }

}
