/*
 * Drives the coach app's account screens under Robolectric. It covers the start-up version offer,
 * the registration variants, password reset, logout, back-press exit and expired sessions. It also
 * checks how each screen closes its progress and ends its threads when the backend refuses, fails
 * or answers oddly. Helpers type, click and pick photos by handing shadowed activity results back,
 * then read the latest toast and dialog. By default the inherited server is used, and tests read
 * and change its sent codes and version record. answering swaps in a local HttpServer that picks
 * each reply body by path, and stopOther shuts that server down after every test.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quavovik.coachcar.activity.ChangePhoneActivity;
import com.quavovik.coachcar.activity.ChangePhoneActivity2;
import com.quavovik.coachcar.activity.CityActivity;
import com.quavovik.coachcar.activity.ForgetPsw2Activity;
import com.quavovik.coachcar.activity.ForgetPswActivity;
import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.MoreActicity;
import com.quavovik.coachcar.activity.MoreActicity1;
import com.quavovik.coachcar.activity.MyBalanceActivity;
import com.quavovik.coachcar.activity.ProvinceActivity;
import com.quavovik.coachcar.activity.Register2Activity;
import com.quavovik.coachcar.activity.Register2Activity1;
import com.quavovik.coachcar.activity.Register2Activity2;
import com.quavovik.coachcar.activity.Register3Activity;
import com.quavovik.coachcar.activity.RegisterActivity;
import com.quavovik.coachcar.activity.RegisterActivity1;
import com.quavovik.coachcar.activity.ServiceProtolActivity;
import com.quavovik.coachcar.activity.SplashActivity;
import com.quavovik.coachcar.activity.SuccessChangePsw;
import com.quavovik.coachcar.activity.UseProtolActivity;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.SpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTest {

	private static String toast() {
		// Only the latest toast is read, so tests reset ShadowToast where an older toast could
		// match.
		return ShadowToast.getTextOfLatestToast();
	}

	private static TextView inDialog(int id) {
		// Looks up the view in the most recently created dialog, which is the one a click just
		// opened.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void back(Activity a) {
		// Only the key-down is sent; the assertions that follow rely on the screens acting on it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The screen's uniqid, kept from the sendCode reply. */
	private static Object uniqid(Activity a) {
		try {
			// getDeclaredField sees only fields declared by the activity's own class; a lookup
			// that fails makes the test fail.
			Field f = a.getClass().getDeclaredField("uniqid");
			f.setAccessible(true);
			return f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and returns the intent. */
	private Intent started(Activity from) {
		Intent[] i = new Intent[1];
		// The array lets the lambda keep the intent it found; getNextStartedActivity takes it off
		// the queue, so each start is seen once.
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Step 1 on a register screen: the code from sendCode, then register1. */
	private void stepOne(Activity reg, String mobile) {
		type(reg, R.id.et_num, mobile);
		click(reg, R.id.bt_getnum);
		// Waiting for uniqid makes sure the send's reply has reached the screen before the code is
		// typed and step one is submitted.
		waitFor(() -> uniqid(reg) != null);
		type(reg, R.id.et_verifi, server.lastCode(mobile));
		click(reg, R.id.register_next);
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A tiny blank picture, still a valid JPEG, used for both the gallery and the camera
		// paths.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The activity the screen started for a result (taken off both lists of started activities). */
	private static IntentForResult request(Activity a) {
		// Robolectric records a start for result in both lists; taking it off the plain list keeps
		// a later started call from returning the picker.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Taps a photo slot and hands back a picture from the gallery or the camera, then the crop when asked. */
	private void photo(Activity a, int slot, boolean camera, boolean crop) throws Exception {
		click(a, slot);
		inDialog(camera ? R.id.from_camera : R.id.from_local).performClick();
		IntentForResult req = request(a);
		Intent data = null;
		if (camera) {
			// A camera result carries no data, so the picture is written to the file the app asked
			// the camera to fill.
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(out.getPath()).toPath(), jpeg());
		} else {
			// Putting the slot id in the URI gives each slot its own picture source.
			Uri uri = Uri.parse("content://media/external/images/media/" + slot);
			shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg()));
			data = new Intent().setData(uri);
		}
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
		if (crop) {
			req = request(a);
			// When cropping, the app must ask for the crop action next; the reply is a 350 px
			// square bitmap in the data extra.
			assertEquals("com.android.camera.action.CROP", req.intent.getAction());
			Bitmap cropped = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
			shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		}
	}

	/** A token for the seed coach, as a login on another phone gets it (which ends the session here). */
	private String loginElsewhere() throws Exception {
		HashMap<String, Object> p = new HashMap<>();
		p.put("mobile", "13800000000");
		p.put("password", "123456");
		// Logging in straight through ConnectNetUtils, not the UI, yields a token the backend
		// accepts.
		return new JSONObject(ConnectNetUtils.postData("http://x/coach.php/login", p, null)).getJSONObject("data").getString("token");
	}

	/**
	 * The local server that answering points the app at, or null.
	 */
	private HttpServer other;

	/** Points the app at a server that answers each request with the body that reply gives for its path. */
	private void answering(Function<String, String> reply) throws Exception {
		stopOther();
		// Port 0 lets the system pick a free loopback port.
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", x -> {
			byte[] b = reply.apply(x.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			// Every reply has status 200; for HttpServer, a length of -1 means no body, which is
			// how an empty reply is sent.
			x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		other.start();
		// The app takes its backend address from this property, so later requests go to this
		// server.
		System.setProperty("coachcar.server", "http://127.0.0.1:" + other.getAddress().getPort());
	}

	@After
	public void stopOther() {
		// Runs after each test and between steps, so at most one local server is running.
		if (other != null) other.stop(0);
		other = null;
	}

	/** Takes the step and waits for the worker threads it starts to end cleanly. */
	private void workers(Runnable step) {
		// Watching starts before the step so that every thread the step starts is tracked.
		watchThreads();
		step.run();
		threadsEndCleanly();
	}

	private static boolean progressShown() {
		// Reports whether the most recently created dialog still shows; these tests read it after
		// a request has opened its progress dialog.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	/** Step 2 of a registration (Register2Activity or Register2Activity2) with its form filled in. */
	private <T extends Activity> T filled(Class<T> c) throws Exception {
		// The province and city pref is saved before the screen opens and reads it; the extras
		// stand for a finished step one.
		SpUtils.saveStringData(app, "provincecity", "北京市-海淀区");
		T two = open(c, new Intent(app, c).putExtra("mobile", "13811112222").putExtra("old_uniqie", "u").putExtra("old_verify", "1234"));
		int[] slots = {R.id.choose_certificate_front, R.id.choose_certificate_back, R.id.choose_idcard_front, R.id.choose_idcard_back};
		for (int slot : slots) {
			// Only Register2Activity2 asks for a crop after each photo.
			photo(two, slot, false, c == Register2Activity2.class);
		}
		type(two, R.id.et_name, "赵六");
		type(two, R.id.et_school, "阳光驾校");
		return two;
	}

	private void logInAs(String mobile, String password) {
		LogInActivity login = open(LogInActivity.class);
		type(login, R.id.et_register_num, mobile);
		type(login, R.id.et_confirm_num, password);
		click(login, R.id.log_in);
		// Passes only if the login reaches MainActivity3.
		next(login, MainActivity3.class);
	}

	@Test
	public void anotherVersionIsOfferedAtStartAndShownInMore() {
		// A version above the installed one makes the splash offer it.
		server.version().addProperty("ver", 2);
		server.version().addProperty("verchar", "2.0");
		server.version().addProperty("description", "修复若干问题");
		SplashActivity splash = open(SplashActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("2.0", inDialog(R.id.verchar).getText().toString());
		assertEquals("修复若干问题", inDialog(R.id.verdes).getText().toString());
		assertEquals("下次再说", inDialog(R.id.cancel).getText().toString());
		// Declining lets the start go on to login.
		inDialog(R.id.cancel).performClick();
		next(splash, LogInActivity.class);
		// download: the browser opens down_path; back in the app, the splash goes on
		Dialog first = ShadowDialog.getLatestDialog();
		// A controller lets the test pause and resume this splash, as happens when the browser
		// returns.
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		inDialog(R.id.download).performClick();
		Intent browser = started(c.get());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/coachcar.apk", browser.getDataString());
		c.pause().resume();
		next(c.get(), LogInActivity.class);
		// More: the version row says so and opens the same dialog, whose download opens the browser
		MainActivity3 main = logIn();
		click(main, R.id.rb_mine);
		// The mine tab's rows appear only once its fragment is shown.
		waitFor(() -> main.findViewById(R.id.rl_7) != null);
		click(main, R.id.rl_7);
		MoreActicity more = next(main, MoreActicity.class);
		assertEquals("有新版本", text(more, R.id.tv_version_info));
		click(more, R.id.rl3);
		assertEquals("2.0", inDialog(R.id.verchar).getText().toString());
		inDialog(R.id.download).performClick();
		assertEquals("https://www.example.com/coachcar.apk", started(more).getDataString());
		// once the installed version is the latest, the start keeps that and More says so
		server.version().addProperty("ver", 1);
		// After logIn, the start goes on to MainActivity3 instead of login.
		next(open(SplashActivity.class), MainActivity3.class);
		assertEquals("已是最新版本", text(open(MoreActicity.class), R.id.tv_version_info));
	}

	@Test
	public void registerACoachInThreeSteps() throws Exception {
		LogInActivity login = open(LogInActivity.class);
		click(login, R.id.register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// The agreement link opens the usage protocol screen.
		click(reg, R.id.tv_agree_concept);
		assertEquals("《教练用户使用协议》", text(next(reg, UseProtolActivity.class), R.id.des));
		stepOne(reg, "13811112222");
		Intent toStep2 = started(reg);
		// After step one, the code button shows a countdown and cannot be pressed.
		assertTrue(text(reg, R.id.bt_getnum).endsWith("s后重新获取") && !reg.findViewById(R.id.bt_getnum).isClickable());
		assertEquals(Register2Activity.class.getName(), toStep2.getComponent().getClassName());
		// A controller is kept so this screen can be paused and resumed after the city pick.
		ActivityController<Register2Activity> c = Robolectric.buildActivity(Register2Activity.class, toStep2).setup();
		Register2Activity two = c.get();
		click(two, R.id.register_next);
		assertEquals("请选择省份", toast());
		click(two, R.id.add_rl1);
		ProvinceActivity province = next(two, ProvinceActivity.class);
		ListView provinces = province.findViewById(R.id.lv_province);
		waitFor(() -> provinces.getAdapter() != null);
		provinces.performItemClick(null, 0, 0);
		CityActivity city = next(province, CityActivity.class);
		ListView cities = city.findViewById(R.id.lv_city);
		waitFor(() -> cities.getAdapter() != null);
		// The first province and the third city give the value asserted below.
		cities.performItemClick(null, 2, 2);
		assertTrue(city.isFinishing());
		// Resuming makes step two show the pick that the city screen saved.
		c.pause().resume();
		assertEquals("北京市-海淀区", text(two, R.id.add_province));
		String[] missing = {"请选择教练证正面照片", "请选择教练证反面照片", "请选择身份证正面照片", "请选择身份证反面照片"};
		int[] slots = {R.id.choose_certificate_front, R.id.choose_certificate_back, R.id.choose_idcard_front, R.id.choose_idcard_back};
		// Each press names the first photo still missing, which is then added; the second photo
		// comes from the camera.
		for (int i = 0; i < 4; i++) {
			click(two, R.id.register_next);
			assertEquals(missing[i], toast());
			photo(two, slots[i], i == 1, false);
		}
		assertNotNull(((ImageView) two.findViewById(R.id.certificate_back)).getDrawable());
		click(two, R.id.register_next);
		assertEquals("请输入您的真实姓名", toast());
		type(two, R.id.et_name, "赵六");
		click(two, R.id.register_next);
		assertEquals("请输入您所在驾校", toast());
		type(two, R.id.et_school, "阳光驾校");
		click(two, R.id.register_next);
		Register3Activity three = next(two, Register3Activity.class);
		click(three, R.id.tv_back);
		next(three, LogInActivity.class);
		// the coach is registered now
		RegisterActivity again = open(RegisterActivity.class);
		// The same mobile cannot start a second registration.
		stepOne(again, "13811112222");
		waitForToast("该手机号已注册");
	}

	@Test
	public void registerStepOneChecksItsInputAndTheCode() {
		RegisterActivity reg = open(RegisterActivity.class);
		// A seven-digit number is refused before any code is sent.
		type(reg, R.id.et_num, "1381111");
		click(reg, R.id.bt_getnum);
		assertEquals("请输入正确的手机号", toast());
		click(reg, R.id.register_next);
		assertEquals("请输入验证码", toast());
		type(reg, R.id.et_verifi, "1234");
		click(reg, R.id.register_next);
		assertEquals("请输入正确的手机号码", toast());
		type(reg, R.id.et_num, "13833334444");
		click(reg, R.id.bt_getnum);
		waitFor(() -> server.lastCode("13833334444") != null);
		String code = server.lastCode("13833334444");
		// Typing whichever of two codes differs from the sent one makes the code surely wrong.
		type(reg, R.id.et_verifi, "0000".equals(code) ? "1111" : "0000");
		click(reg, R.id.register_next);
		waitForToast("请重新获取验证码");
		((CheckBox) reg.findViewById(R.id.cb_argee)).setChecked(false);
		// Unticking the agreement makes next unclickable.
		assertFalse(reg.findViewById(R.id.register_next).isClickable());
	}

	@Test
	public void resetAForgottenPasswordAndLogInWithTheNewOne() {
		LogInActivity login = open(LogInActivity.class);
		click(login, R.id.forgetpsw);
		ForgetPswActivity one = next(login, ForgetPswActivity.class);
		type(one, R.id.et_num, "13800000000");
		click(one, R.id.bt_verify);
		waitForToast("发送成功");
		// Uses the code the backend sent to this mobile.
		type(one, R.id.et_confirm_num, server.lastCode("13800000000"));
		click(one, R.id.tv_next);
		ForgetPsw2Activity two = next(one, ForgetPsw2Activity.class);
		type(two, R.id.et_psw, "654321");
		type(two, R.id.et_repsw, "654321");
		click(two, R.id.tv_submit);
		SuccessChangePsw done = next(two, SuccessChangePsw.class);
		click(done, R.id.tv_login);
		next(done, LogInActivity.class);
		// The new password logs the coach in.
		logInAs("13800000000", "654321");
	}

	@Test
	public void forgetPasswordChecksEachFieldAndTheBackendsAnswer() {
		ForgetPswActivity one = open(ForgetPswActivity.class);
		// The screen checks, in order, the number when sending, then the code, the number, the
		// code's length, and whether a code was sent.
		type(one, R.id.et_num, "1380000");
		click(one, R.id.bt_verify);
		assertEquals("手机号码不合法", toast());
		click(one, R.id.tv_next);
		assertEquals("请输入验证码", toast());
		type(one, R.id.et_confirm_num, "1234");
		click(one, R.id.tv_next);
		assertEquals("请输入正确的手机号码", toast());
		type(one, R.id.et_num, "13899999999");
		type(one, R.id.et_confirm_num, "123");
		click(one, R.id.tv_next);
		assertEquals("验证码有误，请重新输入", toast());
		type(one, R.id.et_confirm_num, "1234");
		click(one, R.id.tv_next);
		assertEquals("请等待验证码发送", toast());
		click(one, R.id.bt_verify);
		waitForToast("发送成功");
		type(one, R.id.et_confirm_num, server.lastCode("13899999999"));
		click(one, R.id.tv_next);
		// A valid code for a mobile with no account is refused by the backend.
		waitForToast("该手机号未注册");

		ForgetPsw2Activity two = open(ForgetPsw2Activity.class);
		// Each row holds a password, its confirmation and the toast it must give.
		String[][] steps = {{"", "", "请输入密码"}, {"abc", "", "请输入确认密码"}, {"abcdef", "abcdeg", "两次密码不一致，请重新输入"},
				{" abcdef", " abcdef", "密码首位不能是空格"}, {"abc", "abc", "密码至少6位"}};
		for (String[] s : steps) {
			type(two, R.id.et_psw, s[0]);
			type(two, R.id.et_repsw, s[1]);
			click(two, R.id.tv_submit);
			assertEquals(s[2], toast());
		}
		// Back on the new-password step keeps the screen open and asks for the password.
		back(two);
		assertEquals("请输入您的新密码...", toast());
		assertFalse(two.isFinishing());
	}

	@Test
	public void logOutClearsTheSessionAndOpensLogin() {
		MainActivity3 main = logIn();
		click(main, R.id.rb_mine);
		waitFor(() -> main.findViewById(R.id.log_out) != null);
		click(main, R.id.log_out);
		// This is the confirm button of the logout dialog.
		inDialog(R.id.confirm).performClick();
		next(main, LogInActivity.class);
		assertTrue(main.isFinishing());
		// Auto-login, token, phone and password are all cleared, and the push alias is replaced.
		assertFalse(prefs().getBoolean("isAuto", true));
		assertNull(prefs().getString("TOKEN", null));
		assertNull(prefs().getString("phone", null));
		assertNull(prefs().getString("password", null));
		assertEquals("logout_identifier", JPushInterface.getAlias());
	}

	@Test
	public void backAsksBeforeLeavingOrWantsASecondPress() {
		MainActivity3 main = logIn();
		// The first back asks in a dialog, whose box stops it asking again.
		back(main);
		((CheckBox) inDialog(R.id.cb_exit)).setChecked(true);
		inDialog(R.id.confirm).performClick();
		assertTrue(main.isFinishing());
		// "don't ask again" remembered: a second press within 2 s leaves
		MainActivity3 again = open(MainActivity3.class);
		back(again);
		assertEquals("再按一次退出程序", toast());
		assertFalse(again.isFinishing());
		back(again);
		assertTrue(again.isFinishing());
		LogInActivity login = open(LogInActivity.class);
		// Reset so that the toast read below comes from this screen's press.
		ShadowToast.reset();
		back(login);
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void anExpiredSessionIsClearedAndLoginOpensWithTheBackendsMessage() throws Exception {
		// a screen of its own (WapperActivity): the session ends by a login on another phone
		MainActivity3 main = logIn();
		click(main, R.id.rb_mine);
		// Waiting for the name makes sure the tab loaded with the old session before that session
		// ends.
		waitFor(() -> main.findViewById(R.id.rl_5) != null && text(main, R.id.name).length() > 0);
		// This login ends the session that the UI login started.
		loginElsewhere();
		click(main, R.id.rl_5);
		MyBalanceActivity balance = next(main, MyBalanceActivity.class);
		next(balance, LogInActivity.class);
		assertEquals("登录已过期,请重新登录", toast());
		// Both open screens close once the balance screen learns the session has expired.
		assertTrue(main.isFinishing() && balance.isFinishing());
		assertNull(prefs().getString("TOKEN", null));
		assertNull(prefs().getString("password", null));
		assertEquals("logout_identifier", JPushInterface.getAlias());
		// a tab (BaseFragment): started with a remembered token the backend no longer knows
		ShadowToast.reset();
		// With auto-login on, a remembered token the backend no longer knows still takes the start
		// straight to MainActivity3.
		prefs().edit().putBoolean("isAuto", true).putString("TOKEN", "old").putString("phone", "13800000000").commit();
		MainActivity3 stale = next(open(SplashActivity.class), MainActivity3.class);
		next(stale, LogInActivity.class);
		assertEquals("登录已过期,请重新登录", toast());
		assertNull(prefs().getString("TOKEN", null));
		assertNull(prefs().getString("phone", null));
	}

	@Test
	public void registerActivity1AndRegister2Activity1CarryAPasswordThatLogsIn() throws Exception {
		RegisterActivity1 one = open(RegisterActivity1.class);
		// Each row holds a password, its confirmation and the toast; the third row passes the
		// password checks and stops at the missing code.
		String[][] steps = {{"abcdef", "abcdeg", "两次密码不一致，请重新输入"}, {"abc", "abc", "密码长度至少为6位"},
				{"abcdef", "abcdef", "请输入验证码"}};
		for (String[] s : steps) {
			type(one, R.id.et_psw, s[0]);
			type(one, R.id.et_repsw, s[1]);
			click(one, R.id.register_next);
			assertEquals(s[2], toast());
		}
		type(one, R.id.et_verifi, "1234");
		click(one, R.id.register_next);
		assertEquals("请输入正确的手机号码", toast());
		// This screen shows a confirmation field.
		assertTrue(one.findViewById(R.id.et_repsw).isShown());
		stepOne(one, "13855556666");
		Intent toStep2 = started(one);
		// The password typed at step one travels to step two as an extra.
		assertEquals("abcdef", toStep2.getStringExtra("password"));
		// Register2Activity1 reads these extras, the password among them, and uploads with a token
		prefs().edit().putString("TOKEN", loginElsewhere()).commit();
		Register2Activity1 two = open(Register2Activity1.class, toStep2.setClass(app, Register2Activity1.class));
		int[] ids = {R.id.et_coach_num, R.id.et_personal_num, R.id.et_name};
		String[] missing = {"请输入教练编号", "请输入身份证号码", "请输入姓名"}, values = {"C123", "110101199001011234", "钱七"};
		// Each press names the first empty field, which is then filled.
		for (int i = 0; i < 3; i++) {
			click(two, R.id.register_next);
			assertEquals(missing[i], toast());
			type(two, ids[i], values[i]);
		}
		assertTrue(two.findViewById(R.id.choose_idcard).isShown());
		photo(two, R.id.choose_idcard, false, true);
		// The cropped ID photo is uploaded as soon as it is picked.
		waitForToast("图片上传成功");
		click(two, R.id.register_next);
		next(two, Register3Activity.class);
		// The password chosen at step one logs in.
		logInAs("13855556666", "abcdef");
	}

	@Test
	public void register2Activity2CropsTheFourPhotosAndRegisters() throws Exception {
		RegisterActivity one = open(RegisterActivity.class);
		stepOne(one, "13877778888");
		Intent toStep2 = started(one);
		// The pref is set before opening, since the screen reads it.
		SpUtils.saveStringData(app, "provincecity", "广东省-深圳市");
		Register2Activity2 two = open(Register2Activity2.class, toStep2.setClass(app, Register2Activity2.class));
		int[] slots = {R.id.choose_certificate_front, R.id.choose_certificate_back, R.id.choose_idcard_front, R.id.choose_idcard_back};
		// Every photo goes through the crop; the first comes from the camera.
		for (int i = 0; i < 4; i++) {
			photo(two, slots[i], i == 0, true);
		}
		type(two, R.id.et_name, "孙八");
		type(two, R.id.et_school, "阳光驾校");
		click(two, R.id.register_next);
		next(two, Register3Activity.class);
	}

	@Test
	public void serviceProtolActivityLoadsTheAgreement() throws Exception {
		// The agreement request needs a valid token.
		prefs().edit().putString("TOKEN", loginElsewhere()).commit();
		ServiceProtolActivity p = open(ServiceProtolActivity.class);
		// The text arrives from the backend after the screen opens, so the test waits for it.
		waitFor(() -> text(p, R.id.service_protol).startsWith("教练服务协议"));
		assertEquals("教练条款", text(p, R.id.des));
	}

	@Test
	public void theStartGoesOnWhenTheUpdateCheckGetsAPageInsteadOfJson() throws Exception {
		// Every request gets an HTML error page instead of JSON.
		answering(path -> "<html><body>502 Bad Gateway</body></html>");
		next(open(SplashActivity.class), LogInActivity.class);
	}

	@Test
	public void moreActicity1OffersANewVersionOnTheTapThatFoundIt() {
		server.version().addProperty("ver", 2);
		server.version().addProperty("verchar", "2.0");
		MoreActicity1 more = open(MoreActicity1.class);
		click(more, R.id.rl3);
		// The version dialog follows the check's reply, so the wait looks for the dialog's version
		// view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verchar) != null);
		assertEquals("2.0", inDialog(R.id.verchar).getText().toString());
		assertEquals("有新版本", text(more, R.id.tv_version_info));
		// a check that gets no reply closes its progress dialog
		prefs().edit().putBoolean("isHaveNew", false).commit();
		MoreActicity1 again = open(MoreActicity1.class);
		// With the server unreachable, the check fails.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		click(again, R.id.rl3);
		waitFor(() -> !progressShown());
	}

	@Test
	public void provincesAndCitiesCloseTheirProgressWhenNoneCome() throws Exception {
		// Code 503 with empty data, as when there is nothing to list.
		answering(path -> "{\"code\":503,\"codeMsg\":\"没有更多数据\",\"data\":[]}");
		open(ProvinceActivity.class);
		waitFor(() -> !progressShown());
		open(CityActivity.class, new Intent(app, CityActivity.class).putExtra("province", "北京市"));
		waitFor(() -> !progressShown());
		// Next, no reply comes at all.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		open(ProvinceActivity.class);
		waitFor(() -> !progressShown());
		open(CityActivity.class, new Intent(app, CityActivity.class).putExtra("province", "北京市"));
		waitFor(() -> !progressShown());
		// Next, a refusal whose message must be shown.
		answering(path -> "{\"code\":501,\"codeMsg\":\"服务器繁忙\"}");
		workers(() -> open(ProvinceActivity.class));
		assertEquals("服务器繁忙", toast());
		assertFalse(progressShown());
		ShadowToast.reset();
		workers(() -> open(CityActivity.class, new Intent(app, CityActivity.class).putExtra("province", "北京市")));
		assertEquals("服务器繁忙", toast());
		assertFalse(progressShown());
	}

	@Test
	public void forgetPasswordStepsLiveThroughANetworkFailure() {
		ForgetPswActivity one = open(ForgetPswActivity.class);
		type(one, R.id.et_num, "13800000000");
		click(one, R.id.bt_verify);
		waitForToast("发送成功");
		type(one, R.id.et_confirm_num, server.lastCode("13800000000"));
		// From here the backend cannot be reached.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		workers(() -> click(one, R.id.tv_next));
		// Step two is opened directly with the extras step one would give.
		ForgetPsw2Activity two = open(ForgetPsw2Activity.class, new Intent(app, ForgetPsw2Activity.class)
				.putExtra("phone", "13800000000").putExtra("uniqid", "u").putExtra("verify", "1234"));
		type(two, R.id.et_psw, "654321");
		type(two, R.id.et_repsw, "654321");
		workers(() -> click(two, R.id.tv_submit));
		assertFalse(progressShown());
	}

	@Test
	public void refusedRequestsEndTheirThreadsWithTheBackendsMessage() throws Exception {
		RegisterActivity1 one = open(RegisterActivity1.class);
		// The number is the right length but has a letter; the toast shows the backend's refusal.
		type(one, R.id.et_num, "1385555666x");
		workers(() -> click(one, R.id.bt_getnum));
		assertEquals("手机号码格式错误", toast());
		type(one, R.id.et_psw, "abcdef");
		type(one, R.id.et_repsw, "abcdef");
		type(one, R.id.et_num, "13855556666");
		// A code that surely differs from the one sent.
		type(one, R.id.et_verifi, "0000".equals(server.lastCode("13855556666")) ? "1111" : "0000");
		workers(() -> click(one, R.id.register_next));
		assertEquals("验证码错误,请重新获取", toast());
		// The phone change screens need a valid token and the current mobile.
		prefs().edit().putString("TOKEN", loginElsewhere()).putString("mobile", "13800000000").commit();
		ChangePhoneActivity change = open(ChangePhoneActivity.class);
		type(change, R.id.et_confirm_num, "1234");
		workers(() -> click(change, R.id.tv_next));
		// Asking to verify without having sent a code is refused.
		assertEquals("请获取验证码", toast());
		ChangePhoneActivity2 change2 = open(ChangePhoneActivity2.class, new Intent(app, ChangePhoneActivity2.class)
				.putExtra("old_uniqid", "u").putExtra("old_verify", "1234"));
		type(change2, R.id.new_phone, "13900000000");
		type(change2, R.id.et_confirm_num, "1234");
		workers(() -> click(change2, R.id.tv_confirm));
		assertEquals("原手机验证码错误", toast());
		ForgetPswActivity forget = open(ForgetPswActivity.class);
		type(forget, R.id.et_num, "1389999999x");
		workers(() -> click(forget, R.id.bt_verify));
		assertEquals("手机号码格式错误", toast());
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.et_num, "1383333444x");
		workers(() -> click(reg, R.id.bt_getnum));
		assertEquals("手机号码格式错误", toast());
		type(reg, R.id.et_num, "13833334444");
		type(reg, R.id.et_verifi, "1234");
		workers(() -> click(reg, R.id.register_next));
		assertEquals("请重新获取验证码", toast());
		assertFalse(progressShown());
		// an empty reply to the phone change ends its thread quietly
		answering(path -> "");
		// The same confirm, now against a server that sends back an empty body.
		workers(() -> click(change2, R.id.tv_confirm));
	}

	@Test
	public void registrationStepTwoEndsItsProgressWhenAnUploadOrTheSubmitFails() throws Exception {
		// Both step-two screens, with cropping and without, go through the same failures.
		for (Class<? extends Activity> c : List.of(Register2Activity.class, Register2Activity2.class)) {
			Activity two = filled(c);
			// Uploads succeed but the submit gets an empty reply, which must still close the
			// progress.
			answering(path -> path.endsWith("upload") ? "{\"code\":0,\"data\":{\"filename\":\"upload/1.jpg\"}}" : "");
			click(two, R.id.register_next);
			waitFor(() -> !progressShown());
			// A refused submit shows the backend's message.
			answering(path -> "{\"code\":502,\"codeMsg\":\"验证码错误,请重新获取\"}");
			workers(() -> click(two, R.id.register_next));
			assertEquals("验证码错误,请重新获取", toast());
			stopOther();
			Activity again = filled(c);
			// With no server reachable, the uploads fail and the progress closes.
			System.setProperty("coachcar.server", "http://127.0.0.1:1");
			click(again, R.id.register_next);
			waitFor(() -> !progressShown());
			// A refused upload shows its message.
			answering(path -> "{\"code\":501,\"codeMsg\":\"没有上传文件\"}");
			click(again, R.id.register_next);
			waitForToast("没有上传文件");
			stopOther();
		}
		Register2Activity1 one = open(Register2Activity1.class);
		type(one, R.id.et_coach_num, "C123");
		type(one, R.id.et_personal_num, "110101199001011234");
		type(one, R.id.et_name, "钱七");
		// For Register2Activity1, an empty reply closes the progress, and a refusal shows the
		// screen's own message rather than the backend's.
		answering(path -> "");
		click(one, R.id.register_next);
		waitFor(() -> !progressShown());
		answering(path -> "{\"code\":502,\"codeMsg\":\"验证码错误,请重新获取\"}");
		workers(() -> click(one, R.id.register_next));
		assertEquals("请核对信息", toast());
	}

	@Test
	public void aCancelledCameraOpensNoCropAndACameraPhotoSurvivesARecreatedScreen() throws Exception {
		for (Class<? extends Activity> c : List.of(Register2Activity1.class, Register2Activity2.class)) {
			Activity two = open(c);
			int slot = c == Register2Activity1.class ? R.id.choose_idcard : R.id.choose_certificate_front;
			click(two, slot);
			inDialog(R.id.from_camera).performClick();
			// A cancelled camera must not lead to a crop request.
			shadowOf(two).receiveResult(request(two).intent, Activity.RESULT_CANCELED, null);
			assertNull(request(two));
		}
		for (Class<? extends Activity> c : List.of(Register2Activity.class, Register2Activity2.class)) {
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c).setup();
			click(ctl.get(), R.id.choose_certificate_back);
			inDialog(R.id.from_camera).performClick();
			IntentForResult req = request(ctl.get());
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The picture is written before the screen is recreated.
			Files.write(new File(out.getPath()).toPath(), jpeg());
			ctl.recreate();
			// The new instance gets the result with no data, so it must have kept the camera's
			// output file through recreation.
			shadowOf(ctl.get()).callOnActivityResult(req.requestCode, Activity.RESULT_OK, null);
			if (c == Register2Activity2.class) {
				req = request(ctl.get());
				shadowOf(ctl.get()).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));
			}
			assertNotNull(((ImageView) ctl.get().findViewById(R.id.certificate_back)).getDrawable());
		}
	}

	@Test
	public void aLargeGalleryPhotoIsDecodedScaledDown() throws Exception {
		Register2Activity two = open(Register2Activity.class);
		click(two, R.id.choose_certificate_front);
		inDialog(R.id.from_local).performClick();
		IntentForResult req = request(two);
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		// A 2000 by 1600 gallery picture must be shown no wider than 500 px.
		Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, big);
		Uri uri = Uri.parse("content://media/external/images/media/big");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(big.toByteArray()));
		shadowOf(two).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Bitmap shown = ((BitmapDrawable) ((ImageView) two.findViewById(R.id.certificate_pic)).getDrawable()).getBitmap();
		assertTrue(shown.getWidth() + "", shown.getWidth() <= 500);
	}
}
