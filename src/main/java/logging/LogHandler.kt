/*
 * Receives each log call that LogTargetHelper lets through, one method per level; error and wtf
 * take String messages.
 */
package logging

/**
 * LogHandler.
 *
 * 用于接收 [LogTarget] 输出的日志。
 *
 */
public interface LogHandler {

    fun info(target: LogTarget , message: Any?)

    fun debug(target : LogTarget , message : Any?)

    fun warn(target : LogTarget , message : Any?)

    fun error(target : LogTarget , message : String)

    fun verbose(target : LogTarget , message : Any?)

    fun wtf(target : LogTarget , message : String)
}
