/*
 * Maps channels, horizontal-trigger states and trigger modes to drawable resource ids, and returns
 * the Bitmap that BitmapCache.getBitmap gives for that id and the context. A channel icon is
 * picked by ChannelType.ordinal from one of six parallel nine-entry lists, chosen by icon state
 * and selection. A time-trigger icon is picked by WidgetHTriggerIconState.ordinal. A trigger icon
 * is picked by a caller-supplied index into a four-entry list chosen by TriggerLevelMode. Every
 * lookup is a plain list index, so each list's order must follow the order of the value used to
 * index it.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.content.Context
import android.graphics.Bitmap
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode

class WidgetIconSource(private val context: Context) {

    /**
     * The six channel lists are parallel: position i in each must belong to the channel whose
     * ChannelType ordinal is i, so reordering one list or the enum changes which icon is drawn.
     */
    private val channelNormalIds = listOf(
        R.drawable.ch1_n,
        R.drawable.ch2_n,
        R.drawable.ch3_n,
        R.drawable.ch4_n,
        R.drawable.chm_n,
        R.drawable.ref1_n,
        R.drawable.ref2_n,
        R.drawable.ref3_n,
        R.drawable.ref4_n,
    )
    private val channelSelectedIds = listOf(
        R.drawable.ch1_s,
        R.drawable.ch2_s,
        R.drawable.ch3_s,
        R.drawable.ch4_s,
        R.drawable.chm_s,
        R.drawable.ref1_s,
        R.drawable.ref2_s,
        R.drawable.ref3_s,
        R.drawable.ref4_s
    )

    private val channelDownNormalIds = listOf(
        R.drawable.ch1_n_down,  R.drawable.ch2_n_down,  R.drawable.ch3_n_down,  R.drawable.ch4_n_down,  R.drawable.chm_n_down,
        R.drawable.ref1_n_down, R.drawable.ref2_n_down, R.drawable.ref3_n_down, R.drawable.ref4_n_down
    )
    private val channelDownSelectedIds = listOf(
        R.drawable.ch1_s_down,  R.drawable.ch2_s_down,  R.drawable.ch3_s_down,  R.drawable.ch4_s_down,  R.drawable.chm_s_down,
        R.drawable.ref1_s_down, R.drawable.ref2_s_down, R.drawable.ref3_s_down, R.drawable.ref4_s_down
    )

    private val channelUpNormalIds = listOf(
        R.drawable.ch1_n_up, R.drawable.ch2_n_up, R.drawable.ch3_n_up, R.drawable.ch4_n_up, R.drawable.chm_n_up,
        R.drawable.ref1_n_up, R.drawable.ref2_n_up, R.drawable.ref3_n_up, R.drawable.ref4_n_up
    )
    private val channelUpSelectedIds = listOf(
        R.drawable.ch1_s_up, R.drawable.ch2_s_up, R.drawable.ch3_s_up, R.drawable.ch4_s_up, R.drawable.chm_s_up,
        R.drawable.ref1_s_up, R.drawable.ref2_s_up, R.drawable.ref3_s_up, R.drawable.ref4_s_up
    )

    /**
     * Indexed by WidgetHTriggerIconState.ordinal, so these three ids must follow that enum's
     * declaration order.
     */
    private val timeTriggerIds = listOf(
        R.drawable.time_trigger,
        R.drawable.time_trigger_l,
        R.drawable.time_trigger_r
    )

    /**
     * Holds four entries, so createTriggerIcon accepts only indices 0 to 3; any other index throws
     * IndexOutOfBoundsException.
     */
    private val triggerCurrentIds = listOf(
        R.drawable.trigger_ch1_current,
        R.drawable.trigger_ch2_current,
        R.drawable.trigger_ch3_current,
        R.drawable.trigger_ch4_current
    )
    private val discreetFrontIds = listOf(
        R.drawable.discreet_ch1_front_l,
        R.drawable.discreet_ch2_front_l,
        R.drawable.discreet_ch3_front_l,
        R.drawable.discreet_ch4_front_l
    )
    private val triggerUpCurrentIds = listOf(
        R.drawable.trigger_ch1_up_current,
        R.drawable.trigger_ch2_up_current,
        R.drawable.trigger_ch3_up_current,
        R.drawable.trigger_ch4_up_current
    )
    private val triggerDownCurrentIds = listOf(
        R.drawable.trigger_ch1_down_current,
        R.drawable.trigger_ch2_down_current,
        R.drawable.trigger_ch3_down_current,
        R.drawable.trigger_ch4_down_current
    )

    /**
     * The when covers Normal, Down and Up with no else, so a new WidgetChannelIconState will not
     * compile here until it gets a branch; a channel ordinal past 8 throws
     * IndexOutOfBoundsException.
     */
    fun createChannelIcon(ch: ChannelType, state: WidgetChannelIconState, selected: Boolean): Bitmap {
        val i = ch.ordinal
        return when(state) {
            WidgetChannelIconState.Normal -> {
                if (selected) {
                    BitmapCache.getBitmap(context, channelSelectedIds[i])
                } else {
                    BitmapCache.getBitmap(context, channelNormalIds[i])
                }
            }
            WidgetChannelIconState.Down -> {
                if (selected) {
                    BitmapCache.getBitmap(context, channelDownSelectedIds[i])
                } else {
                    BitmapCache.getBitmap(context, channelDownNormalIds[i])
                }
            }
            WidgetChannelIconState.Up -> {
                if (selected) {
                    BitmapCache.getBitmap(context, channelUpSelectedIds[i])
                } else {
                    BitmapCache.getBitmap(context, channelUpNormalIds[i])
                }
            }
        }
    }

    fun createTimeTriggerIcon(state: WidgetHTriggerIconState): Bitmap {
        return BitmapCache.getBitmap(context, timeTriggerIds[state.ordinal])
    }

    /**
     * DecodeS1 and DecodeS2 share discreetFrontIds, so both decode modes give the same icon for a
     * given index, while Trigger uses triggerCurrentIds.
     */
    fun createTriggerIcon(index: Int, mode: TriggerLevelMode): Bitmap {
        return when(mode) {
            TriggerLevelMode.Trigger -> BitmapCache.getBitmap(context, triggerCurrentIds[index])
            TriggerLevelMode.DecodeS1, TriggerLevelMode.DecodeS2 -> BitmapCache.getBitmap(context, discreetFrontIds[index])
        }
    }
}
