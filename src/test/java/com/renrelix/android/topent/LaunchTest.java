/*
 * Starts the stub API server, launches the loading activity, follows the activity it starts and
 * checks that the home screen ends up listing the two article titles the server provides.
 */
package com.renrelix.android.topent;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The app launched from its launcher activity reaches the home screen with the server's articles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox, so one server, for all test classes
public class LaunchTest {

	@Test
	public void launchReachesHomeWithTheServersArticles() {
		AppDriver.startServer();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity home = AppDriver.followNext(10000);
		assertTrue(home instanceof HomeActivity);
		// The titles arrive after the home activity is already showing, so the test polls for the
		// second title first. It then reads the view texts once, and both assertions print that
		// same snapshot if they fail.
		AppDriver.runUntil(() -> AppDriver.texts(home.getWindow().getDecorView()).contains("科幻新片《星海回声》发布终极预告"), 10000);
		List<String> texts = AppDriver.texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("暑期档片单出炉 二十部新片扎堆上映"));
		assertTrue(texts.toString(), texts.contains("科幻新片《星海回声》发布终极预告"));
	}
}
