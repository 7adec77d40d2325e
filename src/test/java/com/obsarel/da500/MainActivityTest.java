/*
 * Runs MainActivity against the device object. It checks the screen texts and the model built at
 * launch. It also checks the frames sent for input, preset, mute, sub and gain changes, the
 * periodic online test, offline detection and reconnection, and how an error ack is shown.
 */
package com.obsarel.da500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.MotionEvent;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.obsarel.view.ConnectActivity;
import com.obsarel.view.MyProgressBar;
import com.obsarel.view.RotatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.Da500StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppJobs {
	@Test
	public void launchShowsTheTextsBuildsTheModelFromTheAssetsAndOpensAScanningConnectScreen() throws Exception {
		start();
		assertEquals("Input source", text(R.id.txt_input));
		assertEquals("Presets", text(R.id.txt_preset));
		assertEquals("Analog", text(R.id.btn_ac));
		assertEquals("BT", text(R.id.btn_bt));
		assertEquals("Main", text(R.id.btn_main));
		assertEquals("Sub", text(R.id.btn_sub));

		// Defaults from the asset tables: Main has module index 1 at -20, Sub index 2 at -6, and
		// the three channel modes keep table order.
		DevMess dm = CsysMess.Dm;
		assertEquals(1, dm.GainList.get("Main").Module.Index);
		assertEquals(-20f, dm.GainList.get("Main").Gain.Value, 0);
		assertEquals(2, dm.GainList.get("Sub").Module.Index);
		assertEquals(-6f, dm.GainList.get("Sub").Gain.Value, 0);
		assertEquals("[Ch1, Ch2, Ch3]", dm.ChModeList.keySet().toString());
		assertEquals(5, dm.ChModeList.get("Ch3").Module.Index);
		assertEquals(6, dm.InputMode.Module.Index);
		assertEquals(1, dm.InputMode.InMode.Mode);
		assertEquals(17, dm.InputConfig.Index);

		// Launch also opens the connect screen, which is already scanning.
		ConnectActivity connect = (ConnectActivity) host.started.get();
		assertTrue(((MyProgressBar) connect.findViewById(R.id.pBar)).isLoading());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void btSendsInputModeTwoOnceAndAnalogRestoresTheInputConfigMode() throws Exception {
		// The app reads this value through function 0x17 into InputConfig.Mode, and Analog sends
		// it later.
		device.inputConfigMode = 3;
		startOnline();
		view(R.id.btn_bt).performClick();
		assertTrue(host.runUntil(() -> device.inputMode() == 2, 3000));
		assertTrue(AppHost.selected(view(R.id.btn_bt)));
		// Pressing BT again while it is selected sends nothing, leaving a single function 5 frame
		// in total.
		view(R.id.btn_bt).performClick();
		host.run(300);
		assertEquals(1, sent(0x05).size());
		view(R.id.btn_ac).performClick();
		assertTrue(host.runUntil(() -> device.inputMode() == 3, 3000));
		assertTrue(AppHost.selected(view(R.id.btn_ac)));
		assertFalse(AppHost.selected(view(R.id.btn_bt)));
	}

	@Test
	public void aPresetButtonCallsItsPresetAndIsTheOnlyOneSelected() throws Exception {
		startOnline();
		view(R.id.btn_6).performClick();
		assertTrue(host.runUntil(() -> device.bootPreset == 6, 3000));
		// btn_6 sits at index 4, so only that position may be selected.
		int[] buttons = {R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(i == 4, AppHost.selected(view(buttons[i])));
		}
	}

	@Test
	public void muteTogglesAndSendsTheMainGainWithTheMuteByte() throws Exception {
		startOnline();
		view(R.id.btn_mute).performClick();
		// Function 5 carries the main gain together with its mute byte, and the gain sent along is
		// -12.5.
		assertTrue(host.runUntil(() -> device.mute(Da500StandIn.MAIN) == 1, 3000));
		assertEquals(-12.5f, device.gain(Da500StandIn.MAIN), 0);
		assertEquals(R.drawable.btn_style_mute, shadowOf(view(R.id.btn_mute).getBackground()).getCreatedFromResId());
		view(R.id.btn_mute).performClick();
		assertTrue(host.runUntil(() -> device.mute(Da500StandIn.MAIN) == 0, 3000));
		assertEquals(R.drawable.btn_style_voice, shadowOf(view(R.id.btn_mute).getBackground()).getCreatedFromResId());
	}

	@Test
	public void subIsRefusedWithoutASubChannel() throws Exception {
		startOnline();
		// Without a channel whose Speaker is 8, Sub is refused and the knob keeps Main's -40 lower
		// bound.
		view(R.id.btn_sub).performClick();
		assertTrue(toastSays("No subwoofer channel on this device"));
		assertTrue(AppHost.selected(view(R.id.btn_main)));
		assertEquals(-40f, ((RotatView) view(R.id.kob_rotat)).getMinValue(), 0);
	}

	@Test
	public void subTurnsTheKnobToTheSubRangeAndValue() throws Exception {
		// Speaker 8 marks Ch3 as a sub channel, which lets Sub take its -12..0 range.
		device.setSpeaker(Da500StandIn.CH3, 8);
		startOnline();
		view(R.id.btn_sub).performClick();
		RotatView knob = view(R.id.kob_rotat);
		assertEquals(-12f, knob.getMinValue(), 0);
		assertEquals(0f, knob.getMaxValue(), 0);
		assertEquals(-3f, knob.getValue(), 0);
		assertTrue(AppHost.selected(view(R.id.btn_sub)));
	}

	@Test
	public void aKnobDragChangesTheGainAtOnceAndSendsTheLatestValueOnceAfter300ms() throws Exception {
		startOnline();
		RotatView knob = view(R.id.kob_rotat);
		// A touch at the top centre is angle 0, the middle of -40..0, so the model reads -20 at
		// once.
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0, 0));
		assertEquals(-20f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		// The right middle is 90 degrees, giving -6.7 in the model before anything is sent.
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, knob.getWidth(), knob.getHeight() / 2f, 0));
		assertEquals(-6.7f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		// Nothing goes out within 200 ms. One frame follows, carrying the last value, and no
		// second frame comes in the next 400 ms.
		host.run(200);
		assertEquals(0, sent(0x05).size());
		assertTrue(host.runUntil(() -> sent(0x05).size() == 1, 1000));
		host.run(400);
		assertEquals(1, sent(0x05).size());
		assertEquals(-6.7f, device.gain(Da500StandIn.MAIN), 0);
	}

	@Test
	public void aTapStepsATenthAndStopsAtTheRange() throws Exception {
		// Starting at the top of the range, 0, increment has nowhere to go and sends nothing.
		device.setGain(Da500StandIn.MAIN, 0f, 0);
		startOnline();
		view(R.id.btn_inc).performClick();
		host.run(300);
		assertEquals(0, sent(0x05).size());
		view(R.id.btn_dec).performClick();
		// One tap lowers the gain by 0.1, and the knob shows the same value.
		assertTrue(host.runUntil(() -> device.gain(Da500StandIn.MAIN) == -0.1f, 3000));
		assertEquals(-0.1f, ((RotatView) view(R.id.kob_rotat)).getValue(), 0);
	}

	@Test
	public void holdingRepeatsEvery100msAndTheReleaseSendsTheFinalValue() throws Exception {
		startOnline();
		RotatView knob = view(R.id.kob_rotat);
		// The ±0.2 window around -13 allows for how many 100 ms repeats fit into 550 ms.
		view(R.id.btn_dec).performLongClick();
		host.run(550);
		view(R.id.btn_dec).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		host.run(300);
		float released = knob.getValue();
		assertTrue(released <= -12.8f && released >= -13.2f);
		// Nothing keeps stepping after the release.
		host.run(300);
		assertEquals(released, knob.getValue(), 0);
		assertTrue(host.runUntil(() -> device.gain(Da500StandIn.MAIN) == released, 3000));
	}

	@Test
	public void anOnlineTestGoesOutEvery6sWhileOnline() throws Exception {
		startOnline();
		assertTrue(host.runUntil(() -> sent(0x04).size() == 1, 7000));
		// Measured from when the first online test is seen, the second must follow 5.7 to 6.3 s
		// later.
		long first = System.currentTimeMillis();
		assertTrue(host.runUntil(() -> sent(0x04).size() == 2, 7000));
		long gap = System.currentTimeMillis() - first;
		assertTrue(gap > 5700 && gap < 6300);
	}

	@Test
	public void aSilentDeviceGoesOfflineAndReconnectsWhenBack() throws Exception {
		startOnline();
		// With the device silent, the connect screen is started again within 12 s.
		device.on = false;
		assertTrue(host.runUntil(() -> host.started != null, 12000));
		assertEquals("状态：脱机", text(R.id.txt_online));
		assertFalse(CsysMess.Dm.Online);
		device.on = true;
		assertTrue(host.runUntil(host::online, 15000));
	}

	@Test
	public void anAckWithAnErrIsToasted() throws Exception {
		startOnline();
		// Acks now carry Err 2, which the app shows as a toast after the mute write.
		device.ackErr = 2;
		view(R.id.btn_mute).performClick();
		assertTrue(host.runUntil(() -> toastSays("ack err,code:2"), 3000));
	}
}
