/*
 * Checks frames built by SerializeUtil against DataOpt's readers. It covers a gain frame's 16-byte
 * header, 16-byte data block and trailing checksum. It also covers the checksum of frames with no
 * data word and with one, and the reversing helper.
 */
package com.cyvotra.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyvotra.ble.DataOpt;

import java.util.Arrays;

import org.junit.Test;

/** The DA500 frame: layout and checksum as SerializeUtil writes them and DataOpt reads them. */
public class FrameTest {
	/**
	 * Fixed ProId and Addr make the header bytes predictable.
	 */
	private static DevMess device() {
		DevMess dm = new DevMess();
		dm.BaseMode.ProId = 0x01020304;
		dm.BaseMode.Addr = 0x0506;
		return dm;
	}

	@Test
	public void gainFrameLayoutChecksumAndRoundTrip() {
		ProGain gain = new ProGain();
		gain.Module.Index = 0x0102;
		gain.Gain.Value = 1.0f;
		gain.Gain.Mute = 1;
		byte[] f = SerializeUtil.SeriGain(device(), gain, (short) 5);

		assertEquals(16 + 16 + 4, f.length);
		assertArrayEquals(new byte[]{0x1a, 0x1a, 0x5a, 0x5a, 4, 3, 2, 1, 6, 5, 5, 0, 4, 0, 0, 0},
				Arrays.copyOf(f, 16));
		assertArrayEquals(new byte[]{0, 0, 0, 0, 2, 1, 0, 0, 0, 0, (byte) 0x80, 0x3f, 1, 0, 0, 0},
				Arrays.copyOfRange(f, 16, 32));
		int sum = DataOpt.BackByteToInt(f, 32);
		assertEquals(sum, DataOpt.VerifyCheckSum(f, 4));
		// The stored checksum cancels 4 plus the module index, the bits of 1.0f and the mute flag,
		// so the total is zero.
		assertEquals(0, 4 + 0x0102 + 0x3f800000 + 1 + sum);

		ProGain back = new ProGain();
		SerializeUtil.AnalGain(f, back);
		assertEquals(1.0f, back.Gain.Value, 0);
		assertEquals(1, back.Gain.Mute);
	}

	@Test
	public void checksumOfAnEmptyFrameIsZeroAndAChangedWordBreaksIt() {
		byte[] f = SerializeUtil.SeriOnlineTest(device(), (short) 4);
		assertEquals(20, f.length);
		assertEquals(0, DataOpt.VerifyCheckSum(f, 0));

		byte[] call = SerializeUtil.SeriCallPreset(device(), 3, (short) 10);
		// The same rule with one word gives -(1 + 3) = -4; raising that word to 4 makes the
		// recomputed value -(1 + 4) = -5.
		assertEquals(-4, DataOpt.BackByteToInt(call, 20));
		call[16] = 4;
		assertEquals(-5, DataOpt.VerifyCheckSum(call, 1));
	}

	@Test
	public void rollbackReversesIntoANewArray() {
		byte[] data = {1, 2, 3};
		assertArrayEquals(new byte[]{3, 2, 1}, DataOpt.dataValueRollback(data));
		assertArrayEquals(new byte[]{1, 2, 3}, data);
		// Offset 1 skips the leading 9.
		assertEquals(0xff000001, DataOpt.BackByteToInt(new byte[]{9, 1, 0, 0, (byte) 0xff}, 1));
	}
}
