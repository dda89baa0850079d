/*
 * Decodes a little-endian buffer holding up to two bus packages and reports each decoded value to
 * the ValueListener given to the constructor. readBus reads a 22-byte header with each package's
 * type, absolute offset and length, then passes a duplicate of the buffer to readCanPackage or
 * readLinPackage. Each package starts with a 16-byte header, and its frames follow at fixed
 * frameStride steps from the package start. An exception in one package reader yields null for
 * that package only; the listener must not be null, as readBus calls it first.
 */
package com.brinodex.buspkg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.bus.FloatSource;
import app.bus.CanSample;
import app.bus.DualSource;
import app.bus.LinSample;
import app.bus.NamedValue;
import app.bus.ValueListener;

public class BusUtil {
	
	/**
	 * Decoded by ordinal from a raw short, so constant order is part of the format; values outside
	 * 0 to 2 throw ArrayIndexOutOfBoundsException out of readBus.
	 */
	public static enum BusType {
		Invalid,
		CAN,
		LIN
	}
	private String tag = "BusUtil";
	private ValueListener logger = null;
	/**
	 * Distance from a package start to frame 0 and between frame starts; a CAN frame reads 78
	 * bytes and a LIN frame 66, so the rest of each stride is skipped.
	 */
	private int frameStride = 100;
	public BusUtil(ValueListener valueListener) {
		logger =valueListener;
	}
	
	/**
	 * dataSize only serves as an empty check; the frames read are bounded by the leading count and
	 * the buffer limit.
	 */
	private CanSample readCanPackage(ByteBuffer dataBuffer,int offset,int dataSize) throws Exception {
		if (dataSize == 0) {
			return null;
		}
		CanSample canSample = new CanSample();
		// Set again because readBus passes a duplicate, and a duplicate starts big-endian.
		dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		dataBuffer.position(offset);
		int position = dataBuffer.position();
		canSample.channel = dataBuffer.getShort();
		logger.onValue(tag, new NamedValue("can_count_of_frames",canSample.channel));
		if (canSample.channel == 0) {
			return null;
		}
		// Header after the count: int, float, int, short, 16 bytes counting the count.
		canSample.rawValue= dataBuffer.getInt();
		canSample.scale= dataBuffer.getFloat();
		canSample.dataLength= dataBuffer.getInt();
		canSample.frameCount = dataBuffer.getShort();

		logger.onValue(tag, new NamedValue("baud",canSample.rawValue));
		logger.onValue(tag, new NamedValue("sample",canSample.scale));
		logger.onValue(tag, new NamedValue("position_of_start_offset",canSample.dataLength));
		logger.onValue(tag, new NamedValue("blank_pix_of_screen_left",canSample.frameCount));
		//--CAN_Data
		dataBuffer.position(position+frameStride);

		// Frame 0 sits frameStride bytes past the package start, e.g. offset 22 gives frames at
		// 122, 222 and so on; a negative count throws NegativeArraySizeException here.
		canSample.frames = new CanFrame[canSample.channel];
		// Frames starting at or past the limit stay null in the array; one that starts before it
		// but runs over throws BufferUnderflowException, caught in readBus.
		int limit = dataBuffer.limit();
		for (int canDataIndex = 0;canDataIndex<canSample.channel;canDataIndex++) {
			int position1 = dataBuffer.position();
			if (position1 >= limit) {
				break;
			}
			logger.onValue(tag, new NamedValue("position1", position1));
			CanFrame canFrame = new CanFrame();
			// Raw signed bytes index the enums; an out-of-range value throws and the whole package
			// becomes null.
			canFrame.frameType = CanFrame.CanFrameType.values()[dataBuffer.get()];
			canFrame.frameFormat = CanFrame.CanFrameFormat.values()[dataBuffer.get()];
			canFrame.id = dataBuffer.getInt();
			// Bytes are sign-extended, so 0xFF stores -1; crc gets the same from getShort.
			canFrame.dlc = dataBuffer.get();
			// Bulk get consumes exactly the array length set in CanFrame, here 8 bytes.
			dataBuffer.get(canFrame.data);
			canFrame.crc = dataBuffer.getShort();
			canFrame.ack = dataBuffer.get();


			canFrame.idOffset = dataBuffer.getInt();
			canFrame.dlcOffset = dataBuffer.getInt();
			dataBuffer.get(canFrame.dataOffsetBytes);
			canFrame.crcOffset = dataBuffer.getInt();
			canFrame.ackOffset = dataBuffer.getInt();

			canFrame.idBitsLength = dataBuffer.get();
			canFrame.dlcBitsLength = dataBuffer.get();
			dataBuffer.get(canFrame.dataBitsLength);
			canFrame.crcBitsLength = dataBuffer.get();
			canFrame.ackBitsLength = dataBuffer.get();

			canSample.frames[canDataIndex]= canFrame;
			logger.onValue(tag, new NamedValue("canDataIndex",canDataIndex));
			logger.onValue(tag, new NamedValue("canData",canSample.frames[canDataIndex].toString()));
			// Steps from the frame start, not the read position, keeping frames exactly
			// frameStride apart.
			dataBuffer.position(position1+frameStride);
		}
		return canSample;
	}
	

	/**
	 * Reads from the buffer's current position: a short that must be non-zero, then type short,
	 * offset int and length int for each package. Failures inside a package reader are caught per
	 * package, so a DualSource comes back even when both halves are null.
	 */
	public DualSource readBus(ByteBuffer dataBuffer) throws Exception {
		DualSource dualSource = new DualSource();
		dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		short size = dataBuffer.getShort();
		logger.onValue(tag,new NamedValue("busSize", size));
		if (size == 0) {
			return null;
		}
		BusType busType1 = BusType.values()[dataBuffer.getShort()];
		int busOffset1 = dataBuffer.getInt();
		int busLength1 = dataBuffer.getInt();
		BusType busType2 = BusType.values()[dataBuffer.getShort()];
		int busOffset2 = dataBuffer.getInt();
		int busLength2 = dataBuffer.getInt();
		
		
		FloatSource pkg1,pkg2;
		// Separate duplicates share content but keep their own position, so package reads leave
		// this buffer and each other untouched.
		ByteBuffer dataBuffer1 = dataBuffer.duplicate();

		// Any type other than CAN, Invalid included, takes the LIN path.
		if (busType1 == BusType.CAN) {
			try {
				pkg1 = readCanPackage(dataBuffer1,busOffset1,busLength1);
			} catch (Exception e) {
				logger.onValue(tag,new NamedValue("pkg1CanErr",e));
				e.printStackTrace();
				pkg1 = null;
			}
		} else {
			try {
				pkg1 = readLinPackage(dataBuffer1,busOffset1,busLength1);
			} catch (Exception e) {
				logger.onValue(tag,new NamedValue("pkg1LinErr",e));
				e.printStackTrace();
				pkg1 = null;
			}
		}
		logger.onValue(tag,new NamedValue("bus1Type", busType1));
		logger.onValue(tag,new NamedValue("bus1offset", busOffset1));
		logger.onValue(tag,new NamedValue("bus1Size", busLength1));
		logger.onValue(tag,new NamedValue("pkg1", pkg1));

		dualSource.setFirst(pkg1);

		ByteBuffer dataBuffer2 = dataBuffer.duplicate();
		if (busType2 == BusType.CAN) {
			try {
				pkg2 = readCanPackage(dataBuffer2,busOffset2,busLength2);
			} catch (Exception e) {
				logger.onValue(tag,new NamedValue("pkg2CanErr",e));
				e.printStackTrace();
				pkg2 =null;
			}
		} else {
			try {
				pkg2 = readLinPackage(dataBuffer2,busOffset2,busLength2);
			} catch (Exception e) {
				logger.onValue(tag,new NamedValue("pkg2LinErr",e));
				e.printStackTrace();
				pkg2 =null;
			}
		}
		logger.onValue(tag,new NamedValue("bus2offset", busOffset2));
		logger.onValue(tag,new NamedValue("bus2Type", busType2));
		logger.onValue(tag,new NamedValue("bus2Size", busLength2));
		logger.onValue(tag,new NamedValue("pkg2", pkg2));
		dualSource.setSecond(pkg2);
		return dualSource;
	}
	
	
	/**
	 * Same layout rules as readCanPackage; called directly, it resets the byte order and moves the
	 * position of the caller's buffer.
	 */
	public LinSample readLinPackage(ByteBuffer dataBuffer,int offset,int dataSize) throws Exception {

		if (dataSize == 0) {
			return null;
		}
		LinSample linSample = new LinSample();
		dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		dataBuffer.position(offset);
		int position = dataBuffer.position();
		linSample.channel = dataBuffer.getShort();
		logger.onValue(tag, new NamedValue("lin_count_of_frames",linSample.channel));
		if (linSample.channel == 0) {
			return null;
		}
		linSample.value = dataBuffer.getInt();
		linSample.scale = dataBuffer.getFloat();
		linSample.dataLength = dataBuffer.getInt();
		linSample.frameCount = dataBuffer.getShort();

		logger.onValue(tag, new NamedValue("baud",linSample.value));
		logger.onValue(tag, new NamedValue("sample",linSample.scale));
		logger.onValue(tag, new NamedValue("position_of_start_offset",linSample.dataLength));
		logger.onValue(tag, new NamedValue("blank_pix_of_screen_left",linSample.frameCount));

		//--LIN_Data
		dataBuffer.position(position+frameStride);

		linSample.frames = new LinFrame[linSample.channel];
		int limit = dataBuffer.limit();
		for (int linDataIndex = 0; linDataIndex<linSample.channel; linDataIndex++) {
			int position1 = dataBuffer.position();
			if (position1 >= limit) {
				break;
			}
			logger.onValue(tag, new NamedValue("position1",dataBuffer.position()));
			LinFrame linFrame = new LinFrame();
			linFrame.frameType = LinFrame.LinFrameType.values()[dataBuffer.get()];
			linFrame.sync = dataBuffer.get();
			linFrame.pid = dataBuffer.get();
			linFrame.dlc = dataBuffer.get();
			dataBuffer.get(linFrame.data);
			linFrame.checksumValid = dataBuffer.get();
			linFrame.checksum = dataBuffer.get();

			linFrame.breakStartOffset = dataBuffer.getInt();
			linFrame.breakEndOffset = dataBuffer.getInt();
			linFrame.syncOffset = dataBuffer.getInt();
			linFrame.pidOffset = dataBuffer.getInt();
			dataBuffer.get(linFrame.dataOffsetBytes);
			linFrame.checksumOffset = dataBuffer.getInt();

			linSample.frames[linDataIndex] = linFrame;
			logger.onValue(tag, new NamedValue("linDataIndex",linDataIndex));
			logger.onValue(tag, new NamedValue("linData",linSample.frames[linDataIndex].toString()));
			dataBuffer.position(position1+frameStride);
		}
		return linSample;
	}
	
}
