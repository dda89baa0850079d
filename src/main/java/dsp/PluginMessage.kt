/*
 * Messages the FFT plugin sends through its event callback.
 */
package dsp

/**
 * FFT 相关消息
 */
sealed class PluginMessage {

    class TextMessage(val text: String) : PluginMessage()

    /**
     * 设置重置或重新加载后发出
     */
    object ClearMessage : PluginMessage()
}
