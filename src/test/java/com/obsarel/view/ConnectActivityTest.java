/*
 * Runs the connect screen that the app opens at launch and checks the connect sequence. This
 * covers pairing, socket opening, the device-information broadcast and its product-id check, the
 * frames written after it, and how each failure is shown. It also covers tapping and holding the
 * progress bar, the back key, and the location permission request.
 */
package com.obsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyvotra.dsp.CsysMess;
import com.obsarel.da500.AppJobs;
import com.obsarel.da500.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.Da500StandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest extends AppJobs {
	private ConnectActivity connect() {
		// host.started holds the screen AppHost last started and is null once that screen has
		// finished.
		return (ConnectActivity) host.started.get();
	}

	private MyProgressBar bar() {
		return connect().findViewById(R.id.pBar);
	}

	@Test
	public void connectReadsTheDeviceAndTheMainScreenShowsIt() throws Exception {
		// Device values the main screen must show once connected.
		device.presetNames[4] = "Party";
		device.bootPreset = 4;
		device.setGain(Da500StandIn.MAIN, -8.5f, 1);
		startOnline();
		// The connect screen finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, host.lastResult);
		// Connecting writes one 0x03 broadcast, one 0x08 frame, seven 0x11 frames for presets
		// 1..7, six 0x06 frames and one 0x17 frame.
		assertEquals(1, sent(0x03).size());
		assertEquals(1, sent(0x08).size());
		assertEquals(7, sent(0x11).size());
		assertEquals(6, sent(0x06).size());
		assertEquals(1, sent(0x17).size());
		assertEquals("状态：联机", text(R.id.txt_online));
		assertEquals("Party", text(R.id.btn_4));
		// Preset 6 keeps the device object's own name.
		assertEquals("Night", text(R.id.btn_6));
		assertTrue(AppHost.selected(view(R.id.btn_4)));
		assertFalse(AppHost.selected(view(R.id.btn_2)));
		assertEquals(-8.5f, ((RotatView) view(R.id.kob_rotat)).getValue(), 0);
		assertEquals(R.drawable.btn_style_mute,
				shadowOf(view(R.id.btn_mute).getBackground()).getCreatedFromResId());
		// Speaker 1 means Ch3 is not a sub channel.
		assertEquals(1, CsysMess.Dm.ChModeList.get("Ch3").ChMode.Speaker);
	}

	@Test
	public void aDeviceInfoWithAnotherProIdIsIgnored() throws Exception {
		// A product id other than 500 makes the app ignore the info ack: no 0x08 frame follows,
		// the model stays offline and the connect screen stays open.
		device.proId = 999;
		start();
		assertTrue(host.runUntil(() -> sent(0x03).size() == 1, 5000));
		host.run(500);
		assertFalse(CsysMess.Dm.Online);
		assertEquals(0, sent(0x08).size());
		assertFalse(connect().isFinishing());
	}

	@Test
	public void anUnbondedDeviceIsPairedFirst() throws Exception {
		device.bonded = false;
		startOnline();
		// The app pairs the device before connecting.
		assertEquals(BluetoothDevice.BOND_BONDED, device.device.getBondState());
	}

	@Test
	public void aRefusedPairingIsToasted() throws Exception {
		device.bonded = false;
		device.pairable = false;
		start();
		assertTrue(host.runUntil(() -> toastSays("Pairing with the device failed"), 15000));
		// A failed pairing also stops the spinner.
		assertFalse(bar().isLoading());
	}

	@Test
	public void aSocketThatWontOpenIsToasted() throws Exception {
		device.start();
		// Closing device.socket before launch makes the connection fail, so no SppOpt is published
		// in CsysMess.
		device.socket.close();
		main = host.start();
		assertTrue(host.runUntil(() -> toastSays("Connecting to the device failed"), 5000));
		assertNull(CsysMess.Sopt);
	}

	@Test
	public void theAdapterOffIsToasted() throws Exception {
		device.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		main = host.start();
		assertTrue(host.runUntil(() -> toastSays("Bluetooth is off, please turn it on"), 5000));
	}

	@Test
	public void barTapsStopTheSpinnerThenRescanWithoutASocket() throws Exception {
		// The device starts silent so the screen stays on the bar.
		device.on = false;
		start();
		// The first tap stops the spinner, the second starts scanning again, and the device, now
		// back, is reached.
		bar().performClick();
		assertFalse(bar().isLoading());
		device.on = true;
		bar().performClick();
		assertTrue(bar().isLoading());
		assertTrue(host.runUntil(host::online, 20000));
	}

	@Test
	public void aBarTapWithTheSocketOpenBroadcastsAgainAfterAnUnansweredBroadcast() throws Exception {
		start();
		assertTrue(host.runUntil(() -> CsysMess.Sopt != null, 5000));
		// Silence after the socket opens leaves the broadcast unanswered.
		device.on = false;
		assertTrue(host.runUntil(() -> sent(0x03).size() == 1, 5000));
		host.run(5500);
		// Stop, then restart: with the socket still open, the restart sends the broadcast again
		// instead of scanning, making two in all.
		bar().performClick();
		bar().performClick();
		device.on = true;
		assertTrue(host.runUntil(host::online, 5000));
		assertEquals(2, sent(0x03).size());
	}

	@Test
	public void holdingTheBarFiveSecondsClosesTheScreen() throws Exception {
		device.on = false;
		start();
		bar().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// 4900 ms is not enough; the last 100 ms completes the 5 s hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(connect().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Lets AppHost handle the finished screen and record its result.
		host.step();
		assertNull(host.started);
		assertEquals(Activity.RESULT_CANCELED, host.lastResult);
	}

	@Test
	public void backShowsTheExitToastAndASecondPressOnConnectFinishesWithResult3() throws Exception {
		device.on = false;
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the main screen only warns.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(toastSays("Press back again to exit"));
		ShadowToast.reset();
		connect().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(toastSays("Press back again to exit"));
		assertFalse(connect().isFinishing());
		// A second back on the connect screen finishes it with result code 3.
		connect().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(connect().isFinishing());
		assertEquals(3, shadowOf(connect()).getResultCode());
	}

	@Test
	public void theLocationPermissionIsAskedForAndAskedAgainWhenDenied() throws Exception {
		device.on = false;
		start();
		ShadowActivity.PermissionsRequest asked = shadowOf(connect()).getLastRequestedPermission();
		// Code 5 indexes ACCESS_FINE_LOCATION in PermissionUtils' list.
		assertEquals(5, asked.requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		connect().onRequestPermissionsResult(5, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		// A denial is answered by a new request with the same code.
		assertNotSame(asked, shadowOf(connect()).getLastRequestedPermission());
		assertEquals(5, shadowOf(connect()).getLastRequestedPermission().requestCode);
	}
}
