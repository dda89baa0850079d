/*
 * Contract for converting between scope command text and instrument values. The parse methods turn
 * a command argument string into an enum or integer setting, and the format methods turn settings
 * back into argument strings for outgoing commands. ScopeCommandHandler calls the parse side from
 * its registered command callbacks and the format side when it writes the current model state.
 */
package com.brinodex.vds.domain.cmd;

import com.brinodex.instr.scope.Coupling;
import com.brinodex.instr.scope.decode.BusType;
import com.brinodex.instr.scope.decode.CANSType;
import com.brinodex.instr.scope.decode.CANWhen;
import com.brinodex.instr.scope.decode.LINSType;
import com.brinodex.instr.scope.decode.LINWhen;
import com.brinodex.instr.scope.trigger.Polarity;
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling;
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier;
import com.brinodex.instr.scope.trigger.ScopeTriggerType;
import com.brinodex.instr.scope.trigger.SlopeType;
import com.brinodex.instr.scope.trigger.TimeCondition;

import app.decode2.CanDecodeSettings;
import app.decode2.LinDecodeSettings;

public interface CommandFormatter {

	SlopeType parseSlope(String str);

	Coupling parseCoupling(String str);

	ScopeTriggerType parseTriggerType(String str);

	int parseTimeScale(String str);

	int parseVoltageScale(String str);

	int parseTimeOffset(String str);

	int parseVoltageOffset(String str);

	int parseDepthMemory(String str);

	boolean parseOnOff(String str);

	ScopeTriggerCoupling parseTriggerCoupling(String str);

	int parseChannelBandwidth(String str);

	
	//注意最好不要返回null,即不能发生某些值没有映射的情况.
	String formatTimeScale(int scale);

	String formatVoltageScale(int scale);

	/**
	 * Unlike its int siblings this takes a long, so offsets beyond the int range can be formatted.
	 */
	String formatTimeOffset(long value);

	String formatVoltageOffset(int value);

	String formatDepthMemory(int value);
	
	/**
	 * Receives an enum ordinal, not the enum, so the mapping depends on the declaration order of
	 * the acquisition-type constants.
	 */
	String formatAcqMode(int value);

	/**
	 * Likewise receives an ordinal, here of the ADC bit setting.
	 */
	String formatAdcBits(int value);

	String formatSlope(SlopeType s);

	String formatCoupling(Coupling s);

	String formatTriggerModifier(ScopeTriggerModifier s);

	/**
	 * Combines a time condition and a polarity into one argument string.
	 */
	String formatTriggerCondition(TimeCondition condition, Polarity polarity);

	String formatOnOff(boolean bool);

	String formatCanWhen(CANWhen canwhen);

	String formatCanWhenConfig(CANWhen canwhen, CanDecodeSettings config);

	String formatLinWhenConfig(LINWhen linWhen, LinDecodeSettings config);

	String formatBusType(BusType busType);

	String formatCanSType(CANSType type);

	String formatLinSType(LINSType type);

	String formatLinWhen(LINWhen when);

	String formatTriggerCoupling(ScopeTriggerCoupling coupling);

}
