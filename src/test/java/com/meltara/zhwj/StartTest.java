package com.meltara.zhwj;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.meltara.zhwj.activity.WelcomeActivity;
import com.meltara.zhwj.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsFromLauncherWithBaseApp() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
		Activity mActivity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.findViewById(R.id.view_pager_welcome) != null);
	}
}
