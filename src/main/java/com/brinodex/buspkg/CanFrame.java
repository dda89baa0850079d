/*
 * Holds one decoded CAN frame in public fields that BusUtil fills in read order; toString renders
 * every field, arrays element by element, for logging.
 */
package com.brinodex.buspkg;

import java.util.Arrays;

public class CanFrame {
	
	/**
	 * Ordinal order must match the encoded byte values, since BusUtil indexes values() with the
	 * raw byte.
	 */
	public static enum CanFrameType {
		Invalid,
		Standard,
		Extend
	}
	public CanFrameType frameType;//1

	/**
	 * Decoded the same way, so 0 is Data and 3 is OverLoad.
	 */
	public static enum CanFrameFormat {
		Data,
		Remote,
		Err,
		OverLoad
	}

	public CanFrameFormat frameFormat;//1

	public int id;//4
	public int dlc;
	/**
	 * Array lengths fix how many bytes BusUtil's bulk reads consume: 8 here and for
	 * dataBitsLength, 32 for dataOffsetBytes.
	 */
	public byte[] data = new byte[8];
	public int crc;
	public int ack;

	public int idOffset;//4
	public int dlcOffset;//4
	public byte[] dataOffsetBytes = new byte[32];
	public int crcOffset;//4
	public int ackOffset;//4

	public int idBitsLength;
	public int dlcBitsLength;
	public byte[] dataBitsLength = new byte[8];
	public int crcBitsLength;
	public int ackBitsLength;

	@Override
	public String toString() {
		return "CanFrame{" +
				"type_of_frame=" + this.frameType +
				", format_of_frame=" + this.frameFormat +

				", ID=" + this.id +
				", DLC=" + this.dlc +
				", data=" + Arrays.toString(this.data) +
				", CRC=" + this.crc +
				", ACK=" + this.ack +

				", id_offset=" + this.idOffset +
				", dlc_offset=" + this.dlcOffset +
				", data_offset=" + Arrays.toString(this.dataOffsetBytes) +

				", crc_offset=" + this.crcOffset +
				", ack_offset=" + this.ackOffset +

				", id_bits_length=" + this.idBitsLength +
				", dlc_bits_length=" + this.dlcBitsLength +

				", data_bits_length=" + Arrays.toString(this.dataBitsLength) +
				", crc_bits_length=" + this.crcBitsLength +
				", ack_bits_length=" + this.ackBitsLength +
				'}';
	}

}
