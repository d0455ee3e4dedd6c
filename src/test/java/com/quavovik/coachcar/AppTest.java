package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.utils.SpUtils;
import com.quavovik.coachcar.view.CustomProgress;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against a fresh backend stand-in on a free loopback port, which the
 * setting coachcar.server points the app at. The app posts from worker threads and answers through
 * main-thread handlers: waitFor idles the main looper until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;
	protected Application app;
	private Set<Thread> before;
	private final List<Throwable> thrown = new CopyOnWriteArrayList<>();
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0, "stubs/backend/seed.json");
		System.setProperty("coachcar.server", "http://127.0.0.1:" + server.port());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowToast.reset();
		HostGeocoder.places.clear();
		// the phone has a memory card and a media store (a camera intent asks it to scan the photo file)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// SpUtils keeps the first SharedPreferences it is given in a static field: bind it to this test's app
		Field sp = SpUtils.class.getDeclaredField("sp");
		sp.setAccessible(true);
		sp.set(null, null);
		handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		watchThreads();
	}

	/** The phone's media store, as far as a camera intent needs it: a scan of the photo file keeps its file Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void stopBackend() {
		CustomProgress.DisMiss();
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** The phone's geocoder, as far as the map SDK asks it: for any point, the places a test gives it. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static final List<android.location.Address> places = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
			return new ArrayList<>(places);
		}
	}

	/** Gives the phone's geocoder a place, with its address and city. */
	protected static void knownPlace(String address, String city) {
		android.location.Address a = new android.location.Address(Locale.CHINA);
		a.setAddressLine(0, address);
		a.setLocality(city);
		HostGeocoder.places.add(a);
	}

	/** Lets the main looper and its clock run, 100 ms a step, until cond holds; 15 s of real time at most. */
	protected void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** From here on (as from the test's start), notes the worker threads the app starts. */
	protected void watchThreads() {
		before = Thread.getAllStackTraces().keySet();
	}

	/** Waits for the workers started since watchThreads to end: none left in Looper.loop, no thread of the test died of an exception. */
	protected void threadsEndCleanly() {
		Supplier<List<Thread>> left = () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Thread-")).toList();
		waitFor(() -> left.get().stream().allMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))));
		assertEquals("threads left in Looper.loop", List.of(), left.get());
		assertEquals(List.of(), thrown);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(app, c));
	}

	protected <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the activity to start another one, and starts that one as the host would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		return open(expected, started[0]);
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("QUAVOVIK_AXC", Context.MODE_PRIVATE);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A finger put down at (x, y) in the view, moved by (dx, dy), held still, and lifted. */
	protected static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 880, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The rows of the list with this id, 0 while it has no adapter. */
	protected static int rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** The user comes back to the screen: it pauses and resumes, as from under another screen. */
	protected static void backTo(Activity a) {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(a);
		host.callActivityOnResume(a);
	}

	/** Hands the result that the child finished with back to the parent, as the host would. */
	protected void returnResult(Activity parent, Activity child) {
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logs the seed coach in through the login screen and returns the main screen it opens. */
	protected MainActivity3 logIn() {
		LogInActivity login = open(LogInActivity.class);
		type(login, R.id.et_register_num, "13800000000");
		type(login, R.id.et_confirm_num, "123456");
		click(login, R.id.log_in);
		return next(login, MainActivity3.class);
	}
}
