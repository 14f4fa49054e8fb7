/*
 * Static helpers that drive the app under Robolectric for the tests. startServer resets shared
 * state before each test. run and runUntil advance the main looper's clock in 50 ms steps while
 * the test thread really sleeps, so background network threads make progress. nextStarted, launch
 * and followNext turn the app's requests to start an activity into started activities. The other
 * helpers send touches, save screenshots and read texts, the clipboard, notifications and server
 * pages, all through the single application context on the test thread.
 */
package com.renrelix.android.topent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.WebTemplateHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import stubserver.ApiServer;

/**
 * Plays the host's part for tests and the start: the server replacement, the main looper with real time passing
 * for network work, the activities the app asks for, and screen pictures with their texts.
 */
public final class AppDriver {

	/**
	 * Only static methods; no instances.
	 */
	private AppDriver() {
	}

	/**
	 * Starts the server replacement (once per JVM) and sets what app statics kept from an earlier test in this JVM
	 * as a new process would have them: no local broadcast receivers, no offline database handle, no user, the
	 * template files in this test's files folder.
	 */
	public static void startServer() {
		ApiServer.start();
		ApiServer.setDown(false);
		try {
			// If a field name does not match its declaration, getDeclaredField throws, and the
			// test setup fails with an IllegalStateException.
			forget(LocalBroadcastManager.class, "mInstance");
			forget(OfflineHelper.class, "sDb");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		CurrentUser.getInstance().killSelf();
		WebTemplateHelper.saveInitTemplateFile(context());
	}

	private static void forget(Class<?> owner, String staticField) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(staticField);
		field.setAccessible(true);
		// The receiver is null because the fields are static.
		field.set(null, null);
	}

	/** Lets the app run for ms: the main looper's clock moves on while background threads really work. */
	public static void run(long ms) {
		// Looper time moves in whole 50 ms steps, so run(120) takes three steps (t = 0, 50, 100)
		// and advances 150 ms. Each step costs about 10 ms of real time.
		for (long t = 0; t < ms; t += 50) {
			// The real sleep gives background threads actual time to finish and post their results
			// before the looper is idled.
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the app until the condition holds or maxMs passed; tells whether it holds. */
	public static boolean runUntil(BooleanSupplier condition, long maxMs) {
		// The condition is checked before each step and once more at the end, so maxMs 0 still
		// checks once. If it already holds, no time passes.
		for (long t = 0; t < maxMs; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(50);
		}
		return condition.getAsBoolean();
	}

	/** The activity the app asked Android to start last, or null. */
	public static Intent nextStarted() {
		// Robolectric removes the intent from its queue when it returns it, so each started
		// activity is seen once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as Android would, and returns it resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// Needs an explicit intent, because the class is taken from its component.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, resume and visible.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the app until it asks for another activity, and starts that one. */
	public static <T extends Activity> T followNext(long maxMs) {
		Intent[] next = new Intent[1];
		// The lambda stores what it finds in the one-element array, so the intent that ended the
		// wait is the one launched.
		if (!runUntil(() -> (next[0] = nextStarted()) != null, maxMs)) {
			throw new AssertionError("the app started no activity");
		}
		return launch(next[0]);
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File screenshot(Activity activity, String name) {
		View decor = activity.getWindow().getDecorView();
		// A window not yet laid out falls back to 480 × 800.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		// Measuring and laying out at exactly that size gives the decor view, and so the bitmap,
		// those dimensions.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		return screenshot(decor, name);
	}

	/** Draws a laid-out view (a window's decor view) into target/screens/name.png. */
	public static File screenshot(View view, String name) {
		// The view must already be laid out, because a zero width or height cannot make a bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// The path is relative to the working directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/** A finger put down on a view at (x0, y0), drawn to (x1, y1) in 200 ms and lifted there (the same point: a tap);
	 * a window's decor view hands it to its activity, as the system does. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t, and moves are stamped 20 ms apart. Only the stamps
		// differ; the looper does not advance between events.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten linear steps; for example, a drag from y 640 to y 340 moves 30 px each step. When
		// start equals end, no moves are sent, so DOWN then UP makes a tap.
		for (int k = 1; k <= 10 && (x0 != x1 || y0 != y1); k++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The texts of the shown TextViews under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not visible is skipped along with its whole subtree. Texts come out
		// depth-first in child order, and empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The texts of the shown TextViews in an activity's window. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the latest dialog's window (none when no dialog was shown). */
	public static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? new ArrayList<String>() : texts(d.getWindow().getDecorView());
	}

	/** The text of a TextView in an activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text on the clipboard. */
	public static String clipboard() {
		ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// Expects a clip with at least one item.
		return clip.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** A page or API answer of the server replacement, fetched with these request headers. */
	public static String get(String url, Map<String, String> headers) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Headers are set before the connection opens. An error status makes getInputStream
			// throw, and the exception carries the URL.
			headers.forEach(c::setRequestProperty);
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(url, e);
		}
	}

	/** The notifications the app has posted. */
	public static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A push message as JPush broadcasts it to the app. */
	public static void sendPush(String extra) {
		// Moving the clock first keeps this push's id apart from one sent just before.
		run(50); // the notification id is the current time in ms
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory(context().getPackageName());
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "预告片曝光");
		// The category is the app's package, and only receivers holding the permission get the
		// broadcast.
		context().sendBroadcast(push, "com.renrelix.android.topent.permission.JPUSH_MESSAGE");
		// Gives the receiving code 100 ms of looper time to post its notification.
		run(100);
	}

	/** The application context. */
	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag; run simply carries on.
			Thread.currentThread().interrupt();
		}
	}
}
