/*
 * Maps a cursor line, a signal source and a first/second flag to an icon Bitmap for the cursor
 * area. Eight lists hold drawable ids, one list per line-and-flag pair, and each lists its entries
 * in ch1, ch2, ch3, ch4, math, ref resource order. getIcon picks the list, indexes it by the
 * source's ordinal and loads the bitmap through BitmapCache, so each icon is decoded only once.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.content.Context
import android.graphics.Bitmap
import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineType
import kotlin.math.min

/**
 * 提供光标区域图标bitmap
 *
 * @property context
 */
class CursorIconProvider(private val context: Context) {
    /**
     * isFirst = true uses the _1 drawables, and the matching _2 lists below serve isFirst = false.
     * All eight lists keep the same entry order, because one ordinal indexes whichever list is
     * picked.
     */
    private val x1Icons1 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_x1_1,
        com.brinodex.vds.launch.R.drawable.ch2_x1_1,
        com.brinodex.vds.launch.R.drawable.ch3_x1_1,
        com.brinodex.vds.launch.R.drawable.ch4_x1_1,
        com.brinodex.vds.launch.R.drawable.math_x1_1,
        com.brinodex.vds.launch.R.drawable.ref_x1_1,
    )

    private val x1Icons2 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_x1_2,
        com.brinodex.vds.launch.R.drawable.ch2_x1_2,
        com.brinodex.vds.launch.R.drawable.ch3_x1_2,
        com.brinodex.vds.launch.R.drawable.ch4_x1_2,
        com.brinodex.vds.launch.R.drawable.math_x1_2,
        com.brinodex.vds.launch.R.drawable.ref_x1_2,
    )
    private val x2Icons1 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_x2_1,
        com.brinodex.vds.launch.R.drawable.ch2_x2_1,
        com.brinodex.vds.launch.R.drawable.ch3_x2_1,
        com.brinodex.vds.launch.R.drawable.ch4_x2_1,
        com.brinodex.vds.launch.R.drawable.math_x2_1,
        com.brinodex.vds.launch.R.drawable.ref_x2_1,
    )
    private val x2Icons2 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_x2_2,
        com.brinodex.vds.launch.R.drawable.ch2_x2_2,
        com.brinodex.vds.launch.R.drawable.ch3_x2_2,
        com.brinodex.vds.launch.R.drawable.ch4_x2_2,
        com.brinodex.vds.launch.R.drawable.math_x2_2,
        com.brinodex.vds.launch.R.drawable.ref_x2_2,
    )
    private val y1Icons1 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_y1_1,
        com.brinodex.vds.launch.R.drawable.ch2_y1_1,
        com.brinodex.vds.launch.R.drawable.ch3_y1_1,
        com.brinodex.vds.launch.R.drawable.ch4_y1_1,
        com.brinodex.vds.launch.R.drawable.math_y1_1,
        com.brinodex.vds.launch.R.drawable.ref_y1_1,
    )
    private val y1Icons2 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_y1_2,
        com.brinodex.vds.launch.R.drawable.ch2_y1_2,
        com.brinodex.vds.launch.R.drawable.ch3_y1_2,
        com.brinodex.vds.launch.R.drawable.ch4_y1_2,
        com.brinodex.vds.launch.R.drawable.math_y1_2,
        com.brinodex.vds.launch.R.drawable.ref_y1_2,
    )
    private val y2Icons1 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_y2_1,
        com.brinodex.vds.launch.R.drawable.ch2_y2_1,
        com.brinodex.vds.launch.R.drawable.ch3_y2_1,
        com.brinodex.vds.launch.R.drawable.ch4_y2_1,
        com.brinodex.vds.launch.R.drawable.math_y2_1,
        com.brinodex.vds.launch.R.drawable.ref_y2_1,
    )
    private val y2Icons2 = listOf(
        com.brinodex.vds.launch.R.drawable.ch1_y2_2,
        com.brinodex.vds.launch.R.drawable.ch2_y2_2,
        com.brinodex.vds.launch.R.drawable.ch3_y2_2,
        com.brinodex.vds.launch.R.drawable.ch4_y2_2,
        com.brinodex.vds.launch.R.drawable.math_y2_2,
        com.brinodex.vds.launch.R.drawable.ref_y2_2,
    )

    /**
     * The ordinal is clamped to the last index, so any ordinal of 5 or more picks the ref
     * drawable: ordinal 7 gives min(7, 5) = 5. The when has no else branch, so it must cover every
     * CursorLineType, and a new line type needs its own branch here.
     */
    fun getIcon(
        line: CursorLineType,
        source: ChannelType,
        isFirst: Boolean
    ): Bitmap =
        when (line) {
            // For example, X1 with isFirst false and ordinal 2 loads ch3_x1_2.
            CursorLineType.X1 -> if (isFirst)
                BitmapCache.getBitmap(
                    context,
                    x1Icons1[min(source.ordinal, x1Icons1.size - 1)]
                )
            else
                BitmapCache.getBitmap(
                    context,
                    x1Icons2[min(source.ordinal, x1Icons2.size - 1)]
                )
            CursorLineType.X2 -> if (isFirst)
                BitmapCache.getBitmap(
                    context,
                    x2Icons1[min(source.ordinal, x2Icons1.size - 1)]
                )
            else
                BitmapCache.getBitmap(
                    context,
                    x2Icons2[min(source.ordinal, x2Icons2.size - 1)]
                )
            CursorLineType.Y1 -> if (isFirst)
                BitmapCache.getBitmap(
                    context,
                    y1Icons1[min(source.ordinal, y1Icons1.size - 1)]
                )
            else
                BitmapCache.getBitmap(
                    context,
                    y1Icons2[min(source.ordinal, y1Icons2.size - 1)]
                )
            CursorLineType.Y2 -> if (isFirst)
                BitmapCache.getBitmap(
                    context,
                    y2Icons1[min(source.ordinal, y2Icons1.size - 1)]
                )
            else
                BitmapCache.getBitmap(
                    context,
                    y2Icons2[min(source.ordinal, y2Icons2.size - 1)]
                )
        }
}
