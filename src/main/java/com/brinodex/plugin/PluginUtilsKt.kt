/*
 * Extension helpers for scope plugins: one wraps a device measurement so each frame reaches a
 * callback through a `SampledRunner`, and the other maps each kind of `SaveInfo` onto a
 * `ReferenceInfo` variant. The two functions share no state and can be called in any order.
 */
package com.brinodex.plugin

import app.either.BooleanConsumer
import app.reference3.ReferenceInfo
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.plugin.vdsSave.SaveInfo
import com.brinodex.util.SampledRunner
import com.brinodex.util.Span
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Fixed eight-byte sequence exposed at package level; nothing in this file reads it.
 */
val header = byteArrayOf(
    0x11.toByte(),
    0x04.toByte(),
    0x18.toByte(),
    0x20.toByte(),
    0x02.toByte(),
    0x00.toByte(),
    0x00.toByte(),
    0x00.toByte()
)

/**
 * [minUpdateInterval] minimum interval in [ms]
 */
fun ScopeDevice.createScopeSubscription(
    callback: BooleanConsumer<WaveFormGroupEvent>,
    minUpdateInterval: Long = 400L,
    scheduler: Scheduler = Schedulers.computation()
): ScopeCallback {
    // The interval is read in milliseconds, so the default of 400 means 400 ms, and work runs on
    // the given scheduler, which is the computation pool unless a caller passes another.
    val rxMath = SampledRunner(minUpdateInterval, TimeUnit.MILLISECONDS, scheduler)

    // Each frame from `openMeasurement` is handed to `rxMath.schedule` rather than to `callback`
    // directly, and the `ScopeCallback` that `openMeasurement` returns goes straight back to the
    // caller.
    return openMeasurement { frame ->
        rxMath.schedule { callback.accept(frame) }
    }
}

/**
 * Maps CSV to `FftInfo`, WAV to `MathInfo` and preference saves to `TimeInfo`; every branch builds
 * its span from `screenRangeStart` and `screenRangeLength`. Only `TimeInfo` takes `dataLen`,
 * `verUnitType`, `probeIndex` and `sampleRate_MHz`. With no `else` branch, a new `SaveInfo`
 * subtype needs its own branch here.
 */
fun SaveInfo.toSaveParams(): ReferenceInfo {
    return when (this) {
        is SaveInfo.CsvSaveInfo -> ReferenceInfo.FftInfo(
            verScaleIndex,
            verOffset,
            verUnitStr,
            horScaleIndex,
            offsetTime_pS,
            Span.FirstSpan(screenRangeStart, screenRangeLength),
            verDisplayScaleIndex,
            verDisplayOffset
        )

        is SaveInfo.WavSaveInfo -> ReferenceInfo.MathInfo(
            verScaleIndex,
            verOffset,
            verUnitStr,
            horScaleIndex,
            offsetTime_pS,
            Span.FirstSpan(screenRangeStart, screenRangeLength),
            verDisplayScaleIndex,
            verDisplayOffset
        )

        is SaveInfo.PreferenceSaveInfo -> ReferenceInfo.TimeInfo(
            dataLen,
            verScaleIndex,
            verOffset,
            verUnitType,
            probeIndex,
            horScaleIndex,
            offsetTime_pS,
            Span.FirstSpan(screenRangeStart, screenRangeLength),
            sampleRate_MHz,
            verDisplayScaleIndex,
            verDisplayOffset
        )
    }

}
