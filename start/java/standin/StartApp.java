/*
 * The start: runs the app under Robolectric as Android would, with the DA500 stand-in in range,
 * until the main screen is online, prints what that screen shows and exits.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obsarel.da500.MainActivity;
import com.obsarel.da500.R;
import com.obsarel.view.RotatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Da500StandIn device = new Da500StandIn();
		device.start();
		AppHost host = new AppHost(device);
		MainActivity main = host.start();
		// Each turn runs the radio, the main looper and any activity MainActivity started; online
		// also needs that activity finished, so pairing or picking screens must be done.
		if (!host.runUntil(host::online, 60000)) {
			throw new AssertionError("the main screen did not come online");
		}
		StringBuilder presets = new StringBuilder();
		// Each preset button prints as [name], or [name*] when its background is a selected one.
		for (int id : new int[]{R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7}) {
			presets.append(" [").append(text(main, id)).append(selected(main, id) ? "*]" : "]");
		}
		System.out.println("DA500 main screen");
		System.out.println("  " + text(main, R.id.txt_online));
		System.out.println("  " + text(main, R.id.txt_preset) + ":" + presets + "   (* selected)");
		// Input and knob target print btn_bt or btn_sub when selected, otherwise the other button.
		System.out.println("  " + text(main, R.id.txt_input) + ": " + text(main, selected(main, R.id.btn_bt) ? R.id.btn_bt : R.id.btn_ac));
		System.out.println("  Knob: " + ((RotatView) main.findViewById(R.id.kob_rotat)).getValue() + " dB on "
				+ text(main, selected(main, R.id.btn_sub) ? R.id.btn_sub : R.id.btn_main));
		System.out.println("  Mute: " + (shadowOf(main.findViewById(R.id.btn_mute).getBackground()).getCreatedFromResId()
				== R.drawable.btn_style_mute ? "on" : "off"));
		host.close();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static boolean selected(MainActivity main, int id) {
		return AppHost.selected(main.findViewById(id));
	}
}
