/*
 * Byte helpers for received frames: a reversed copy of an array, a little-endian int read, and a
 * checksum recomputed from a frame's data words.
 */
package com.cyvotra.ble;

import com.cyvotra.dsp.SerializeUtil;

import java.util.ArrayList;

public class DataOpt {
	/**
	 * 字节序反转，返回新数组：小端字段反转后可由 ByteBuffer 按大端读出
	 */
	public static byte[] dataValueRollback(byte[] data){
		// An empty input gives an empty result, and the input array is left unchanged.
		byte[] back = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			back[i] = data[data.length - 1 - i];
		}
		return back;
	}

	/**
	 * 从 offset 处读出一个小端 int
	 */
	public static int BackByteToInt(byte[] data, int offset){
		// Masking each byte with 0xff stops sign extension, and bytes offset to offset+3 must
		// exist. For example, bytes 1,0,0,0xff read as 0xff000001.
		return (data[offset] & 0xff)
				| (data[offset + 1] & 0xff) << 8
				| (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	/**
	 * 按 SerializeUtil.calculateCRC 计算接收帧的校验和：数据段从第 16 字节开始，共 len 个字
	 */
	public static int VerifyCheckSum(byte[] frame, int len){
		ArrayList<Byte> data = new ArrayList<>();
		// Data starts after the 16-byte header; len 0 copies nothing.
		for (int i = 16; i < 16 + len * 4; i++) {
			data.add(frame[i]);
		}
		ArrayList<Byte> crc = SerializeUtil.calculateCRC(data, len);
		return BackByteToInt(new byte[]{crc.get(0), crc.get(1), crc.get(2), crc.get(3)}, 0);
	}
}
