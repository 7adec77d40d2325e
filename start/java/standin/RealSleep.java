/*
 * Host setting for Robolectric (named in src/test/resources/robolectric.properties): on Android,
 * SystemClock.sleep blocks the thread that calls it; Robolectric's paused clock only moves its
 * time on. The app's background tasks wait for the radio with it, so here it blocks for real.
 */
package standin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
