/*
 * Tests the splash screen's routing and the login screen against the backend through the AppTest
 * helpers. Splash opens the login screen by default and the main screen when isAuto and a TOKEN
 * are saved. A login saves phone, token, cid and isAuto but not the password. A login is refused
 * with a toast and no new screen when the fields are empty, the password is wrong or the server is
 * unreachable. The last test checks the JSON that testJson prints.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.SplashActivity;
import com.quavovik.coachcar.test.testJson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLogInTest extends AppTest {

	@Test
	public void startOpensLoginWhenTheVersionIsCurrent() {
		next(open(SplashActivity.class), LogInActivity.class);
	}

	@Test
	public void startOpensTheMainScreenWhenLoggedInBefore() {
		// commit writes synchronously, so the values are in place before the splash screen reads
		// them; the stale token is not checked before routing.
		prefs().edit().putBoolean("isAuto", true).putString("TOKEN", "old").commit();
		next(open(SplashActivity.class), MainActivity3.class);
	}

	@Test
	public void logInSavesTheSessionAndOpensTheMainScreen() {
		logIn();
		SharedPreferences sp = prefs();
		assertEquals("13800000000", sp.getString("phone", null));
		// The password is not kept in the saved session.
		assertNull(sp.getString("password", null));
		assertTrue(sp.getBoolean("isAuto", false));
		assertTrue(sp.getString("TOKEN", "").length() > 0);
		// cid is stored as a string and must parse to a positive number.
		assertTrue(Integer.parseInt(sp.getString("cid", "0")) > 0);
	}

	@Test
	public void logInChecksItsFieldsAndShowsTheBackendsRefusal() {
		LogInActivity login = open(LogInActivity.class);
		click(login, R.id.log_in);
		assertEquals("请输入手机号与密码...", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_register_num, "13800000000");
		type(login, R.id.et_confirm_num, "wrong1");
		watchThreads();
		click(login, R.id.log_in);
		waitForToast("手机号或密码错误");
		// A refused login starts no other screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// the request's thread has ended
		threadsEndCleanly();
	}

	@Test
	public void logInSendsWhatIsTypedOverTheRememberedFields() {
		prefs().edit().putString("phone", "13899999999").putString("password", "old000").commit();
		logIn();
		// The typed number replaces the remembered one.
		assertEquals("13800000000", prefs().getString("phone", null));
	}

	@Test
	public void aLogInThatGetsNoReplyClosesItsProgressDialog() {
		LogInActivity login = open(LogInActivity.class);
		type(login, R.id.et_register_num, "13800000000");
		type(login, R.id.et_confirm_num, "123456");
		// Loopback port 1 makes the login request fail to connect.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		click(login, R.id.log_in);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void testJsonPrintsTheSignedEnvelope() throws Exception {
		// Standard output is captured and put back in finally, so later output is not lost even if
		// main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			testJson.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The trimmed output must be exactly one JSON object.
		JSONObject json = new JSONObject(buf.toString("UTF-8").trim());
		assertEquals("13800000000", json.getJSONObject("data").getString("mobile2"));
		assertEquals("android_caller", json.getString("caller"));
		// MD5 of "mobile=13800000000&mobile2=13800000000&mobile3=13800000000&caller=YOUR_CALLER_KEY"
		assertEquals("c73f517a584762e29f97b64b44744ef2", json.getString("sign"));
	}
}
