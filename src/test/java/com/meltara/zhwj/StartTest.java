/*
 * Checks the real start path. The launcher intent from the manifest must name WelcomeActivity,
 * which is then built from that intent, given four seconds of main-looper time, and must show its
 * intro pager. Finally the window is drawn into a bitmap and written out as a PNG, which needs the
 * native graphics mode set on the class.
 */
package com.meltara.zhwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.meltara.zhwj.activity.WelcomeActivity;
import com.meltara.zhwj.base.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the manifest's launcher with the stand-ins running, lets the first seconds
 * pass, prints the screen that shows and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void startsFromLauncher() throws Exception {
		BaseApp mApp = (BaseApp) RuntimeEnvironment.getApplication();
		Intent mLaunch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), mLaunch.getComponent().getClassName());
		Activity mActivity = Robolectric.buildActivity(WelcomeActivity.class, mLaunch).setup().get();
		// idleFor moves the paused clock forward, so steps the welcome screen posts with a delay
		// get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// A first start shows the intro pager.
		assertTrue(mActivity.findViewById(R.id.view_pager_welcome).isShown());

		View mScreen = mActivity.getWindow().getDecorView();
		// The size comes from the laid-out decor view, so it is known only after setup. The target
		// directory must already exist for the file to open.
		Bitmap mBitmap = Bitmap.createBitmap(mScreen.getWidth(), mScreen.getHeight(), Bitmap.Config.ARGB_8888);
		mScreen.draw(new Canvas(mBitmap));
		File mFile = new File("target/start.png");
		try (FileOutputStream mOut = new FileOutputStream(mFile)) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mOut);
		}
		System.out.println("screen: " + mActivity.getClass().getSimpleName() + " (intro pager), saved " + mFile.getAbsolutePath());
	}
}
