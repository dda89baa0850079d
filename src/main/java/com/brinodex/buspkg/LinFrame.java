/*
 * Holds one decoded LIN frame, filled field by field by BusUtil.readLinPackage, with a toString
 * that prints all fields for logging.
 */
package com.brinodex.buspkg;

import java.util.Arrays;

public class LinFrame {
	
	/**
	 * Constant order is the wire encoding: the raw type byte is used as an index into values().
	 */
	public static enum LinFrameType {
		Invalid,
		Standard,
		Awaken
	}
	
	public LinFrameType frameType;//1
	public int sync;
	public int pid;
	public int dlc;
	public byte[] data = new byte[8];
	public int checksumValid;
	public int checksum;

	public int breakStartOffset;//4
	public int breakEndOffset;//4
	public int syncOffset;//4
	public int pidOffset;//4
	/**
	 * Preallocated so the bulk read takes exactly 32 bytes; data likewise takes 8.
	 */
	public byte[] dataOffsetBytes = new byte[32];
	public int checksumOffset;//4


	
	@Override
	public String toString() {
		return "LinFrame{" +
				"type_of_frame=" + this.frameType +
				", SYNC=" + this.sync +
				", PID=" + this.pid +
				", DLC=" + this.dlc +
				", data=" + Arrays.toString(this.data) +
				", validity_of_checksum=" + this.checksumValid +
				", checksum=" + this.checksum +

				", break_start_offset=" + this.breakStartOffset +
				", break_end_offset=" + this.breakEndOffset +
				", sync_offset=" + this.syncOffset +
				", pid_offset=" + this.pidOffset +
				", data_offset=" + Arrays.toString(this.dataOffsetBytes) +
				", checksum_offset=" + this.checksumOffset +
				'}';
	}

}
