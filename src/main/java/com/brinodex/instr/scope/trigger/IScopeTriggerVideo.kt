/*
 * Groups the video trigger's standard and sync enums as nested types of one interface.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

interface IScopeTriggerVideo {

    /**
     * The description is the constant name, not str; str holds the shown label such as "625i/PAL".
     */
    enum class ScopeTriggerVideoStandard(val str: String) : NumberedDescription {
        Ntsc("525i/NTSC"),
        Pal("625i/PAL"),
        Secam("SECAM");

        override fun getDescription(): String {
            return name
        }

        override fun getNumber(): Int {
            return ordinal
        }
    }

    /**
     * Five sync modes numbered 0 to 4 by position, so LineNumber, the last, is 4.
     */
    enum class ScopeTriggerVideoSync(val str: String) : NumberedDescription {
        AllLine("All Lines"),
        AllField("All Fields"),
        OddField("Odd Field"),
        EvenField("Even Field"),
        LineNumber("Line NO.");

        override fun getDescription(): String {
            return name
        }

        override fun getNumber(): Int {
            return ordinal
        }
    }
}
