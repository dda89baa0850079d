package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

/**
 * BusDataLayerFactory 类用于创建总线数据图层的实例。
 *
 * 该类实现了 LayerFactory 接口。
 */
class BusDataLayerFactory : LayerFactory {

    /**
     * 创建图层实例。
     *
     * 根据传入的 LayeredWindow 实例，创建并返回总线数据图层。
     *
     * @param window 图层所在的窗口，包含上下文和数据。
     * @return 返回创建的总线数据图层实例。
     */
    override fun createLayer(window: LayeredWindow): BaseLayer {
        // Each call builds a new layer bound to this window's bus state, event center and layer
        // size; nothing is cached between calls.
        return BusLayer(window.context, window.dataCenter.bus, window.eventCenter, window.layerSize)
    }
}
