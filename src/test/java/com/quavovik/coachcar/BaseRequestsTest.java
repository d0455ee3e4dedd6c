/*
 * Checks that loadData on an activity, a fragment and a pager each returns null, without throwing,
 * when a request made off the main thread fails. Each test wraps its own object's loadData in a
 * LoadData lambda and passes it to failedRequestsReturn. That routine drives three failures in
 * turn: an expired token, a stopped server, and no active network. onWorker runs every call on a
 * fresh thread placed between watchThreads and threadsEndCleanly, and returns the thread's result.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.SayingActivity;
import com.quavovik.coachcar.fragment.BaseFragment;
import com.quavovik.coachcar.pager.ServicePager;

import java.util.HashMap;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The base classes' loadData, which the screens' requests run through on worker threads. */
public class BaseRequestsTest extends AppTest {
	private static final String INFO = "https://api.service.example/coach.php/Coach/info";

	/** Runs the request on a worker thread, as the screens do; it must end without an exception. */
	private String onWorker(Supplier<String> request) {
		// A one-slot array lets the lambda hand its result back, since a lambda cannot assign a
		// local variable.
		String[] out = new String[1];
		// Called before the thread is created, with threadsEndCleanly after it, so the new thread
		// falls between the two calls.
		watchThreads();
		new Thread(() -> out[0] = request.get()).start();
		threadsEndCleanly();
		return out[0];
	}

	/** Offline, with an expired login and with no reply, loadData returns null, says why, and the thread goes on. */
	private void failedRequestsReturn(Activity screen, LoadData base) {
		// The saved token is the one sent with the first call; the activity and fragment tests
		// later check that the key has been removed.
		prefs().edit().putString("TOKEN", "expired").commit();
		assertNull(onWorker(() -> base.load(INFO, "expired")));
		waitForToast("登录已过期,请重新登录");
		// The expired login must also start the login screen from the screen passed in.
		assertEquals(LogInActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// With the server stopped there is no reply at all; only the null result is checked, not a
		// toast.
		server.stop();
		assertNull(onWorker(() -> base.load(INFO, "expired")));

		// Clears earlier toasts so the toast awaited below cannot be one left from the
		// expired-login case.
		ShadowToast.reset();
		// Removing the active network puts the device offline for the third call.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(onWorker(() -> base.load(INFO, "expired")));
		waitForToast("请检查网络");
	}

	/**
	 * Lets one failure routine drive an activity, a fragment and a pager, whose loadData each take
	 * a URL, a parameter map and a token.
	 */
	interface LoadData {
		String load(String url, String token);
	}

	@Test
	public void screensRequestsEndOnFailure() {
		SayingActivity saying = open(SayingActivity.class);
		failedRequestsReturn(saying, (url, token) -> saying.loadData(url, new HashMap<>(), token));
		assertNull(prefs().getString("TOKEN", null));
	}

	@Test
	public void fragmentsRequestsEndOnFailure() {
		MainActivity3 main = logIn();
		// Fragments are added after the activity starts, so the list is polled until it is
		// non-empty; the first fragment is the one used.
		waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
		BaseFragment orders = (BaseFragment) main.getSupportFragmentManager().getFragments().get(0);
		failedRequestsReturn(main, (url, token) -> orders.loadData(url, new HashMap<>(), token));
		assertNull(prefs().getString("TOKEN", null));
	}

	@Test
	public void pagersRequestsEndOnFailure() {
		SayingActivity screen = open(SayingActivity.class);
		ServicePager pager = new ServicePager(screen);
		failedRequestsReturn(screen, (url, token) -> pager.loadData(url, new HashMap<>(), token));
	}
}
