package com.brinodex.impl.instr.scope

import app.scope.ScopeController
import app.scope.createController
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scope.trigger.TriggerChangeEvent

@RunWith(RobolectricTestRunner::class)
class ScopeInstrumentTest {
    // Built as ScopeManager builds it.
    private val scope: ScopeController = createController(ScopeOption.defaultOption) { EMPTY }

    @Test
    fun comesUpWithDefaultSettings() {
        val option = scope.settings
        assertEquals(4, scope.channelList.count)
        // timebase index 9 is 1 us/div, memory depth 10k
        assertEquals(1_000_000L, option.timebaseScales[scope.timebase.channelCount].valuePs)
        assertEquals(0, scope.timebase.divisionCount)
        scope.channelList.items.forEachIndexed { i, ch ->
            assertEquals(i, ch.probeIndex)
            assertEquals(1000.0, option.voltGearScales[ch.range].valueMv, 0.0) // 1 V/div
            assertEquals(150 - 100 * i, ch.channelIndex)
            assertEquals(Coupling.DC, ch.coupling3)
            assertTrue(ch.isProbeEnabled)
            assertEquals(1.0, ch.displayValue, 0.0)
        }
        with(scope.trigger) {
            assertEquals(ScopeTriggerType.Edge, type)
            assertEquals(ScopeTriggerModifier.Auto, modifier)
            assertEquals(0, selectedChannel)
            assertEquals(200L, holdoff)
        }
    }

    @Test
    fun settingChangesReachTheListeners() {
        val channelEvents = CopyOnWriteArrayList<ChannelChangeEvent>()
        val acquisitionEvents = CopyOnWriteArrayList<AcquisitionChangeEvent>()
        val triggerEvents = CopyOnWriteArrayList<TriggerChangeEvent>()
        scope.openTrigger { channelEvents.add(it) }
        scope.openDisplay { acquisitionEvents.add(it) }
        scope.openSerialDecode { triggerEvents.add(it) }

        val ch2 = scope.channelList[1]
        ch2.setOffset(3) // volts/div index
        assertEquals(3, ch2.range)
        assertTrue(channelEvents.any { it.channel === ch2 && it.type == ChannelChangeType.Scale })

        scope.timebase.setDivisions(20) // timebase index
        assertEquals(20, scope.timebase.channelCount)
        assertTrue(acquisitionEvents.any { it.type == AcquisitionChangeType.Scale })

        scope.trigger.thresholds[0].index = 42 // trigger level, reported at most every 20 ms
        assertEquals(42, scope.trigger.thresholds[0].index)
        val end = System.currentTimeMillis() + 2000
        while (triggerEvents.none { it.config === scope.trigger && it.type == TriggerChangeType.Level } && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(triggerEvents.any { it.config === scope.trigger && it.type == TriggerChangeType.Level })
    }

    @Test
    fun indexesAndOffsetsStayInsideTheTables() {
        val ch = scope.channelList[0]
        ch.setOffset(99)
        assertEquals(10, ch.range)
        ch.setOffset(-5)
        assertEquals(0, ch.range)
        // the offset limit is the gear's half range in divisions times 50 pixels
        ch.setOffset(7)
        ch.setBandwidth(10_000)
        assertEquals(6_000, ch.channelIndex)
        ch.setOffset(10)
        assertEquals(600, ch.channelIndex)

        scope.timebase.setDivisions(100)
        assertEquals(36, scope.timebase.channelCount)
        scope.timebase.setDivisions(-3)
        assertEquals(0, scope.timebase.channelCount)
        scope.timebase.setPosition(9)
        assertEquals(3, scope.timebase.divisionCount)

        scope.trigger.holdoff = 50
        assertEquals(100L, scope.trigger.holdoff)
        scope.trigger.thresholds[0].index = 1000
        assertEquals(250, scope.trigger.thresholds[0].index)
    }
}
