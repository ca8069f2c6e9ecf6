/*
 * Shadows that let the framework's own code run. The two TabHost shadows declare no methods, so
 * nothing of theirs is replaced; only SystemClock.sleep is swapped for a real sleep.
 */
package com.meltara.zhwj;

import android.os.SystemClock;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The app's host as a device runs it, for every run (named in robolectric.properties): the real
 * TabHost and TabSpec, whose tabs show and hide their pages (Robolectric's own only records the
 * tab), and a SystemClock.sleep that really sleeps, so the speed test's ticks are seconds.
 */
public class RealShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that Thread.sleep cleared, so callers can still see
				// it.
				Thread.currentThread().interrupt();
			}
		}
	}
}
