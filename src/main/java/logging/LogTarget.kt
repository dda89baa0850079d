package logging

/**
 * Log target interface.
 *
 * 日志事件接口,其中定义了事件类型和日志的过滤条件.
 */
interface LogTarget {
    /**
     * The tag enable to filter.
     *
     * 日志标签
     */
    val tag: String
    /**
     * The name matched against the filter list configured for [tag].
     *
     * A "-name" entry excludes this target when "[All]" is configured.
     */
    val logName: String get() = toString()
    /**
     * Whether this target logs when check mode is off.
     */
    val enable: Boolean
    /**
     * Whether this target logs when check mode is on.
     */
    fun checkEnable(): Boolean = LogTargetHelper.isTagAllowed(this)

    fun logd(message: Any?) = LogTargetHelper.debug(this, message)

    fun logi(message: Any?) = LogTargetHelper.info(this, message)

    fun loge(message: Any?) = LogTargetHelper.error(this, message.toString())

     /**
     * Whether this target currently logs: [checkEnable] in check mode, otherwise [enable].
     */
    public fun shouldEnable() : Boolean{
        // Resolution lives in LogTargetHelper so every log method shares one rule.
        return LogTarget.LogTargetHelper.resolveEnable(this)
    }


    /**
     * LogTarget 帮助类
     */
    public object LogTargetHelper {
        fun isTagAllowed(target : LogTarget):Boolean{
            var tag = target.logName
            var logNames = LogConfig.tagFilters[target.tag]
            // A missing or empty list never allows. For example, ["[All]", "-net"] allows "db" and
            // rejects "net", but listing "net" by name allows it anyway.
            return logNames!=null && logNames.isNotEmpty() && (
                    (logNames.contains("[All]") && !logNames.contains("-$tag")) ||
                            logNames.contains(tag) )
        }
         fun resolveEnable(target : LogTarget) : Boolean{
            // checkMode is read on every call, so changing it takes effect on the next log call.
            return if(LogConfig.checkMode) target.checkEnable() else target.enable
        }
        fun describe(target : LogTarget) : String{
            return target.toString()
        }
        fun info(target : LogTarget , message : Any? ){
            // The message is dropped when the target is disabled or no handler is installed; the
            // handler is read on each call.
            if(target.shouldEnable()){
                LogConfig.logHandler?.info(target , message)
            }
        }
        fun debug(target : LogTarget , message : Any? ){
            if(target.shouldEnable()){
                LogConfig.logHandler?.debug(target , message)
            }
        }
        fun warn(target : LogTarget , message : Any?){
            if(target.shouldEnable()){
                LogConfig.logHandler?.warn(target , message)
            }
        }
        /**
         * Unlike the other levels, error and wtf take a non-null String message.
         */
        fun error(target : LogTarget , message : String ){
            if(target.shouldEnable()){
                LogConfig.logHandler?.error(target , message)
            }
        }
        fun verbose(target : LogTarget , message : Any? ){
            if(target.shouldEnable()){
                LogConfig.logHandler?.verbose(target , message)
            }
        }
        fun wtf(target : LogTarget , message : String){
            if(target.shouldEnable()){
                LogConfig.logHandler?.wtf(target , message)
            }
        }
    }
}
