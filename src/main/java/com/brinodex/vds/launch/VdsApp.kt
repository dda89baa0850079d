/*
 * Sets up the application process: onCreate registers locale and foreground tracking, records the
 * internal files directory, turns on logging from a settings file, points AutomotiveConfigs at an
 * external automotive directory and fills it from bundled assets, then starts ScopeManager, the
 * help and firmware fetches, the crash screen and Bugly reporting, in that order. The locale is
 * handled in two places. From API 26 attachBaseContext wraps the base context in English when the
 * device supports none of six languages. Below API 26 applyLocale runs at registration and on each
 * return from background. That return is detected with the shared activityCount and inBackground
 * fields.
 */
package com.brinodex.vds.launch

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.automotive.net.HelpCenter
import app.log.LogManager
import app.ui.ChannelAddHelper
import base.BaseApplication
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.brinodex.vds.launch.automotive.AutomotiveConfigs
import com.brinodex.vds.launch.automotive.AutomotiveFileNames
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.model.FirmwareRepository
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.io.FileOutputStream
import logging.LogConfig
import logging.SettingsLoader

class VdsApp : BaseApplication() {

    /**
     * Counts activities that are started and not yet stopped; it only changes below API 26, where
     * the callbacks are registered.
     */
    private var activityCount = 0
    private var inBackground = false

    /**
     * Copies asset "automotive/<path>" to the same relative path under the external automotive
     * directory in 1 KB chunks and replaces any existing file; the parent directory must already
     * exist, or FileOutputStream throws.
     */
    private fun copyAssetToExternal(targetExternalPath: String) {
        val externalDir = getExternalFilesDir(AutomotiveFileNames.automotiveDir)
        val map = File(externalDir, targetExternalPath)
        val os= FileOutputStream(map)
        val inputStream = assets.open("automotive/$targetExternalPath")
        val buff = ByteArray(1024)
        var readLen = inputStream.read(buff)
        // read returns -1 at end of stream, which ends the loop.
        while (readLen > 0) {
            os.write(buff, 0, readLen)
            readLen = inputStream.read(buff)
        }
        os.flush()
        inputStream.close()
        os.close()
    }

    private fun initLogging(externalFilesDir: File, settingsName: String) {
        LogConfig.checkMode = true
        // The log file, level and listener are set up only when the settings file yields at least
        // one entry; otherwise only checkMode is changed.
        if (SettingsLoader.loadSettings(File(externalFilesDir, settingsName)).isNotEmpty()) {
            LogManager.apply {
                configure(2, true)
                openLogFile("/storage/emulated/0/Download/xds_log", isLogFileEnabled = true)
                registerListener()
            }
        }

    }

    private fun initCrashReport() {
        // The device model is set for every build, but initCrashReport runs only for the three app
        // names below; any other name leaves Bugly uninitialized.
        CrashReport.setDeviceModel(applicationContext, Build.MODEL)
        val appName = RuntimeConfig.appName
        if  (appName == RuntimeConfig.TYPE.cnlaunch.name){
            CrashReport.initCrashReport(applicationContext, "BUGLY_APP_ID_1", false) }
        else if  (appName == RuntimeConfig.TYPE.thinkcar.name){
            CrashReport.initCrashReport(applicationContext, "BUGLY_APP_ID_2", false) }
        else if  (appName == RuntimeConfig.TYPE.max4cscopea.name){
            CrashReport .initCrashReport(applicationContext, "BUGLY_APP_ID_3", false) }
    }

    private fun prepareStorageFiles() {
        val externalDir = getExternalFilesDir(AutomotiveFileNames.automotiveDir)
        val configFile = File(externalDir, AutomotiveFileNames.configFileName)
        val langsDir = File(externalDir, AutomotiveFileNames.langsDir)
        val imagesDir = File(externalDir, AutomotiveFileNames.imagesDir)

        AutomotiveConfigs.configure(
            configFile = configFile,
            langDir = langsDir,
            imageDir = imagesDir,
        )
        // AutomotiveConfigs is given the paths before the files are copied, so it should not
        // assume they already exist when configured.
        prepareAutomotiveFiles(configFile, langsDir, imagesDir)
    }

    private fun setupErrorActivity() {
        CaocConfig.Builder.create()
            .restartActivity(SplashActivity::class.java)
            .errorActivity(CustomErrorActivity::class.java)
            .apply()
    }

    override fun attachBaseContext(base: Context) {
        // Below API 26 the context is passed through unchanged, and applyLocale handles the locale
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.attachBaseContext(base)
        } else {
            if (
                !ChannelAddHelper.isLanguageSupported(base, "zh")
                &&
                !ChannelAddHelper.isLanguageSupported(base, "en")
                &&
                !ChannelAddHelper.isLanguageSupported(base, "it")
                &&
                !ChannelAddHelper.isLanguageSupported(base, "de")&&
                !ChannelAddHelper.isLanguageSupported(base, "ru")&&
                !ChannelAddHelper.isLanguageSupported(base, "ko")
            )
                super.attachBaseContext(ChannelAddHelper.wrapWithLanguage(base, "en"))
            else
                super.attachBaseContext(base)
        }
    }

    private fun prepareAutomotiveFiles(
        configFile: File, langsDir: File, imagesDir: File
    ) {
        // The config is copied only when absent, so an existing copy and any edits to it survive
        // restarts.
        if (!configFile.exists()) {
            val parentFile = configFile.parentFile
            parentFile?.mkdirs()
            configFile.createNewFile()
            val srcPath = AutomotiveFileNames.configFileName
            copyAssetToExternal(srcPath)
        }
        langsDir.mkdirs()
        langsDir.createNewFile()
        // Unlike the config, every language file is copied again on each launch and overwrites the
        // external copy.
        val langs = assets.list("automotive/${langsDir.name}")
        if (langs != null) {
            for (filename in langs) {
                copyAssetToExternal("${langsDir.name}/$filename")
            }
        }

        // Only the directory is created; no image assets are copied here.
        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
            imagesDir.createNewFile()
        }

    }

    private fun registerLifecycleCallbacks() {
        // Runs once at startup on every API level, but it acts only below API 26.
        applyLocale()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                    // A start while the background flag is set means the app came back to the
                    // foreground, so the locale is applied again.
                    activityCount++
                    if (inBackground) {
                        Log.e("TAG", "从后台进入前台")
                        inBackground = false
                        applyLocale()
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                    // For example, after two starts and two stops the count is back at 0, so the
                    // app is marked as in the background.
                    activityCount--
                    if (activityCount == 0) {
                        inBackground = true
                        Log.e("TAG", "进入了后台")
                    }
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            })
        }
    }

    override fun onCreate() {
        super.onCreate()

        registerLifecycleCallbacks()

        // This is set first, before the setup steps that follow.
        AppFiles.AppFilesDir = filesDir
        // Log settings are read from internal filesDir, while the automotive files go to external
        // storage.
        initLogging(filesDir, "logSetting.properties")
        prepareStorageFiles()
        ScopeManager.initialize()
        HelpCenter.fetchHelp()
        FirmwareRepository.fetchFirmwareList()

        setupErrorActivity()
        initCrashReport()
    }


    // Falls back to English when the system language is not one of the supported ones.
    private fun applyLocale() {
        with(this){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                if (
                    !ChannelAddHelper.isLanguageSupported(this, "zh")
                    &&
                    !ChannelAddHelper.isLanguageSupported(this, "en")
                    &&
                    !ChannelAddHelper.isLanguageSupported(this, "it")
                    &&
                    !ChannelAddHelper.isLanguageSupported(this, "de")&&
                    !ChannelAddHelper.isLanguageSupported(this, "ru")&&
                    !ChannelAddHelper.isLanguageSupported(this, "ko")
                )
                    ChannelAddHelper.wrapWithLanguage(this, "en")
            }
        }

    }


}
