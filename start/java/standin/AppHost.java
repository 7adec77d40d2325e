/*
 * Plays Android's part for the app under Robolectric: starts MainActivity, the launcher, starts
 * each activity the app asks for and hands its result back when it finishes, runs the main
 * looper, and lets the DA500 stand-in's radio do its part meanwhile.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.dsp.CsysMess;
import com.obsarel.da500.MainActivity;
import com.obsarel.da500.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AppHost {
	public final Da500StandIn device;
	public ActivityController<MainActivity> main;
	/** The activity that MainActivity started for a result, while it runs. */
	public ActivityController<? extends Activity> started;
	private Intent startedIntent;
	/** The result code that the last started activity finished with. */
	public int lastResult;

	public AppHost(Da500StandIn device) {
		this.device = device;
	}

	public MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		step();
		return main.get();
	}

	/** One turn: the radio, the main looper, and the activities started or finished since. */
	public void step() {
		device.radio(main.get());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult next = shadowOf(main.get()).getNextStartedActivityForResult();
		// Intents without a component (a permission request) ask the user, who doesn't answer here.
		if (next != null && next.intent.getComponent() != null) {
			startedIntent = next.intent;
			try {
				started = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class), next.intent).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		if (started != null && started.get().isFinishing()) {
			Activity done = started.get();
			started.pause().stop().destroy();
			started = null;
			lastResult = shadowOf(done).getResultCode();
			shadowOf(main.get()).receiveResult(startedIntent, lastResult, shadowOf(done).getResultIntent());
		}
	}

	/** Runs until the condition holds; false if it doesn't within the time. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
			sleep(5);
		}
		return true;
	}

	public void run(long millis) {
		runUntil(() -> false, millis);
	}

	/** The main screen is back in front and shows the online status. */
	public boolean online() {
		TextView status = main.get().findViewById(R.id.txt_online);
		return started == null && CsysMess.Dm.Online && status.getText().toString().endsWith("联机");
	}

	/** Ends the app and the stand-in, and clears what the app keeps in statics. */
	public void close() {
		if (started != null) {
			started.pause().stop().destroy();
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
		// A writer thread that still waits for a reply goes on to change CsysMess.Dm: let it end.
		long end = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals("SendCmd Thread"))) {
			sleep(10);
		}
		device.stop();
		MainActivity.ActList.clear();
		CsysMess.Sopt = null;
		CsysMess.mBSC = null;
	}

	/** Whether the view shows one of the selected backgrounds. */
	public static boolean selected(View view) {
		int res = shadowOf(view.getBackground()).getCreatedFromResId();
		return res == R.drawable.btn_style_selected || res == R.drawable.btn_style_bass_selected;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
