/*
 * Stand-in (stubs/): a DA500 DSP amplifier, which is a device and is not rebuilt. It sits on the
 * far end of the RFCOMM socket that Robolectric's Bluetooth shadows hand the app, reads the frames
 * the app writes and answers each from the state it keeps, as the app expects a DA500 to. Its
 * radio part (radio()) sends what the air would: ACTION_FOUND while discovery runs and it is on,
 * and ACTION_BOND_STATE_CHANGED once pairing is done. Compiled with the tests and the start.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.dzs.android.bluetooth.BluetoothSppClient;

public class Da500StandIn {
	public static final String NAME = "DA500";
	public static final String MAC = "0A:DA:50:00:00:01";
	/** Its modules, with the indexes of the app's module table (assets/moudeid.xml). */
	public static final int MAIN = 1, SUB = 2, CH1 = 3, CH3 = 5, INPUT = 6;

	public volatile boolean on = true;
	/** Before start(): whether it is paired already, and whether it accepts pairing. */
	public boolean bonded = true, pairable = true;
	public int proId = CsysMess.DevId;
	public short address = 7;
	public volatile int bootPreset = 3;
	public int presetFlags = 0xFE;
	public final String[] presetNames = {"", "Flat", "Rock", "Jazz", "Pop", "Movie", "Night", "Live"};
	/** The input mode that the input config gives for the analog input. */
	public int inputConfigMode = 1;
	/** The Err that its acks carry. */
	public volatile int ackErr = 0;
	/** Every frame the app wrote, in order. */
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();
	public BluetoothDevice device;
	public BluetoothSocket socket;

	private final Map<Integer, byte[]> modules = new ConcurrentHashMap<>();
	private volatile boolean running;
	private boolean announced;
	private int bondState;
	private long bondChangedAt;

	public Da500StandIn() {
		setGain(MAIN, -12.5f, 0);
		setGain(SUB, -3f, 0);
		for (int m = CH1; m <= CH3; m++) {
			modules.put(m, new byte[]{(byte) (m - CH1 + 1), 0, (byte) (m % 2), 1});
		}
		setInputMode(1);
	}

	public void setGain(int module, float value, int mute) {
		modules.put(module, le(8).putFloat(value).put((byte) mute).array());
	}

	public float gain(int module) {
		return ByteBuffer.wrap(modules.get(module)).order(ByteOrder.LITTLE_ENDIAN).getFloat(0);
	}

	public int mute(int module) {
		return modules.get(module)[4];
	}

	/** Speaker 8 makes the channel a sub. */
	public void setSpeaker(int module, int speaker) {
		modules.get(module)[3] = (byte) speaker;
	}

	public void setInputMode(int mode) {
		modules.put(INPUT, le(4).putInt(mode).array());
	}

	public int inputMode() {
		return ByteBuffer.wrap(modules.get(INPUT)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/** Switches the adapter on, puts the device in range and starts answering on its socket. */
	public void start() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(NAME);
		shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(device).setCreatedBond(pairable);
		bondState = device.getBondState();
		socket = device.createRfcommSocketToServiceRecord(BluetoothSppClient.SPP_UUID);
		running = true;
		Thread thread = new Thread(this::serve, "DA500 stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
	}

	/** The air's part, called from the app's main thread while it runs. */
	public void radio(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isDiscovering()) {
			announced = false;
		} else if (on && adapter.isEnabled() && !announced) {
			announced = true;
			context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		// Pairing takes a moment: the new state is announced 100 ms after it is reached.
		if (device.getBondState() != bondState && bondChangedAt == 0) {
			bondChangedAt = System.currentTimeMillis();
		} else if (bondChangedAt != 0 && System.currentTimeMillis() - bondChangedAt >= 100) {
			bondChangedAt = 0;
			bondState = device.getBondState();
			context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState));
		}
	}

	private void serve() {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		try {
			while (running) {
				int n = in.available();
				if (n == 0) {
					Thread.sleep(2);
					continue;
				}
				byte[] chunk = new byte[n];
				pending.write(chunk, 0, in.read(chunk));
				byte[] buf = pending.toByteArray();
				int at = 0;
				while (buf.length - at >= 20 && buf.length - at >= 20 + 4 * intAt(buf, at + 12)) {
					byte[] frame = Arrays.copyOfRange(buf, at, at + 20 + 4 * intAt(buf, at + 12));
					at += frame.length;
					frames.add(frame);
					if (on) {
						answer(frame);
					}
				}
				pending.reset();
				pending.write(buf, at, buf.length - at);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void answer(byte[] frame) throws IOException {
		int len = intAt(frame, 12);
		byte[] data = Arrays.copyOfRange(frame, 16, 16 + 4 * len);
		int module = len >= 2 ? (frame[20] & 0xff | (frame[21] & 0xff) << 8) : -1;
		switch (frame[10] & 0xff | (frame[11] & 0xff) << 8) {
		case 0x03:
			reply(0x03, le(36).putInt(proId).putShort(address).putShort((short) 0).put(new byte[]{1, 2, 3, 0})
					.putShort((short) 2026).put((byte) 5).put((byte) 20)
					.putInt(5001).putInt(42).putInt(0x1111).putInt(0x2222).putInt(0x3333).array());
			break;
		case 0x04:
			reply(0x04, le(4).putInt(0).array());
			break;
		case 0x05:
			modules.put(module, Arrays.copyOfRange(data, 8, data.length));
			reply(0x01, le(4).putInt(ackErr).array());
			break;
		case 0x06:
			if (modules.containsKey(module)) {
				reply(0x06, le(8 + modules.get(module).length).put(data, 0, 8).put(modules.get(module)).array());
			}
			break;
		case 0x08:
			reply(0x08, le(8).putInt(bootPreset).putInt(presetFlags).array());
			break;
		case 0x0a:
			bootPreset = intAt(frame, 16);
			reply(0x01, le(4).putInt(ackErr).array());
			break;
		case 0x11:
			int index = intAt(frame, 16);
			byte[] name = presetNames[index].getBytes(StandardCharsets.UTF_8);
			reply(0x11, le(36).putInt(index).put(name).array());
			break;
		case 0x17:
			reply(0x17, le(8).putInt(intAt(frame, 16)).putInt(inputConfigMode).array());
			break;
		default:
			break;
		}
	}

	private void reply(int funId, byte[] data) throws IOException {
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		out.write(frame(proId, address, funId, data));
		out.flush();
	}

	/** A DA500 frame: head, base segment, word count, data, and the checksum calculateCRC computes. */
	public static byte[] frame(int proId, short address, int funId, byte[] data) {
		ArrayList<Byte> words = new ArrayList<>();
		for (byte b : data) {
			words.add(b);
		}
		ByteBuffer frame = le(20 + data.length).put(new byte[]{0x1a, 0x1a, 0x5a, 0x5a})
				.putInt(proId).putShort(address).putShort((short) funId).putInt(data.length / 4).put(data);
		for (byte b : SerializeUtil.calculateCRC(words, data.length / 4)) {
			frame.put(b);
		}
		return frame.array();
	}

	public static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static int intAt(byte[] buf, int at) {
		return ByteBuffer.wrap(buf, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
}
