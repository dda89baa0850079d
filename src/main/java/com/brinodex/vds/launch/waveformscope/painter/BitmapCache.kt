/*
 * Decodes drawable resources into Bitmaps once per resource id and keeps them in a companion map
 * that is never cleared, so later calls with the same id return the same Bitmap object.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal class BitmapCache {
    companion object {
        private val bitmapMap = HashMap<Int, Bitmap>()

        fun getBitmap(context: Context, id: Int): Bitmap {
            val bitmap = if (bitmapMap.containsKey(id)) {
                bitmapMap[id]!!
            } else {
                BitmapFactory.decodeResource(context.resources, id).also {
                    bitmapMap[id] = it
                }
            }
            return bitmap
        }
    }
}
