package logging

/**
 * Log config.
 *
 * 全部的输出日志的配置信息都保存在这里.
 *
 */
object LogConfig{
    /**
     * Indicate that whether use the check method.
     *
     * 设置在进行动态验证时的状态，默认不动态验证。
     */
     var checkMode = false

    /**
     * The log handler processor.
     *
     * 用于处理和输出日志的处理器。
     */
     var logHandler : LogHandler? = null

    /**
     * Filter lists keyed by tag.
     *
     * 配置文件的信息，通过 tag name为 keyword 可以更新 filter 。
     */
    public val tagFilters: MutableMap<String , List<String>> = mutableMapOf()
}
