/*
 * Translates between the scope's trigger and bus-decode model and SCPI-style command text, in both
 * directions. For incoming commands, registerCommands adds a MODE node whose apply stores the
 * parsed trigger type in the shared TriggerConfig. The node's child commands are rebuilt on each
 * request from the last applied type, so edge or pulse commands exist only after MODE has selected
 * that type. For outgoing commands, the write methods read TriggerConfig and DecodeSetup and emit
 * lines through a CommandWriter, mapping bus 1 to the sub channel and bus 2 to the main channel.
 * The selected trigger channel links SOURce commands to the LEVel commands parsed after them.
 */
package com.brinodex.vds.domain.cmd;

import com.brinodex.instr.InstrContextLog;
import com.brinodex.instr.scope.ChannelControl;
import com.brinodex.instr.scope.ScopeDevice;
import com.brinodex.instr.scope.decode.BusType;
import com.brinodex.instr.scope.trigger.Polarity;
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling;
import com.brinodex.instr.scope.trigger.ScopeTriggerType;
import com.brinodex.instr.scope.trigger.TimeCondition;

import r2.Converter;
import r2.ErrorCallback;

import command.CommandNode;
import command.CommandRegistry;

import app.decode2.CanDecodeSettings;
import app.decode2.DecodeChannel;
import app.decode2.DecodeSetup;
import app.decode2.LinDecodeSettings;

import units.DefaultUnitFormatter;

import java.util.List;

import i3.CommandWriter;

import timeunit.TimeFormatter;

import scope.trigger.SlopeSetting;
import scope.trigger.TimeTrigger;
import scope.trigger.TriggerConfig;

/**
 * Encapsulates all trigger-related SCPI commands including
 * trigger type, edge, pulse, level, decode bus trigger, and holdoff.
 */
public class TriggerCommands {

    /**
     * Used to look up a ChannelControl by index whenever a level has to be converted between a
     * threshold index and a voltage value.
     */
    private ScopeDevice scope;
    /**
     * The scope's trigger configuration. Both the command parsers and the writers use this same
     * object, so a parsed value is what the next write emits.
     */
    private final TriggerConfig trigger;
    /**
     * Decode setup from scope.getAcquisition(). Throughout this class its sub channel is bus 1 and
     * its main channel is bus 2.
     */
    private final DecodeSetup busSettings;
    /**
     * Used only to format the pulse width in writeTriggerSetup.
     */
    private DefaultUnitFormatter timeFormatter = new DefaultUnitFormatter();
    private CommandFormatter formatter;

    /**
     * Trigger and decode setup are fetched once here, so every later call works on the objects the
     * scope returned at construction.
     */
    public TriggerCommands(ScopeDevice scope, CommandFormatter formatter) {
        this.scope = scope;
        this.trigger = scope.getTrigger();
        this.busSettings = scope.getAcquisition();
        this.formatter = formatter;
    }

    /**
     * Writes the per-bus CAN settings under a header built from the index: source channel from the
     * settings offset, baud rate, a fixed sample point of 50, and the signal type. For example,
     * busIdx 2 produces ":BUS2:CAN:BAUD".
     */
    private void applyCanBus(CommandWriter w, CanDecodeSettings can, int busIdx) {
        w.write(":BUS" + busIdx + ":CAN:SOURce %s", ScopeCommandHandler.channelName(can.getOffset()));
        w.write(":BUS" + busIdx + ":CAN:BAUD %s", can.getBaudRate());
        w.write(":BUS" + busIdx + ":CAN:SPOint %s", 50);
        w.write(":BUS" + busIdx + ":CAN:STYPe %s", formatter.formatCanSType(can.getSignalType()));
    }

    /**
     * LIN counterpart of applyCanBus, with the same four lines and the same fixed sample point of
     * 50.
     */
    private void applyLinBus(CommandWriter w, LinDecodeSettings lin, int busIdx) {
        w.write(":BUS" + busIdx + ":LIN:SOURce %s", ScopeCommandHandler.channelName(lin.getOffset()));
        w.write(":BUS" + busIdx + ":LIN:BAUD %s", lin.getBaudRate());
        w.write(":BUS" + busIdx + ":LIN:SPOint %s", 50);
        w.write(":BUS" + busIdx + ":LIN:STYPe %s", formatter.formatLinSType(lin.getSignalType()));
    }

    private void applyBusMode(CommandWriter w, DecodeChannel bus, int busIdx) {
        // The bus mode goes through the formatter, but the trigger mode line uses the raw enum
        // name of the bus type; it goes out only while the trigger is on this bus (S1 for bus 1).
        w.write(":BUS" + busIdx + ":MODE %s", formatter.formatBusType(bus.getBusType()));
        // Any index other than 1 is compared with S2, so an index of 3 behaves like bus 2 here.
        if (trigger.getType() == (busIdx == 1 ? ScopeTriggerType.S1 : ScopeTriggerType.S2))
            w.write(":TRIGger:SINGle:MODE " + bus.getBusType().name());
    }

    /**
     * Writes the trigger-side CAN block unconditionally: the same source, baud, sample point and
     * signal type as the bus block, plus the WHEN condition, ID, DLC and DATA. Callers decide
     * whether the trigger type calls for it.
     */
    private void applyCanTrigger(CommandWriter w, CanDecodeSettings can) {
        w.write(":TRIGger:SINGle:CAN:SOURce %s", ScopeCommandHandler.channelName(can.getOffset()));
        w.write(":TRIGger:SINGle:CAN:BAUD %s", can.getBaudRate());
        w.write(":TRIGger:SINGle:CAN:SPOint %s", 50);
        w.write(":TRIGger:SINGle:CAN:STYPe %s", formatter.formatCanSType(can.getSignalType()));
        w.write(":TRIGger:SINGle:CAN:WHEN %s", formatter.formatCanWhen(can.getWhen2()));
        // The ID text comes from the formatter, based on the WHEN condition and the settings, and
        // the "0x" prefix is concatenated onto it here. DATA gets the same prefix two lines below.
        w.write(":TRIGger:SINGle:CAN:ID %s", "0x" + formatter.formatCanWhenConfig(can.getWhen2(), can));
        w.write(":TRIGger:SINGle:CAN:DLC %s", can.getRxLabel());
        w.write(":TRIGger:SINGle:CAN:DATA %s", "0x" + can.getCanLowLabel());
    }

    /**
     * LIN trigger block. It mirrors applyCanTrigger, but DLC comes from getSyncLabel and DATA from
     * getFrameLabel.
     */
    private void applyLinTrigger(CommandWriter w, LinDecodeSettings lin) {
        w.write(":TRIGger:SINGle:LIN:SOURce %s", ScopeCommandHandler.channelName(lin.getOffset()));
        w.write(":TRIGger:SINGle:LIN:BAUD %s", lin.getBaudRate());
        w.write(":TRIGger:SINGle:LIN:SPOint %s", 50);
        w.write(":TRIGger:SINGle:LIN:STYPe %s", formatter.formatLinSType(lin.getSignalType()));
        w.write(":TRIGger:SINGle:LIN:WHEN %s", formatter.formatLinWhen(lin.getWhen2()));
        w.write(":TRIGger:SINGle:LIN:ID %s", "0x" + formatter.formatLinWhenConfig(lin.getWhen2(), lin));
        w.write(":TRIGger:SINGle:LIN:DLC %s", lin.getSyncLabel());
        w.write(":TRIGger:SINGle:LIN:DATA %s", "0x" + lin.getFrameLabel());
    }

    /**
     * Converts a voltage string into a threshold index for the currently selected channel: the
     * value times 25, plus that channel's index, truncated toward zero. For example, "0.4" with
     * channel index 100 gives 10 + 100 = 110, and "-0.03" gives 99.25, which truncates to 99.
     * SOURce must therefore be parsed before LEVel.
     */
    private int parseLevel(String val) {
        ChannelControl ch = scope.getChannelList().get(trigger.getSelectedChannel());
        return (int) (Double.parseDouble(val) * 25.0 + ch.getChannelIndex());
    }

    /**
     * Turns a name such as "CH2" into the zero-based index 1. "3" with no prefix gives 2, and text
     * that is not a number throws NumberFormatException.
     */
    public static int parseChannel(String val) {
        return Integer.parseInt(val.replace("CH", "")) - 1;
    }

    /**
     * Registers all trigger-related commands.
     */
    public void registerCommands(CommandRegistry registry) {
        // Trigger mode
        registry.add(new CommandNode(":TRIGger:SINGle:MODE", null) {
            // The type remembered by this node. It starts as Edge, so the edge child commands are
            // offered even before any MODE command arrives. Only apply changes it.
            ScopeTriggerType type = ScopeTriggerType.Edge;

            @Override
            public void apply(String val) {
                System.out.println("#################type:" + type);
                // The parsed type is kept both in the node, where it drives getChildren, and in
                // the trigger configuration, where the writers read it.
                type = formatter.parseTriggerType(val);
                trigger.setType(type);
            }

            @Override
            public List<CommandNode> getChildren() {
                // A fresh registry is built on every call, so the set of children always follows
                // the most recent MODE. Values held by child handlers, such as the pulse
                // converter, do not survive into the next set.
                CommandRegistry r = new CommandRegistry();
                r.on(":TRIGger:SINGle:HOLDoff", new ErrorCallback<String>() {
                    @Override
                    public void accept(String val) {
                        // Seconds are scaled by 1e7 and truncated to int, so "0.0001" is stored as
                        // 1000. The double-to-int cast saturates, so any value above about 214.7
                        // becomes Integer.MAX_VALUE.
                        trigger.setHoldoff((int) (Double.parseDouble(val) * 1e7));
                    }
                });

                switch (type) {
                    case Edge:
                        // Taken once when the children are built. The SLOPe handler below updates
                        // this object.
                        SlopeSetting ss = trigger.getSlopeSettings();
                        r.on(":TRIGger:SINGle:EDGe:SOURce", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                InstrContextLog.Trg.logd("scopeTrigger SOURce:" + val);
                                // Sets the selected channel, which the LEVel handler reads at call
                                // time to pick both the ChannelControl and the threshold.
                                trigger.setSelectedChannel(parseChannel(val));
                            }
                        });
                        r.on(":TRIGger:SINGle:EDGe:SLOPe", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                ss.setSlope(formatter.parseSlope(val));
                            }
                        });
                        r.on(":TRIGger:SINGle:EDGe:COUPling", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                trigger.setCoupling(formatter.parseTriggerCoupling(val));
                            }
                        });
                        r.on(":TRIGger:SINGle:EDGe:LEVel", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                ChannelControl ch = scope.getChannelList().get(trigger.getSelectedChannel());
                                // The threshold index is the selected channel's index plus the
                                // offset the formatter parses from the value.
                                int findex = ch.getChannelIndex() + formatter.parseChannelBandwidth(val);
                                InstrContextLog.Trg.logd("scopeTrigger LEVel:" + val);
                                trigger.getThresholds().get(trigger.getSelectedChannel()).setIndex(findex);
                            }
                        });
                        break;
                    case Pulse:
                        // Taken once per children build and shared by the DIR, SIGN and COUPling
                        // handlers below.
                        TimeTrigger tt = trigger.getTimeTrigger();

                        // DIR stores the condition, SIGN then applies polarity and condition
                        Converter<String, String> pulseConverter = new Converter<>() {
                            String condition;
                            int value;

                            @Override
                            public void read(String var) {
                                condition = var;
                            }

                            @Override
                            public void write(String var) {
                                value = Integer.parseInt(var);
                                // Only 0 maps to Negative. Any other integer, such as 1 or -1,
                                // maps to Positive, and text that is not a number throws
                                // NumberFormatException.
                                tt.setPolarity(value == 0 ? Polarity.Negative : Polarity.Positive);
                                // The stored DIR text must exactly match a TimeCondition constant
                                // name, otherwise valueOf throws IllegalArgumentException.
                                tt.setCondition(TimeCondition.valueOf(condition));
                            }
                        };
                        r.on(":TRIGger:SINGle:PULSe:SOURce", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                trigger.setSelectedChannel(parseChannel(val));
                            }
                        });
                        r.on(":TRIGger:SINGle:PULSe:DIR", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                pulseConverter.read(val);
                            }
                        });
                        r.on(":TRIGger:SINGle:PULSe:SIGN", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                pulseConverter.write(val);
                            }
                        });
                        r.on(":TRIGger:SINGle:PULSe:TIME", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                System.out.println(val);
                            }
                        });
                        r.on(":TRIGger:SINGle:PULSe:COUPling", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                // Unlike the edge coupling, this value does not go through the
                                // formatter, so it must exactly match a ScopeTriggerCoupling
                                // constant name.
                                tt.setCoupling(ScopeTriggerCoupling.valueOf(val));
                            }
                        });
                        r.on(":TRIGger:SINGle:PULSe:LEVel", new ErrorCallback<String>() {
                            @Override
                            public void accept(String val) {
                                // Uses the ×25 scaling in parseLevel, not the formatter parsing
                                // used by the edge LEVel handler.
                                int findex = parseLevel(val);
                                trigger.getThresholds().get(trigger.getSelectedChannel()).setIndex(findex);
                            }
                        });
                        break;
                    // For the bus trigger types and any other type, only the holdoff child is
                    // registered.
                    case S1:
                    case S2:
                    default:
                        break;
                }
                return r.getNodes();
            }
        });
    }

    /**
     * The passed bus only chooses the branch through its number: 1 uses the sub channel and 2 uses
     * the main channel, and any other number writes nothing. The order is the level first, then
     * the trigger block (only when the trigger type matches that bus), then the bus block. Bus
     * types other than LIN or CAN write only the level.
     */
    public void writeBusConfig(CommandWriter w, DecodeChannel bus) {
        switch (bus.getNumber()) {
            case 1:
                // The header index comes from the chosen channel's own number, not from the case
                // label.
                int busIndex = busSettings.getSubChannel().getNumber();
                DecodeChannel bus1 = busSettings.getSubChannel();
                CanDecodeSettings can = bus1.getCanSettings();
                LinDecodeSettings lin = bus1.getLinSettings();
                writeBusLevel(bus1, w);
                switch (bus1.getBusType()) {
                    case LIN:
                        if (trigger.getType() == ScopeTriggerType.S1)
                            applyLinTrigger(w, lin);

                        applyLinBus(w, lin, busIndex);
                        break;
                    case CAN:
                        if (trigger.getType() == ScopeTriggerType.S1)
                            applyCanTrigger(w, can);

                        applyCanBus(w, can, busIndex);
                        break;
                    default:
                }
                break;
            case 2:
                int busIndex2 = busSettings.getMainChannel().getNumber();
                DecodeChannel bus2 = busSettings.getMainChannel();
                CanDecodeSettings can2 = bus2.getCanSettings();
                LinDecodeSettings lin2 = bus2.getLinSettings();
                writeBusLevel(bus2, w);
                switch (bus2.getBusType()) {
                    case LIN:
                        if (trigger.getType() == ScopeTriggerType.S2)
                            applyLinTrigger(w, lin2);

                        applyLinBus(w, lin2, busIndex2);
                        break;
                    case CAN:
                        if (trigger.getType() == ScopeTriggerType.S2)
                            applyCanTrigger(w, can2);

                        applyCanBus(w, can2, busIndex2);
                        break;
                    default:
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the chosen bus's enabled state as an on/off token. The header is the literal BUS1 or
     * BUS2, not the channel's number.
     */
    public void writeBusDisplay(CommandWriter w, DecodeChannel bus) {
        switch (bus.getNumber()) {
            case 1:
                DecodeChannel bus1 = busSettings.getSubChannel();
                w.write(":BUS1:DISPlay %s", formatter.formatOnOff(bus1.isEnabled()));
                break;
            case 2:
                DecodeChannel bus2 = busSettings.getMainChannel();
                w.write(":BUS2:DISPlay %s", formatter.formatOnOff(bus2.isEnabled()));
                break;
            default:
                break;
        }
    }

    /**
     * Picks the source channel from the CAN offset for a CAN bus and from the LIN offset for any
     * other type. The level is the decode threshold index minus the channel index, negated for an
     * inverted channel. For example, threshold 130 and channel index 100 give 30, or -30 when
     * inverted.
     */
    public void writeBusLevel(DecodeChannel dchannel, CommandWriter w) {
        int alabel = (dchannel.getBusType() == BusType.CAN ? dchannel.getCanSettings().getOffset()
                : dchannel.getLinSettings().getOffset());
        ChannelControl ch = scope.getChannelList().get(alabel);
        int findex = busSettings.getThresholds().get(alabel).getIndex() - ch.getChannelIndex();
        int dindex = ch.isInverted() ? -findex : findex;
        String str = formatter.formatVoltageOffset(dindex);
        InstrContextLog.Trg.logd("commandDecodeLevel:" + trigger.getType());
        // The trigger-side level line is written whenever the type is S1 or S2. The bus-side line
        // after it is always written, with both headers built from the bus type's string form.
        if (this.trigger.getType() == ScopeTriggerType.S1 || this.trigger.getType() == ScopeTriggerType.S2)
            w.write(":TRIGger:SINGle:" + dchannel.getBusType() + ":LEVel %s", str);

        w.write(":BUS" + dchannel.getNumber() + ":" + dchannel.getBusType() + ":LEVel %s", str);
    }

    /**
     * Same number-to-channel mapping as writeBusConfig. Numbers other than 1 and 2 write nothing.
     */
    public void writeBusMode(CommandWriter w, DecodeChannel bus) {
        switch (bus.getNumber()) {
            case 1:
                applyBusMode(w, busSettings.getSubChannel(), busSettings.getSubChannel().getNumber());
                break;
            case 2:
                applyBusMode(w, busSettings.getMainChannel(), busSettings.getMainChannel().getNumber());
                break;
            default:
                break;
        }
    }

    public void forceTrigger(CommandWriter w) {
        w.write(":TRIGger:FORCe on");
    }

    public void writeHoldoff(CommandWriter w) {
        // The stored holdoff is multiplied by 1000L, so the product is computed in long and cannot
        // overflow int before TimeFormatter formats it.
        w.write(":TRIGger:SINGle:HOLDoff %s", TimeFormatter.INSTANCE.format(trigger.getHoldoff() * 1000L));
    }

    public void writeTriggerLevel(ChannelControl ch, CommandWriter w) {
        // The threshold is looked up by probe index and made relative to the channel index. Unlike
        // writeBusLevel, no inversion is applied.
        int findex = trigger.getThresholds().get(ch.getProbeIndex()).getIndex() - ch.getChannelIndex();
        String str = formatter.formatVoltageOffset(findex);

        // The header uses the string form of the current trigger type, so the same method serves
        // both the Edge and Pulse blocks.
        w.write(":TRIGger:SINGle:" + this.trigger.getType() + ":LEVel %s", str);
    }

    public void writeSweep(CommandWriter w, String mode) {
        // The mode text is passed through verbatim, without validation.
        w.write(":TRIGger:SINGle:SWEEp %s", mode);
    }

    public void writeTrigger(CommandWriter w) {
        // The selected channel drives the whole setup: its probe index names the source and
        // supplies the threshold used for the level.
        ChannelControl ch = scope.getChannelList().get(trigger.getSelectedChannel());
        writeTriggerSetup(ch, trigger, w);
    }

    private void writeTriggerSetup(ChannelControl ch, TriggerConfig trigger, CommandWriter w) {
        // Always written first, before the mode-specific lines, for every trigger type.
        w.write(":TRIGger:TYPE SINGle");
        String src = ScopeCommandHandler.channelName(ch.getProbeIndex());

        switch (trigger.getType()) {
            case Edge: {
                w.write(":TRIGger:SINGle:MODE EDGe");
                w.write(":TRIGger:SINGle:EDGe:SOURce %s", src);
                w.write(":TRIGger:SINGle:EDGe:SLOPe %s", formatter.formatSlope(trigger.getSlopeSettings().getSlope()));
                writeTriggerLevel(ch, w);
                w.write(":TRIGger:SINGle:EDGe:COUPling %s", formatter.formatTriggerCoupling(trigger.getCoupling()));
            }
                break;
            case Pulse: {
                w.write(":TRIGger:SINGle:MODE PULSe");
                w.write(":TRIGger:SINGle:PULSe:SOURce %s", src);
                // Condition and polarity, set separately by the DIR and SIGN commands, are
                // combined here into a single WHEN token.
                w.write(":TRIGger:SINGle:PULSe:WHEN %s",
                        formatter.formatTriggerCondition(trigger.getTimeTrigger().getCondition(),
                                trigger.getTimeTrigger().getPolarity()));
                w.write(":TRIGger:SINGle:PULSe:TIME %s", timeFormatter.format(trigger.getTimeTrigger().getPulseWidth()));

                writeTriggerLevel(ch, w);
            }
                break;
            case S1: {
                // S1 works on the sub channel, the same one writeBusConfig uses for bus 1.
                DecodeChannel bus1 = busSettings.getSubChannel();
                int busIndex = busSettings.getSubChannel().getNumber();
                CanDecodeSettings can = bus1.getCanSettings();
                LinDecodeSettings lin = bus1.getLinSettings();
                InstrContextLog.Trg.logd("commandBusMode:" + bus1.getBusType());
                w.write(":BUS" + busIndex + ":DISPlay %s", formatter.formatOnOff(bus1.isEnabled()));
                // Besides the bus mode, this also writes the trigger MODE line when the sub
                // channel's number is 1, since the type here is S1.
                applyBusMode(w, bus1, busIndex);

                // Because the type is S1, writeBusLevel also writes the trigger-side level line
                // here, before the trigger and bus settings that follow.
                writeBusLevel(bus1, w);
                switch (bus1.getBusType()) {
                    case LIN:
                        applyLinTrigger(w, lin);
                        applyLinBus(w, lin, busIndex);
                        break;
                    case CAN:
                        applyCanTrigger(w, can);
                        applyCanBus(w, can, busIndex);
                        break;
                    default:
                        break;
                }
                break;
            }
            case S2: {
                // S2 uses bus2 exclusively
                DecodeChannel bus2 = busSettings.getMainChannel();
                int busIndex = busSettings.getMainChannel().getNumber();
                CanDecodeSettings can = bus2.getCanSettings();
                LinDecodeSettings lin = bus2.getLinSettings();
                // Mirrors the S1 block step for step: display state, mode, level, then the trigger
                // and bus settings for LIN or CAN.
                w.write(":BUS" + busIndex + ":DISPlay %s", formatter.formatOnOff(bus2.isEnabled()));
                applyBusMode(w, bus2, busIndex);

                writeBusLevel(bus2, w);
                switch (bus2.getBusType()) {
                    case LIN:
                        applyLinTrigger(w, lin);
                        applyLinBus(w, lin, busIndex);
                        break;
                    case CAN:
                        applyCanTrigger(w, can);
                        applyCanBus(w, can, busIndex);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }
}
