/*
 * Stand-in (stubs/): a small working SPP client for the outside library of this name, which no
 * registry serves. It opens Android's RFCOMM socket to a MAC with the serial port UUID, sends and
 * receives either as hex strings (the default, which SppOpt uses) or as plain text.
 */
package mobi.dzs.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class BluetoothSppClient {
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final byte IO_MODE_STRING = 1;
	public static final byte IO_MODE_HEX = 2;
	private final String mac;
	private BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;
	private byte rxdMode = IO_MODE_HEX;
	private byte txdMode = IO_MODE_HEX;

	public BluetoothSppClient(String mac) {
		this.mac = mac;
	}

	/** Blocks until the socket is open; false when it can't be. */
	public boolean createConn() {
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			in = socket.getInputStream();
			out = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			closeConn();
			return false;
		}
	}

	public void closeConn() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	public boolean isConnect() {
		return socket != null && socket.isConnected();
	}

	/** Returns the number of bytes sent, or -1 when the link fails. */
	public int Send(String data) {
		byte[] bytes = txdMode == IO_MODE_HEX ? fromHex(data) : data.getBytes(StandardCharsets.UTF_8);
		try {
			out.write(bytes);
			out.flush();
			return bytes.length;
		} catch (IOException e) {
			return -1;
		}
	}

	/** What has arrived so far, without blocking; null when nothing has. */
	public String Receive() {
		int len = getReceiveBufLen();
		if (len <= 0) {
			return null;
		}
		byte[] bytes = new byte[len];
		try {
			len = in.read(bytes, 0, len);
		} catch (IOException e) {
			return null;
		}
		if (rxdMode != IO_MODE_HEX) {
			return new String(bytes, 0, len, StandardCharsets.UTF_8);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	public int getReceiveBufLen() {
		try {
			return in == null ? 0 : in.available();
		} catch (IOException e) {
			return 0;
		}
	}

	public void setRxdMode(byte mode) {
		rxdMode = mode;
	}

	public void setTxdMode(byte mode) {
		txdMode = mode;
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
