package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

/**
 * 游标图层工厂类，用于创建游标图层的实例。
 *
 * 该类实现了 [LayerFactory] 接口，提供了创建游标图层的具体实现。
 */
class CursorLayerFactory : LayerFactory {
    /**
     * 创建游标图层实例。
     *
     * 根据提供的 [LayeredWindow] 创建一个游标图层实例。该方法会从 [window] 中获取必要的信息，
     * 例如上下文、窗口类型、数据中心的游标状态、事件中心和布局大小。
     *
     * @param window 图层所属的窗口对象，包含上下文和布局信息。
     * @return 返回一个游标图层的实例，类型为 [BaseLayer]。
     */
    override fun createLayer(window: LayeredWindow): BaseLayer {
        // Creates a new layer per call; windowType decides which cursor window choice makes it
        // visible.
        return CursorLayer(
            window.context,
            window.windowType,
            window.dataCenter.cursor,
            window.eventCenter,
            window.layerSize
        )
    }
}
