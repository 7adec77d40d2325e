package com.obsarel.da500;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.obsarel.view.ConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchShowsTheTextsBuildsTheModelFromTheAssetsAndOpensConnect() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Input source", ((TextView) main.findViewById(R.id.txt_input)).getText().toString());
		assertEquals("Presets", ((TextView) main.findViewById(R.id.txt_preset)).getText().toString());
		assertEquals("Analog", ((TextView) main.findViewById(R.id.btn_ac)).getText().toString());
		assertEquals("BT", ((TextView) main.findViewById(R.id.btn_bt)).getText().toString());
		assertEquals("Sub", ((TextView) main.findViewById(R.id.btn_sub)).getText().toString());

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

		assertEquals(ConnectActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
