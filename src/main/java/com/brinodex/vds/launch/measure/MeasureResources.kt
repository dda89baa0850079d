/*
 * Static resources for the measurement menu. measureResMap gives each menu key its icon and label,
 * and its order fixes the order of the grid in MeasureMenuView. channelColorMap gives each channel
 * the color used by the list of chosen measurements.
 */
package com.brinodex.vds.launch.measure

import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.measure.result.MeasureTypeHorizontal
import com.brinodex.measure.result.MeasureTypeVertical

/**
 * With 12 grid columns, the first row holds the ten horizontal entries (delay included) plus
 * Overshoot and Preshoot, and the second row holds the remaining 11, starting with Phase. ChannelT
 * keys compare by their type because ChannelT is a data class, while DelayKey and PhaseKey are
 * single objects. CycleRms and CycleMean are horizontal types even though they sit in the vertical
 * group.
 */
val measureResMap = mapOf(
    /**水平*/
    MeasureKey.ChannelT(MeasureTypeHorizontal.Period) to MeasureTypeRes(
        R.drawable.measure_period_bg,
        R.string.main_menu_measure_period
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.Frequency) to MeasureTypeRes(
        R.drawable.measure_freq_bg,
        R.string.main_menu_measure_freq
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.RiseTime) to MeasureTypeRes(
        R.drawable.measure_rise_time_bg,
        R.string.main_menu_measure_rise_time
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.FallTime) to MeasureTypeRes(
        R.drawable.measure_fall_time_bg,
        R.string.main_menu_measure_fall_time
    ),
    MeasureKey.DelayKey to MeasureTypeRes(
        R.drawable.measure_delay_bg,
        R.string.main_menu_measure_delay
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.DutyCyclePositive) to MeasureTypeRes(
        R.drawable.measure_p_duty_bg,
        R.string.main_menu_measure_p_duty
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.DutyCycleNegative) to MeasureTypeRes(
        R.drawable.measure_n_duty_bg,
        R.string.main_menu_measure_n_duty
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.WidthPositive) to MeasureTypeRes(
        R.drawable.measure_p_width_bg,
        R.string.main_menu_measure_p_width
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.WidthNegative) to MeasureTypeRes(
        R.drawable.measure_n_width_bg,
        R.string.main_menu_measure_n_width
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.BurstWidth) to MeasureTypeRes(
        R.drawable.measure_burstw_bg,
        R.string.main_menu_measure_burstW
    ),

    /**垂直*/
    MeasureKey.ChannelT(MeasureTypeVertical.Overshoot) to MeasureTypeRes(
        R.drawable.measure_rov_bg,
        R.string.main_menu_measure_rov
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.Preshoot) to MeasureTypeRes(
        R.drawable.measure_fov_bg,
        R.string.main_menu_measure_fov
    ),
    MeasureKey.PhaseKey to MeasureTypeRes(
        R.drawable.measure_phase_bg,
        R.string.main_menu_measure_phase
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltagePeakToPeak) to MeasureTypeRes(
        R.drawable.measure_pk_pk_bg,
        R.string.main_menu_measure_pkpk
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.Amplitude) to MeasureTypeRes(
        R.drawable.measure_amp_bg,
        R.string.main_menu_measure_amp
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltageHigh) to MeasureTypeRes(
        R.drawable.measure_high_bg,
        R.string.main_menu_measure_high
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltageLow) to MeasureTypeRes(
        R.drawable.measure_low_bg,
        R.string.main_menu_measure_low
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltageMaximum) to MeasureTypeRes(
        R.drawable.measure_max_bg,
        R.string.main_menu_measure_max
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltageMinimum) to MeasureTypeRes(
        R.drawable.measure_min_bg,
        R.string.main_menu_measure_min
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltageRms) to MeasureTypeRes(
        R.drawable.measure_rms_bg,
        R.string.main_menu_measure_rms
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.CycleRms) to MeasureTypeRes(
        R.drawable.measure_crms_bg,
        R.string.main_menu_measure_crms
    ),
    MeasureKey.ChannelT(MeasureTypeVertical.VoltageAverage) to MeasureTypeRes(
        R.drawable.measure_mean_bg,
        R.string.main_menu_measure_mean
    ),
    MeasureKey.ChannelT(MeasureTypeHorizontal.CycleMean) to MeasureTypeRes(
        R.drawable.measure_cmean_bg,
        R.string.main_menu_measure_cmean
    )
)

/**
 * Maps each channel to the color resource passed to MeasureTypeSelectAdapter. CH1 to CH4 and Math
 * each have their own color, and the four reference channels share a single color.
 */
val channelColorMap = mapOf(
    ChannelType.CH1 to R.color.channel1_color,
    ChannelType.CH2 to R.color.channel2_color,
    ChannelType.CH3 to R.color.channel3_color,
    ChannelType.CH4 to R.color.channel4_color,
    ChannelType.Math to R.color.math_color,
    ChannelType.Ref1 to R.color.ref_color,
    ChannelType.Ref2 to R.color.ref_color,
    ChannelType.Ref3 to R.color.ref_color,
    ChannelType.Ref4 to R.color.ref_color
)
