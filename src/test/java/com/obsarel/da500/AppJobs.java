/*
 * Base for whole-app Robolectric tests. Each test gets a fresh device object and an AppHost
 * wrapped around it, starts them in that order, and closes the host afterwards. The helpers read
 * back the frames the app wrote, views and texts, and the latest toast.
 */
package com.obsarel.da500;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.Da500StandIn;

/** The app as it is joined, run by AppHost against the DA500 stand-in. */
public abstract class AppJobs {
	protected final Da500StandIn device = new Da500StandIn();
	protected final AppHost host = new AppHost(device);
	protected MainActivity main;

	protected void start() throws Exception {
		device.start();
		main = host.start();
	}

	protected void startOnline() throws Exception {
		start();
		// Waits up to 20 s of host running for the device to come online.
		assertTrue(host.runUntil(host::online, 20000));
	}

	@After
	public void close() {
		host.close();
	}

	/** The frames with this function id that the app wrote. */
	protected List<byte[]> sent(int funId) {
		// Frames are picked by the byte at index 10, which these tests treat as the function id.
		return device.frames.stream().filter(f -> f[10] == funId).collect(Collectors.toList());
	}

	protected <T extends View> T view(int id) {
		return main.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected boolean toastSays(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}
}
