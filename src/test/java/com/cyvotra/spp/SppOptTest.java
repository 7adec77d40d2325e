/*
 * Feeds bytes into SppOpt's receive path through a Robolectric Bluetooth socket, then checks the
 * shared device model and the callback. The model is built from moudeid.xml and defaultpar.xml, so
 * its module indexes and defaults come from those tables. The tests cover frames split across
 * reads, checksum rejection, routing by function id, and sends that fail.
 */
package com.cyvotra.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.res.AssetManager;
import android.os.Looper;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.DeviceUtil;
import com.cyvotra.dsp.SerializeUtil;
import com.obsarel.table.Common;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.dzs.android.bluetooth.BluetoothSppClient;
import standin.AppHost;
import standin.Da500StandIn;

/** SppOpt's receive path, fed through the socket as a DA500 would. */
@RunWith(RobolectricTestRunner.class)
public class SppOptTest {
	private DevMess dm;
	private SppOpt sopt;
	private BluetoothSocket socket;
	/**
	 * One entry per callback, in arrival order; no new entry means a frame was not accepted.
	 */
	private final List<Integer> errs = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		CsysMess.ModuleTable = Common.readXmlToTable(assets.open("moudeid.xml"));
		dm = DeviceUtil.InitDevMess(CsysMess.ModuleTable, Common.readXmlToTable(assets.open("defaultpar.xml")));
		CsysMess.Dm = dm;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothSppClient client = new BluetoothSppClient(Da500StandIn.MAC);
		assertTrue(client.createConn());
		// The handle through which the tests write incoming bytes.
		socket = adapter.getRemoteDevice(Da500StandIn.MAC).createRfcommSocketToServiceRecord(BluetoothSppClient.SPP_UUID);
		sopt = new SppOpt(client, dm);
		sopt.addDeviceCallbackListener((proId, err, data) -> errs.add(err));
		sopt.init();
		AppHost.sleep(100); // the receive task first drops what is waiting
	}

	@After
	public void tearDown() {
		sopt.ShutDown();
	}

	/** Writes the bytes to the app's side and waits until it has taken them and handled them. */
	private void feed(byte[] bytes) throws Exception {
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		out.write(bytes);
		out.flush();
		// Polls until the reader has drained the stream, then allows 30 ms for handling and runs
		// whatever was posted to the main looper.
		while (socket.getInputStream().available() > 0) {
			AppHost.sleep(5);
		}
		AppHost.sleep(30);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] frame(int funId, java.nio.ByteBuffer data) {
		// array() returns the whole backing array, so unwritten bytes go out as zeros and the size
		// passed to le sets the data length.
		return Da500StandIn.frame(500, (short) 7, funId, data.array());
	}

	@Test
	public void aFrameSplitAcrossReadsIsJoinedAndItsGainStored() throws Exception {
		// Function 6 with second word 1 targets Main, whose module index is 1. The first 22 bytes
		// are short of the 36-byte frame, so the model keeps its default -20 and no callback
		// fires.
		byte[] f = frame(6, Da500StandIn.le(16).putInt(0).putInt(1).putFloat(-7.5f).put((byte) 1));
		feed(Arrays.copyOf(f, 10));
		feed(Arrays.copyOfRange(f, 10, 22));
		assertEquals(-20f, dm.GainList.get("Main").Gain.Value, 0);
		assertEquals(0, errs.size());
		feed(Arrays.copyOfRange(f, 22, f.length));
		assertEquals(-7.5f, dm.GainList.get("Main").Gain.Value, 0);
		assertEquals(1, dm.GainList.get("Main").Gain.Mute);
		assertEquals(1, errs.size());
		// Here the second read opens with the header's second byte, 0x1A.
		f = frame(6, Da500StandIn.le(16).putInt(0).putInt(1).putFloat(-9f).put((byte) 0));
		feed(Arrays.copyOf(f, 1));
		feed(Arrays.copyOfRange(f, 1, f.length));
		assertEquals(-9f, dm.GainList.get("Main").Gain.Value, 0);
	}

	@Test
	public void aBroadcastThatFailsToSendStillLetsTheNextCommandOut() {
		// Replaces the SppOpt from setUp with one whose client always reports connected and fails
		// every send.
		sopt.ShutDown();
		List<String> sent = new CopyOnWriteArrayList<>();
		sopt = new SppOpt(new BluetoothSppClient(Da500StandIn.MAC) {
			@Override
			public boolean isConnect() {
				return true;
			}

			@Override
			public int Send(String data) {
				sent.add(data);
				return -1;
			}
		}, dm);
		sopt.init();
		sopt.Write(SerializeUtil.SeriBroadcast((short) 3));
		sopt.Write(SerializeUtil.SeriOnlineTest(dm, (short) 4));
		// Both writes reach Send within 300 ms, even though the first returned -1.
		AppHost.sleep(300);
		assertEquals(2, sent.size());
	}

	@Test
	public void aBadChecksumIsDroppedAndTheNextGoodFrameStillLands() throws Exception {
		// Module index 5 belongs to Ch3, and the last data byte, 8, is the Speaker value expected
		// once the frame is accepted.
		byte[] f = frame(6, Da500StandIn.le(12).putInt(0).putInt(5).put(new byte[]{3, 0, 0, 8}));
		// Bumping the checksum's last byte makes the frame fail its check, so Speaker keeps its
		// default 1 and no callback fires.
		f[f.length - 1]++;
		feed(f);
		assertEquals(1, dm.ChModeList.get("Ch3").ChMode.Speaker);
		assertEquals(0, errs.size());
		f[f.length - 1]--;
		feed(f);
		assertEquals(8, dm.ChModeList.get("Ch3").ChMode.Speaker);
	}

	@Test
	public void framesGoByFunctionIdIntoTheModelIncludingMcuData() throws Exception {
		// Function 0x1b frames are routed by their first word: 1 reaches Main's gain and 2 the
		// input mode.
		feed(frame(0x1b, Da500StandIn.le(16).putInt(1).putInt(0).putFloat(-3.5f)));
		assertEquals(-3.5f, dm.GainList.get("Main").Gain.Value, 0);
		feed(frame(0x1b, Da500StandIn.le(12).putInt(2).putInt(0).putInt(2)));
		assertEquals(2, dm.InputMode.InMode.Mode);
		// Module index 6 is the input-mode module.
		feed(frame(0x06, Da500StandIn.le(12).putInt(0).putInt(6).putInt(3)));
		assertEquals(3, dm.InputMode.InMode.Mode);
		// The second word is a bit mask: bits 0 and 2 set flags 0 and 2.
		feed(frame(0x08, Da500StandIn.le(8).putInt(4).putInt(0b101)));
		assertEquals(4, dm.getBootPreset());
		assertEquals("[1, 0, 1, 0, 0, 0, 0, 0]", Arrays.toString(dm.PresetFlag));
		// The data is 36 bytes, an index word then the zero-padded name; the name is stored
		// without the padding.
		feed(frame(0x11, Da500StandIn.le(36).putInt(5).put("Movie".getBytes())));
		assertEquals("Movie", dm.PresetNames[5]);
		// 17 is the input configuration's Index taken from the defaults.
		feed(frame(0x17, Da500StandIn.le(8).putInt(17).putInt(3)));
		assertEquals(3, dm.InputConfig.Mode);
		// 52 - 16 leaves 36 data bytes; the frame's 500 and 9 land in BaseMode's ProId and Addr.
		feed(frame(0x03, Da500StandIn.le(52 - 16).putInt(500).putShort((short) 9)));
		assertEquals(500, dm.BaseMode.ProId);
		assertEquals(9, dm.BaseMode.Addr);
		assertEquals(7, errs.size());
	}
}
