/*
 * Shared base of the Robolectric tests. Before each test class it starts the two stub servers on
 * the ports named in the app's own default.properties, so the app's requests reach them, and it
 * stops them afterwards. The static helpers run the main looper while replies arrive on other
 * threads, and they take the screens the app starts, one at a time.
 */
package com.meltara.zhwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BroadbandServer;
import stubs.RouterCloudServer;

/**
 * Base of the job tests: the stand-ins run on the ports that default.properties names, and the
 * helpers below wait for the app's background work and follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		Properties mConfig = new Properties();
		// The path is relative, so the tests must run from the module directory.
		try (FileInputStream mIn = new FileInputStream("src/main/assets/default.properties")) {
			mConfig.load(mIn);
		}
		// URL.getPort gives -1 when a URL names no port, so the configured URLs must each carry
		// one.
		BroadbandServer.start(new URL(mConfig.getProperty("com.meltara.zhwj.url.base")).getPort());
		RouterCloudServer.start(new URL(mConfig.getProperty("com.meltara.zhwj.router.clientApi")).getPort(),
				mConfig.getProperty("com.meltara.zhwj.router.appSecret"));
	}

	@AfterClass
	public static void stopStandIns() {
		BroadbandServer.stop();
		RouterCloudServer.stop();
	}

	/** Runs the main looper until done holds (the app's requests answer on other threads). */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// Gives up after 20 seconds with an error that names what was awaited. Each round runs
		// whatever is due on the main looper, then sleeps 10 ms so other threads can answer.
		long mEnd = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > mEnd) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Opens the next screen the app started, which must be of this class. */
	public static <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the started screens in order. setup takes the new screen through create, start and
		// resume.
		Intent mIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was opened", mIntent);
		assertEquals(cls.getName(), mIntent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, mIntent).setup().get();
	}
}
