/*
 * Keeps a remote scope in step with the local model in both directions. Model changes arrive
 * through five callbacks opened in the constructor. Each handler checks the enabled flag, fetches
 * a fresh CommandWriter and writes the commands for the changed property, with values formatted by
 * a ScopeValueConverter. For the reverse direction, a CommandRegistry maps command headers to
 * setters that parse values into the model, and executeBatch runs it with the handlers disabled so
 * that they write nothing meanwhile.
 */
package com.brinodex.vds.domain.cmd;

import com.brinodex.instr.InstrContextLog;
import com.brinodex.instr.scope.AcquisitionChangeEvent;
import com.brinodex.instr.scope.ChannelChangeEvent;
import com.brinodex.instr.scope.ChannelControl;
import com.brinodex.instr.scope.HorizontalControl;
import com.brinodex.instr.scope.ScaleMode;
import com.brinodex.instr.scope.ScopeCallback;
import com.brinodex.instr.scope.ScopeDevice;
import com.brinodex.instr.scope.ScopeStorageChangeEvent;
import com.brinodex.instr.scope.WaveBufferSource;

import app.decode2.DecodeChangeEvent;
import app.decode2.DecodeChannel;

import i3.CommandWriter;

import command.CommandRegistry;

import r2.ErrorCallback;
import r2.Supplier;
import r2.Transform;

import scope.trigger.TriggerChangeEvent;
import scope.trigger.TriggerConfig;

import java.util.LinkedList;
import java.util.List;

public class ScopeCommandHandler {

	private ScopeDevice model;
	/**
	 * Queried on every event rather than cached, so each burst of writes goes to whatever writer
	 * the supplier returns at that moment.
	 */
	private Supplier<CommandWriter> writerProvider;
	/**
	 * Holds the header-to-setter mappings filled by registerCommands; used only by executeBatch.
	 */
	private CommandRegistry commandRegistry = new CommandRegistry();
	/**
	 * Gate checked first by every event handler; cleared while executeBatch runs.
	 */
	private boolean enabled = true;
	/**
	 * Handles returned by the five open* calls, kept so dispose can act on each.
	 */
	private List<ScopeCallback> subscriptions = new LinkedList<>();
	private CommandFormatter formatter;
	private TriggerCommands triggerCommands;

	public ScopeCommandHandler(ScopeDevice model, Supplier<CommandWriter> writerProvider, ErrorCallback<ScopeCommandError> onE) {
		this.model = model;

		this.writerProvider = writerProvider;
		// The converter must exist before TriggerCommands, which is given the same formatter
		// instance.
		formatter = new ScopeValueConverter(model.getSettings(), onE);
		triggerCommands = new TriggerCommands(model, formatter);

		// Each open* call registers one of the handlers below with the model and returns a handle
		// kept for dispose.
		ScopeCallback horizontal = model.openDisplay(this::onHorizontalEvent);
		ScopeCallback channel = model.openTrigger(this::onChannelEvent);
		ScopeCallback trig = model.openSerialDecode(this::onTriggerEvent);
		ScopeCallback decode = model.openFunction(this::onDecodeEvent);

		ScopeCallback sce2 = model.openCursor(this::onMathEvent);

		subscriptions.add(horizontal);
		subscriptions.add(channel);
		subscriptions.add(trig);
		subscriptions.add(decode);
		subscriptions.add(sce2);
		// Registration runs last because registerCommands calls triggerCommands, which must
		// already be built.
		registerCommands(commandRegistry);
	}

	/**
	 * Picks the sweep argument: "Single" when the trigger config reports enabled, otherwise the
	 * formatted trigger modifier.
	 */
	private void writeTriggerSource(CommandWriter w, TriggerConfig trig) {
		if (trig.isEnabled()) {
			triggerCommands.writeSweep(w, "Single");
		} else {
			String s = formatter.formatTriggerModifier(trig.getModifier());
			triggerCommands.writeSweep(w, s);
		}
	}

	/**
	 * Registers one callback per command header: four acquisition and horizontal headers, six
	 * headers per channel (CH1, CH2 and so on), and then the trigger headers. Most callbacks parse
	 * the incoming value with the formatter and pass it to a model setter.
	 */
	private void registerCommands(CommandRegistry reg) {
		HorizontalControl horizontal = model.getTimebase();
		reg.register(":ACQ:PREC", new ErrorCallback<String>() {
			@Override
			public void accept(String t) {
				// The precision value is only printed and is not applied to the model.
				System.out.println(t);
			}
		});
		reg.register(":HORIzontal:SCALe", new ErrorCallback<String>() {
			@Override
			public void accept(String t) {
				horizontal.setDivisions(formatter.parseTimeScale(t));
			}
		});

		reg.register(":HORIzontal:OFFSet", new ErrorCallback<String>() {
			@Override
			public void accept(String t) {
				horizontal.setMemoryDepth(formatter.parseTimeOffset(t));
			}
		});

		reg.register(":ACQuire:DEPMEM", new ErrorCallback<String>() {
			@Override
			public void accept(String t) {
				horizontal.setPosition(formatter.parseDepthMemory(t));
			}
		});
		for (ChannelControl ch : model.getChannelList().getItems()) {
			// Header names come from the probe index, e.g. probe index 0 registers :CH1:OFFSet,
			// :CH1:SCALe and so on.
			String ns = channelName(ch.getProbeIndex());
			// ch is a fresh variable on each iteration, so each anonymous callback is bound to its
			// own channel.
			reg.register(String.format(":%s:OFFSet", ns), new ErrorCallback<String>() {

				@Override
				public void accept(String t) {
					ch.setBandwidth(formatter.parseVoltageOffset(t));

				}
			});

			reg.register(String.format(":%s:SCALe", ns), new ErrorCallback<String>() {

				@Override
				public void accept(String t) {
					ch.setOffset(formatter.parseVoltageScale(t));

				}
			});
			reg.register(String.format(":%s:COUPling", ns), new ErrorCallback<String>() {

				@Override
				public void accept(String t) {

					InstrContextLog.Trg.logd("CH_COUPLING:" +  ch.getProbeIndex()+"  "   +t);
					ch.setCoupling(formatter.parseCoupling(t));

				}
			});
			reg.register(String.format(":%s:DISPlay", ns), new ErrorCallback<String>() {

				@Override
				public void accept(String t) {
					ch.setEnabled(formatter.parseOnOff(t));

				}
			});
			reg.register(String.format(":%s:INVErse", ns), new ErrorCallback<String>() {

				@Override
				public void accept(String t) {
					ch.setInverted(formatter.parseOnOff(t));

				}
			});
			reg.register(String.format(":%s:BANDWIDTH", ns), new ErrorCallback<String>() {

				@Override
				public void accept(String t) {
					// Only the text 20M, in any letter case, yields 20; any other value, including
					// OFF, sets 0.
					int bw = 0;
					if (t.equalsIgnoreCase("20M")) {
						bw = 20;
					}
					ch.setRange(bw);
				}
			});
		}

		// Trigger headers go into the same registry, so a single readAll covers them as well.
		triggerCommands.registerCommands(reg);
	}

	private void writeAcqMode(CommandWriter w, HorizontalControl t) {
		// The ordinal is passed instead of the enum, so reordering the acquisition-type constants
		// changes the emitted mode.
		int type = t.getAcquisitionType().ordinal();
		w.write(String.format(":ACQuire:MODE %s", formatter.formatAcqMode(type)));
	}

	private void writeBandwidthLimit(CommandWriter w, ChannelControl ch) {
		InstrContextLog.Trg.logd("commandBandWidthLimit:" + channelName(ch.getProbeIndex()) + ch.getBandwidth2());
		// Mirrors the parser above: a stored value of exactly 20 writes 20M and anything else
		// writes OFF, e.g. probe index 1 at 20 gives :CH2:BANDWIDTH 20M.
		w.write(String.format(":%s:BANDWIDTH %s", channelName(ch.getProbeIndex()), (ch.getBandwidth2() == 20) ? "20M" : "OFF"));
	}

	private void writeCoupling(CommandWriter w, ChannelControl ch) {
		w.write(String.format(":%s:COUPling %s", channelName(ch.getProbeIndex()), formatter.formatCoupling(ch.getCoupling3())));
	}

	private void writeDepthMemory(CommandWriter w, HorizontalControl t) {
		w.write(String.format(":ACQuire:DEPMEM %s", formatter.formatDepthMemory(t.getDivisionCount())));
	}

	private void writeDisplay(CommandWriter w, ChannelControl ch) {
		w.write(String.format(":%s:DISPlay %s", channelName(ch.getProbeIndex()), formatter.formatOnOff(ch.isProbeEnabled())));
	}

	/**
	 * sourceCh is a zero-based index passed to channelName, e.g. 0 gives :MATH:FFT:SOURce CH1; the
	 * source command is sent only when FFT is switched on.
	 */
	private void writeFft(CommandWriter w, boolean measureFFT, int sourceCh) {
		if (measureFFT) {
			w.write(String.format(":MATH:FFT ON"));
			w.write(String.format(":MATH:FFT:SOURce %s", channelName(sourceCh)));
		} else {
			w.write(String.format(":MATH:FFT OFF"));
		}
	}

	private void writeInverse(CommandWriter w, ChannelControl ch) {
		w.write(String.format(":%s:INVErse %s", channelName(ch.getProbeIndex()), formatter.formatOnOff(ch.isInverted())));
	}

	private void writeHorizontalOffset(CommandWriter w, HorizontalControl t) {
		w.write(":HORIzontal:OFFSet " + formatter.formatTimeOffset(t.getMemoryDepth()));
	}

	private void writeChannelOffset(CommandWriter w, ChannelControl c) {
		w.write(String.format(":%s:OFFSet %s", channelName(c.getProbeIndex()), formatter.formatVoltageOffset(c.getChannelIndex())));
	}

	private void writeZoomOffset(CommandWriter w, HorizontalControl t) {
		// Zoom offset and zoom scale commands are written only in Navigation scale mode; otherwise
		// nothing is written.
		if (t.getScale() == ScaleMode.Navigation) {
			w.write(String.format(":HORIzontal:ZOOM:OFFSet %s", formatter.formatTimeOffset(t.getTimebase().getMemoryDepth())));
		}

	}

	private void writeAdcPrecision(CommandWriter w, HorizontalControl t) {
		int bits = t.getAdcBit().ordinal();
		w.write(String.format(":ACQ:PREC %s", formatter.formatAdcBits(bits)));
	}

	private void writeHorizontalScale(CommandWriter w, HorizontalControl t) {
		w.write(String.format(":HORIzontal:SCALe %s", formatter.formatTimeScale(t.getChannelCount())));
	}

	private void writeZoomScale(CommandWriter w, HorizontalControl t) {
		if (t.getScale() == ScaleMode.Navigation) {
			w.write(String.format(":HORIzontal:ZOOM:SCALe %s", formatter.formatTimeScale(t.getTimebase().getPosition())));
		}
	}

	private void writeChannelScale(CommandWriter w, ChannelControl c) {
		w.write(String.format(":%s:SCALe %s", channelName(c.getProbeIndex()), formatter.formatVoltageScale(c.getRange())));
	}

	private void writeZoom(CommandWriter w, HorizontalControl t) {
		if (t.getScale() == ScaleMode.Navigation) {
			w.write(String.format(":HORIzontal:ZOOM ON"));
		} else {
			w.write(String.format(":HORIzontal:ZOOM OFF"));
		}
		// The zoom scale follows the ON/OFF command and is itself skipped unless Navigation mode
		// is active.
		writeZoomScale(w, t);
	}

	/**
	 * Converts a zero-based index to a one-based channel name: 0 gives CH1 and 3 gives CH4.
	 */
	public static String channelName(int i) {
		return "CH" + (i + 1);
	}

	private void onMathEvent(ScopeStorageChangeEvent t) {
		if (!enabled) return;
		CommandWriter w = writer();
		// Only FFT events produce output; any other event type matches no case and writes nothing.
		switch (t.getType()) {

		case FFT:
			WaveBufferSource fft = model.getRecorder();
			writeFft(w, fft.isEnabled(), fft.getCapacity());
			break;
		}
	}

	private CommandWriter writer() {
		return writerProvider.get();
	}

	/**
	 * Calls notifyChanged on every stored handle; the list is not cleared, so a second call
	 * repeats the calls.
	 */
	public void dispose() {
		for (ScopeCallback s : subscriptions) {
			s.notifyChanged();
		}
	}

	/**
	 * While false, every event handler returns before fetching a writer.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void onHorizontalEvent(AcquisitionChangeEvent t) {
		if (!enabled) return;
		CommandWriter w = writer();
		HorizontalControl hc = t.getAcquisition();

		switch (t.getType()) {
		case Type:
			writeAcqMode(w, hc);
			break;
		case DeepLen:
			writeDepthMemory(w, hc);
			break;
		case Offset:
		// Offset and ZoomOffset share one path that writes the main offset and then, in Navigation
		// mode only, the zoom offset.
		case ZoomOffset:
			writeHorizontalOffset(w, hc);
			writeZoomOffset(w, hc);

			break;
		case Scale:
			writeHorizontalScale(w, hc);
			break;
		case AdcBit:
			writeAdcPrecision(w, hc);
			break;
		// All resends every horizontal setting: mode, depth, offset, scale and precision, followed
		// by the zoom state with its offset and scale.
		case All:
			writeAcqMode(w, hc);
			writeDepthMemory(w, hc);
			writeHorizontalOffset(w, hc);
			writeHorizontalScale(w, hc);
			writeAdcPrecision(w, hc);
			writeZoom(w, hc);
			writeZoomOffset(w, hc);
			writeZoomScale(w, hc);
			break;

		case ForceTrig:
			triggerCommands.forceTrigger(w);
			break;

		case Run:
			// Run is followed by the sweep command, so the device also receives the current single
			// or modifier setting.
			w.write(":RUN");
			writeTriggerSource(w, model.getTrigger());
			break;
		case Stop:
			w.write(":STOP");
			break;

		case ScaleModeSwitch:
			writeZoom(w, hc);
			break;

		case ZoomScale:
			writeZoomScale(w, hc);
			break;

		}

	}

	public void onChannelEvent(ChannelChangeEvent c) {
		if (!enabled) return;
		CommandWriter w = writer();
		ChannelControl ch = c.getChannel();

		switch (c.getType()) {
		case Display:
			// Enabling a channel sends the display command followed by its offset, scale, inverse,
			// coupling and bandwidth; each branch breaks, so neither falls into the Offset case.
			if (ch.isProbeEnabled()) {// 开启通道
				writeDisplay(w, ch);
				writeChannelOffset(w, ch);
				writeChannelScale(w, ch);
				writeInverse(w, ch);
				writeCoupling(w, ch);
				writeBandwidthLimit(w, ch);
				break;
			} else {// 仅仅关闭通道 后面的其它命令不发送了
				writeDisplay(w, ch);
				break;
			}
		case Offset:
			writeChannelOffset(w, ch);
			break;
		case Scale:
			writeChannelScale(w, ch);
			break;
		case Coupling:
			writeCoupling(w, ch);
			break;
		case Reverse:
			writeInverse(w, ch);
			break;
		case Bandwidth:
			writeBandwidthLimit(w, ch);
			break;
		}

	}

	public void onDecodeEvent(DecodeChangeEvent t) {
		if (!enabled) return;
		CommandWriter w = writer();
		DecodeChannel ch = t.getDecode();
		switch (t.getType()) {
		// A bus type change resends display, mode, configuration and level, in that order;
		// writeBusLevel takes the channel before the writer.
		case BusType:
			triggerCommands.writeBusDisplay(w, ch);
			triggerCommands.writeBusMode(w, ch);
			triggerCommands.writeBusConfig(w, ch);
			triggerCommands.writeBusLevel(ch, w);
			break;
		case Switch:
			triggerCommands.writeBusDisplay(w, ch);
			break;
		case Level:
			triggerCommands.writeBusLevel(ch, w);
			break;
		case CANSType:
		case CANWhen:
		case CANID:
		case CANDLC:
		case CANData:
		case CANSource:
		case CANBaud:
		case LINSType:
		case LINWhen:
		case LINID:
		case LINDLC:
		case LINData:
		case LINSource:
		case LINBaud:
			// A change to any single CAN or LIN field rewrites the whole bus configuration.
			triggerCommands.writeBusConfig(w, ch);
			break;
		}

	}

	public void onTriggerEvent(TriggerChangeEvent t) {
		if (!enabled) return;
		CommandWriter w = writer();
		TriggerConfig config = t.getConfig();
		// The channel is looked up from the trigger's selected channel before the switch, though
		// only the Level case uses it.
		ChannelControl ch = model.getChannelList().get(config.getSelectedChannel());
		switch (t.getType()) {
		case Type:
		case Time:
		case Coupling:
		case Source:
			// Type, time, coupling and source changes resend the trigger definition, the holdoff
			// and the sweep, in that order.
			triggerCommands.writeTrigger(w);
			triggerCommands.writeHoldoff(w);
			writeTriggerSource(w, config);
			break;
		case HoldOff:
			triggerCommands.writeHoldoff(w);
			break;
		case Level:
			triggerCommands.writeTriggerLevel(ch, w);
			break;
		case Modifier:
			writeTriggerSource(w, config);
			break;
		case SingleCommand:
			writeTriggerSource(w, config);
			break;
		}

	}

	/**
	 * Disables the event handlers so nothing is written while the registry's readAll runs with the
	 * given transform. Calls onDelay with 10 before readAll and 50 after it, then re-enables the
	 * handlers. An exception from readAll leaves the handlers disabled, because no finally block
	 * restores the flag.
	 */
	public void executeBatch(Transform<String, String> transform, ErrorCallback<Integer> onDelay) {
		setEnabled(false);
		onDelay.accept(10);
		commandRegistry.readAll(transform);
		onDelay.accept(50);
		setEnabled(true);

	}
}
