/*
 * Walks the app through start-up under Robolectric: starts ApiServer, shows the splash, follows it
 * to HomeActivity, then opens the left and then the right sliding menu. It saves a screenshot and
 * prints the visible texts after each step. The run calls between steps give the hand-over and the
 * menus time to finish before each capture.
 */
package com.renrelix.android.topent;

import android.app.Activity;

import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): runs the app as Android would under Robolectric, against the server
 * replacement, and writes a PNG of each screen to target/screens/ with its texts on standard output.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() {
		AppDriver.startServer();
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AppDriver.run(500);
		show(splash, "01-splash");
		HomeActivity home = AppDriver.followNext(10000);
		AppDriver.run(3000);
		show(home, "02-home");
		home.showMenu();
		AppDriver.run(2000);
		show(home, "03-left-menu");
		home.showSecondaryMenu();
		AppDriver.run(2000);
		show(home, "04-right-menu");
	}

	/**
	 * Prints the name, the activity's class and what AppDriver.screenshot returns, then the texts
	 * found under the decor view.
	 */
	private static void show(Activity activity, String name) {
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): "
				+ AppDriver.screenshot(activity, name));
		System.out.println(AppDriver.texts(activity.getWindow().getDecorView()));
	}
}
