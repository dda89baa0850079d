/*
 * Checks that PrefManager, given a files folder and a scope controller, fills that controller from
 * runtime.json when the file exists and writes the file back on save(). settingsOf flattens the
 * timebase, every channel and the trigger into one list, so two controllers compare with a single
 * equality. A fresh controller from newScope supplies the expected defaults. The round trip works
 * only because constructing a PrefManager is what loads the file: a second PrefManager on a new
 * controller is what restores the saved values.
 */
package com.brinodex.serialization

import app.scope.createController
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ProbeType
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.util.UnitType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefManagerTest {
    /**
     * Robolectric's application files folder; both tests share runtime.json inside it.
     */
    private val dir: File = RuntimeEnvironment.getApplication().filesDir

    /**
     * Each call builds a separate controller, so one made after the edits still holds the
     * defaults.
     */
    private fun newScope() = createController(ScopeOption.defaultOption) { EMPTY }

    /**
     * Order is fixed: timebase values, then one inner list per channel, then trigger values with
     * thresholds as index and voltage pairs. A difference in any field makes two results unequal.
     */
    private fun settingsOf(s: ScopeDevice): List<Any?> = with(s.timebase) {
        listOf(channelCount, divisionCount, memoryDepth, scale, graphType, timebase.position, timebase.memoryDepth)
    } + s.channelList.items.map {
        listOf(it.range, it.channelIndex, it.coupling3, it.isProbeEnabled, it.isInverted, it.bandwidth2, it.unit, it.normalSetting)
    } + with(s.trigger) {
        listOf(type, coupling, modifier, selectedChannel, level, holdoff, slopeSettings.slope, timeTrigger.pulseWidth,
            thresholds.map { it.index to it.voltage })
    }

    @Test
    fun withoutRuntimeJsonTheDefaultsStay() {
        // Deleting first keeps this test from picking up a file left by
        // savedSettingsComeBackAtTheNextStart.
        File(dir, "runtime.json").delete()
        val scope = newScope()
        PrefManager(dir, scope)
        assertEquals(settingsOf(newScope()), settingsOf(scope))
    }

    @Test
    fun savedSettingsComeBackAtTheNextStart() {
        val scope = newScope()
        with(scope.channelList[1]) {
            setOffset(3)
            setBandwidth(-40)
            setCoupling(Coupling.AC)
            setInverted(true)
            setRange(20)
            setUnit(UnitType.A)
            setProbe(ProbeConfig(10.0, ProbeType.Common, scope.settings.probes.indexOf(10.0)))
        }
        scope.channelList[2].setEnabled(false)
        with(scope.timebase) {
            setDivisions(15)
            setPosition(2)
            setMemoryDepth(120)
        }
        with(scope.trigger) {
            type = ScopeTriggerType.Pulse
            selectedChannel = 2
            holdoff = 5_000
            slopeSettings.slope = SlopeType.Fall
            thresholds[2].index = 60
        }
        val saved = settingsOf(scope)
        // Guards the round trip: if the edits matched the defaults, the final equality would pass
        // even if nothing had been saved.
        assertNotEquals(settingsOf(newScope()), saved)

        PrefManager(dir, scope).save()
        assertTrue(File(dir, "runtime.json").isFile)

        val next = newScope()
        // Built only for the loading its constructor does; the instance is not kept.
        PrefManager(dir, next)
        assertEquals(saved, settingsOf(next))
    }
}
