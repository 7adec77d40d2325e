/*
 * Stand-in (stubs/): pairing calls of the outside Bluetooth library of this name, which no
 * registry serves, done through Android's own BluetoothDevice.
 */
package mobi.dzs.android.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothCtrl {
	/** Starts pairing; the result comes as ACTION_BOND_STATE_CHANGED. */
	public static boolean createBond(BluetoothDevice device) throws Exception {
		return device.createBond();
	}

	/** removeBond is hidden in the SDK, so it is called by name. */
	public static boolean removeBond(BluetoothDevice device) throws Exception {
		return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
	}
}
