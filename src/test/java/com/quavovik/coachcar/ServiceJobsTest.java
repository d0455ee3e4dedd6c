/*
 * Robolectric tests that drive the coach app's service and address screens against a local backend
 * through the helpers inherited from AppTest, then check both the screen and the backend's stored
 * state. The private helpers sit on top of those inherited ones: post reads the backend directly
 * with the saved token, serviceTab and detail open the service list and one service, pick runs a
 * child screen and hands its result back, and networkFails and networkBack switch the server
 * property so a test can make requests fail and then succeed again. post only works after logIn,
 * because it sends the TOKEN the login stored in prefs.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavovik.coachcar.activity.AddServiceActivity;
import com.quavovik.coachcar.activity.AddressActivity;
import com.quavovik.coachcar.activity.AddressActivity1;
import com.quavovik.coachcar.activity.AddressDetailActivity;
import com.quavovik.coachcar.activity.CategoryActivity;
import com.quavovik.coachcar.activity.EditServiceActiviy;
import com.quavovik.coachcar.activity.LocationBySelfAcitivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.MyMapActivity;
import com.quavovik.coachcar.activity.MyServiceAddressActivity;
import com.quavovik.coachcar.activity.ServiceConceptActivity;
import com.quavovik.coachcar.activity.ServiceRoundDayActivity;
import com.quavovik.coachcar.activity.ServiceDetailActivity;
import com.quavovik.coachcar.activity.SubjectActivity;
import com.quavovik.coachcar.activity.TimePickActivity;
import com.quavovik.coachcar.domain.Address;
import com.quavovik.coachcar.domain.ServiceList;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.pager.ServicePager;
import com.quavovik.coachcar.spinnerwheel.ActivitySubscribeTime;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.Consumer;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceJobsTest extends AppTest {
	private static final String API = "http://api.coach.example/coach.php/";

	/** Posts to the backend as the logged-in coach; returns its reply. */
	private JSONObject post(String path, Object... kv) throws Exception {
		// kv alternates key and value, so post("Service/info", "sid", 1) sends {sid=1}; an odd
		// count throws at kv[i + 1] and a non-String key throws on the cast.
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], kv[i + 1]);
		}
		// Before any login there is no TOKEN, so null is passed as the token.
		String token = prefs().getString("TOKEN", null);
		return new JSONObject(ConnectNetUtils.postData(API + path, params, token));
	}

	/**
	 * Opens the service tab and waits until its adapter holds at least one row, so a tab with no
	 * services never meets the wait.
	 */
	private ListView serviceTab(MainActivity3 main) {
		click(main, R.id.rb_service);
		ListView lv = (ListView) main.findViewById(R.id.lv_service);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/** Turns the wheel by the given number of items (a drag up moves to later items). */
	private void turn(Activity a, int wheel, int items) {
		ViewGroup w = (ViewGroup) a.findViewById(wheel);
		// The drag distance is the item count times the first child's height, which assumes equal
		// rows: with rows 40 px high, items = 2 drags up 80 px and items = -1 drags down 40 px.
		drag(w, w.getWidth() / 2, w.getHeight() / 2, 0, -items * w.getChildAt(0).getHeight());
		// Advances the main looper's clock a second so the wheel's fling and snap finish before
		// the caller reads or clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it settles
	}

	/** Waits for `from` to start c, lets act work on it, and hands its result back to `from`. */
	private <T extends Activity> T pick(Activity from, Class<T> c, Consumer<T> act) {
		// The order matters: the child must exist before act runs on it, and its result is passed
		// back only after act has set it.
		T child = next(from, c);
		act.accept(child);
		returnResult(from, child);
		return child;
	}

	private void confirmShows(Activity a, String toast) {
		click(a, R.id.tv_confirm);
		// Reads the latest toast straight after the click, so the validation has to toast
		// synchronously; if no new toast came, an earlier one would be compared.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private ServiceDetailActivity detail(MainActivity3 main, ListView lv, int position) {
		// The position is used as the child index and the id, which match the adapter position
		// only while the list's first visible row is 0.
		lv.performItemClick(lv.getChildAt(position), position, position);
		ServiceDetailActivity d = next(main, ServiceDetailActivity.class);
		// The detail is treated as loaded once its hours text is non-empty.
		waitFor(() -> text(d, R.id.service_hour).length() > 0);
		return d;
	}

	/** A tap (down and up) at (x, y) in the view. */
	private void tap(View v, float x, float y) {
		// Both events share the down time t and the same point, and the up comes 50 ms later, so
		// the view sees a short tap with no movement.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean progressShows() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a ProgressDialog counts; if a different dialog is the latest one, this returns
		// false even while a progress dialog is still open.
		return d instanceof ProgressDialog && d.isShowing();
	}

	private void networkFails() {
		// Points the app's server at loopback port 1, so later requests fail to connect.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
	}

	private void networkBack() {
		// Restores the address of the inherited local server.
		System.setProperty("coachcar.server", "http://127.0.0.1:" + server.port());
	}

	/** Pulls the list up for more rows and waits for its footer to say the load failed. */
	private void pullUpFails(ListView lv) {
		// The list's parent is the pull-to-refresh layout, and its child at index 2 is taken to be
		// the footer text.
		ViewGroup refresh = (ViewGroup) lv.getParent();
		// Starts 20 px above the bottom and drags 400 px up to trigger the load of more rows.
		drag(refresh, 100, refresh.getHeight() - 20, 0, -400);
		TextView foot = (TextView) refresh.getChildAt(2);
		waitFor(() -> "加载失败".equals(foot.getText().toString()));
	}

	@Test
	public void myServicesLoadMoreOnPullUpAndARowSwitchPostsItsNewState() throws Exception {
		MainActivity3 main = logIn();
		// Nine new services plus the two in the seed make 11, while only 10 show at first, so the
		// 11th has to come from the pull-up.
		for (int i = 0; i < 9; i++) {
			post("Service/add", "said", 1, "type", 2, "course", 1, "price", 100, "explain", "x" + i, "start", 8, "end", 9,
					"minute", 0, "mon", 1);
		}
		ListView lv = serviceTab(main);
		assertEquals(10, lv.getAdapter().getCount());
		// The list must show its last row before the pull-up counts as a request for more.
		lv.setSelection(9);
		waitFor(() -> lv.getLastVisiblePosition() == 9);
		View refresh = (View) lv.getParent();
		drag(refresh, 100, refresh.getHeight() - 20, 0, -400);
		waitFor(() -> lv.getAdapter().getCount() == 11);
		lv.setSelection(10);
		waitFor(() -> lv.getLastVisiblePosition() == 10);
		// the seed's service 1, open, comes last; its switch closes it
		View row = lv.getChildAt(10 - lv.getFirstVisiblePosition());
		assertEquals("C1/科目二", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals("¥120.00元/小时", ((TextView) row.findViewById(R.id.tv_service_money)).getText().toString());
		row.findViewById(R.id.sb_state).performClick();
		waitForToast("修改成功");
		assertEquals("关", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
		// Status 0 in the backend shows that the switch posted the closed state, not only that the
		// label changed.
		assertEquals(0, post("Service/info", "sid", 1).getJSONObject("data").getInt("status"));
	}

	@Test
	public void aServiceShowsItsDetailAndSwitchesThroughTheDialog() throws Exception {
		knownPlace("北京市海淀区西二旗练车场", "北京市");
		MainActivity3 main = logIn();
		// Row 1 is the seed's service 1, the second of the two seeded rows.
		ServiceDetailActivity d = detail(main, serviceTab(main), 1);
		// the map's geocoder found the training ground: its address shows and its pin is placed
		waitFor(() -> "北京市海淀区西二旗练车场".equals(text(d, R.id.address)));
		assertEquals("C1/科目二", text(d, R.id.subject));
		assertTrue(text(d, R.id.servicenum).startsWith("编号：S"));
		assertEquals("¥120.00元/小时", text(d, R.id.price));
		assertEquals("8:00-18:00", text(d, R.id.service_hour));
		assertEquals("开", text(d, R.id.service_tv_status));
		assertTrue(d.findViewById(R.id.one).isSelected() && !d.findViewById(R.id.six).isSelected());
		click(d, R.id.rl4);
		// The dialog's change button flips the state, and the detail updates its label once the
		// request returns.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change).performClick();
		waitFor(() -> "关".equals(text(d, R.id.service_tv_status)));
		assertEquals(0, post("Service/info", "sid", 1).getJSONObject("data").getInt("status"));
	}

	@Test
	public void deletingAServiceFromItsDetailDropsItFromTheList() {
		MainActivity3 main = logIn();
		ListView lv = serviceTab(main);
		ServiceDetailActivity d = detail(main, lv, 0);
		click(d, R.id.delete);
		// Thread watching starts just before the click that sends the delete, so threadsEndCleanly
		// checks that request's thread.
		watchThreads();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		// The detail closes at once on confirm, before the backend's success toast arrives.
		assertTrue(d.isFinishing());
		waitForToast("删除成功");
		threadsEndCleanly();
		backTo(main);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The row that remains is sid 1, so row 0, the other seeded service, was the one deleted.
		assertEquals(1, ((ServiceList) lv.getAdapter().getItem(0)).sid);
	}

	@Test
	public void addingAServiceChecksTheFormAndListsItOnTheServiceTab() {
		MainActivity3 main = logIn();
		serviceTab(main);
		click(main, R.id.iv_more);
		AddServiceActivity add = next(main, AddServiceActivity.class);
		// Each confirm is refused with the message for the first field still empty, in the order
		// subject, course, address, price, days, description, time.
		confirmShows(add, "请选择科目");
		click(add, R.id.add_rl1);
		pick(add, SubjectActivity.class, s -> click(s, R.id.rl_3));
		confirmShows(add, "请选择课程");
		click(add, R.id.add_category);
		pick(add, CategoryActivity.class, c -> click(c, R.id.rl_c2));
		assertEquals("C2/自动档", text(add, R.id.tv_category));
		confirmShows(add, "请选择练习地址");
		click(add, R.id.add_rl2);
		pick(add, MyServiceAddressActivity.class, m -> {
			ListView lv = (ListView) m.findViewById(R.id.history_address);
			waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
			lv.performItemClick(lv.getChildAt(0), 0, 0);
		});
		assertEquals("北京市海淀区上地考场", text(add, R.id.addservice_address));
		confirmShows(add, "请输入费用");
		// Two decimal points are a format error; later "." alone is one too.
		type(add, R.id.add_price, "1.2.3");
		confirmShows(add, "费用格式错误");
		type(add, R.id.add_price, "88.5");
		confirmShows(add, "服务周期至少选择一天");
		click(add, R.id.add_rl5);
		pick(add, ServiceRoundDayActivity.class, r -> {
			click(r, R.id.cb_day6);
			click(r, R.id.cb_day7);
			click(r, R.id.tv_ok);
		});
		assertTrue(add.findViewById(R.id.six).isSelected() && !add.findViewById(R.id.five).isSelected());
		confirmShows(add, "请简单说明服务");
		type(add, R.id.service_description, "周末科目三路考");
		confirmShows(add, "请选择服务时间");
		click(add, R.id.add_rl4);
		pick(add, ActivitySubscribeTime.class, t -> {
			// Two items down from the start position lands on 09, and the end wheel moves along to
			// 10; the end then turned back one item to 09 equals the start and is refused.
			turn(t, R.id.start_hour, 2); // 09, and the end wheel follows to 10
			turn(t, R.id.end_hour, -1); // 09
			click(t, R.id.determine);
			assertEquals("请选择正确的时间段", ShadowToast.getTextOfLatestToast());
			turn(t, R.id.end_hour, 3); // 12
			click(t, R.id.determine);
		});
		assertEquals("9:00-12:00", text(add, R.id.add_time));
		// The price is broken again after the time is set, to show the format check still runs
		// once every other field is filled.
		type(add, R.id.add_price, ".");
		confirmShows(add, "费用格式错误");
		type(add, R.id.add_price, "88.5");
		click(add, R.id.tv_confirm);
		waitForToast("添加成功");
		// Adding opens the main screen again; its list now has the two seeded services plus the
		// new one at row 0.
		ListView lv = serviceTab(next(add, MainActivity3.class));
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getChildAt(0);
		assertEquals("C2/科目三", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals("9:00-12:00", ((TextView) row.findViewById(R.id.tv_service_time)).getText().toString());
		assertEquals("北京市海淀区上地考场", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void editingAServiceWithANewAddressTappedOnTheMapSavesItAndReloadsTheDetail() throws Exception {
		// The simulated GPS fix is in place before the screens open, so the location map centres
		// on it and a tap at its centre gives back these coordinates.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.99);
		fix.setLongitude(116.48);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MainActivity3 main = logIn();
		ServiceDetailActivity d = detail(main, serviceTab(main), 1);
		click(d, R.id.tv_edit);
		EditServiceActiviy edit = next(d, EditServiceActiviy.class);
		assertEquals("C1/手动档", text(edit, R.id.tv_category));
		assertEquals("科目二", text(edit, R.id.add_subject));
		assertEquals("120.00", text(edit, R.id.add_price));
		assertEquals("8:00-18:00", text(edit, R.id.add_time));
		// "？" shows the tip over the form, which stays
		click(edit, R.id.cb8);
		// The tip dialog opens over the edit form without closing it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing() && !edit.isFinishing());
		type(edit, R.id.add_price, ".");
		// Here a lone "." is reported as a missing price, unlike the add form, which reports it as
		// a format error.
		confirmShows(edit, "请输入费用");
		type(edit, R.id.add_price, "99");
		click(edit, R.id.add_rl2);
		pick(edit, MyServiceAddressActivity.class, m -> {
			click(m, R.id.tv_add_new_address);
			assertEquals("请在地图上标识位置", ShadowToast.getTextOfLatestToast());
			click(m, R.id.rl);
			pick(m, LocationBySelfAcitivity.class, l -> {
				// Confirming before any tap on the map is refused.
				confirmShows(l, "您还没有手动点击练车的地址");
				View map = l.findViewById(R.id.bmapView);
				tap(map, map.getWidth() / 2f, map.getHeight() / 2f); // the map has centred on the phone's fix
				click(l, R.id.tv_confirm);
			});
			assertEquals("已确认练车地址", text(m, R.id.tv_des_address));
			// With a place confirmed but no address typed, adding asks for the address text.
			click(m, R.id.tv_add_new_address);
			assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
			type(m, R.id.et_address, "北京市朝阳区望京练车场");
			click(m, R.id.tv_add_new_address);
		});
		assertEquals("北京市朝阳区望京练车场", text(edit, R.id.addservice_address));
		click(edit, R.id.tv_confirm);
		waitForToast("修改成功");
		waitFor(edit::isFinishing);
		// The result is delivered to the detail by hand, from the edit screen's intent, result
		// code and data.
		shadowOf(d).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> "¥99.00元/小时".equals(text(d, R.id.price)));
		JSONObject saved = post("Service/info", "sid", 1).getJSONObject("data");
		assertEquals("北京市朝阳区望京练车场", saved.getString("address"));
		// The saved coordinates match the GPS fix within 1e-9, so the tapped map centre reached
		// the backend unchanged.
		assertEquals(39.99, saved.getDouble("latitude"), 1e-9);
		assertEquals(116.48, saved.getDouble("longitude"), 1e-9);
	}

	@Test
	public void addressActivityAddsTheCurrentPlaceAndMyMapReturnsATappedMarkersAddress() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.01);
		fix.setLongitude(116.33);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		knownPlace("北京市海淀区清河练车场", "北京市");
		logIn();
		MyMapActivity map = open(MyMapActivity.class);
		click(map, R.id.tv_add);
		// the current place, found from the GPS fix, is added as an address
		AddressActivity add = pick(map, AddressActivity.class, a -> {
			// The current address appears only once the GPS fix has been turned into an address.
			waitFor(() -> text(a, R.id.tv_des_address).equals("当前位置:北京市海淀区清河练车场"));
			// a search in the city finds nothing without map data
			type(a, R.id.et_address, "驾校");
			waitForToast("未找到结果");
			click(a, R.id.tv_des_address);
		});
		// MyMapActivity reloads on result 100 only when it comes with an Intent
		assertEquals(100, shadowOf(add).getResultCode());
		assertTrue(shadowOf(add).getResultIntent() != null);
		// Entry 0 of the backend's address list is the one just added.
		JSONObject added = post("Address/lists").getJSONArray("data").getJSONObject(0);
		assertEquals("北京市海淀区清河练车场", added.getString("address"));
		assertEquals(40.01, added.getDouble("latitude"), 1e-9);
		// a tap on a marker returns its address
		View surface = ((ViewGroup) map.findViewById(R.id.bmapView)).getChildAt(0);
		// Each pass taps the map surface on a 6 px grid and stops as soon as a tap finishes the
		// map screen; waitFor repeats the pass until a marker is hit.
		waitFor(() -> {
			for (int y = 0; y < surface.getHeight() && !map.isFinishing(); y += 6) {
				for (int x = 0; x < surface.getWidth() && !map.isFinishing(); x += 6) {
					tap(surface, x, y);
				}
			}
			return map.isFinishing();
		});
		// A marker tap ends the map screen with result code 10.
		assertEquals(10, shadowOf(map).getResultCode());
		Address.AddressDetail a = (Address.AddressDetail) shadowOf(map).getResultIntent().getSerializableExtra("address");
		// Which seeded marker the scan hits first is not fixed, so the expected address follows
		// the returned said.
		assertEquals(a.said == 1 ? "北京市海淀区西二旗练车场" : "北京市海淀区上地考场", a.address);
	}

	@Test
	public void addressActivity1DeletesASwipedRow() throws Exception {
		logIn();
		AddressActivity1 a = open(AddressActivity1.class);
		ListView lv = (ListView) a.findViewById(R.id.history_address);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		// Drags left from the right edge by half the list's width; a positive scrollX shows the
		// row slid open, revealing the delete button at child 1's first child.
		drag(lv, lv.getWidth() - 10, row.getHeight() / 2, -lv.getWidth() / 2, 0);
		assertTrue(row.getScrollX() > 0);
		watchThreads();
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		waitForToast("删除成功");
		threadsEndCleanly();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, post("Address/lists").getJSONArray("data").length());
		// a delete whose request fails ends its thread quietly
		networkFails();
		ViewGroup last = (ViewGroup) lv.getChildAt(0);
		drag(lv, lv.getWidth() - 10, last.getHeight() / 2, -lv.getWidth() / 2, 0);
		watchThreads();
		((ViewGroup) last.getChildAt(1)).getChildAt(0).performClick();
		threadsEndCleanly();
	}

	@Test
	public void servicePagerSwitchSendsTheChosenStateAndFailuresFinish() throws Exception {
		logIn();
		// ServicePager is hosted in a plain Activity; initData starts the list load that fills
		// lv_service.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ServicePager pager = new ServicePager(host);
		host.setContentView(pager.getRootView());
		pager.initData();
		ListView lv = (ListView) host.findViewById(R.id.lv_service);
		waitFor(() -> lv.getChildCount() == 2);
		// the seed's service 1, open, comes last; its switch closes it
		View row = lv.getChildAt(1);
		watchThreads();
		row.findViewById(R.id.sb_state).performClick();
		waitForToast("修改成功");
		threadsEndCleanly();
		assertEquals("关", text(row, R.id.tv_state));
		assertEquals(0, post("Service/info", "sid", 1).getJSONObject("data").getInt("status"));
		// without the network: the progress dialog goes, the footer finishes, the list empties
		networkFails();
		row.findViewById(R.id.sb_state).performClick();
		// After a failed switch request the progress dialog is dismissed.
		waitFor(() -> !progressShows());
		pullUpFails(lv);
		// A failed reload hides the list; the next successful one shows it again with both rows.
		pager.initData();
		waitFor(() -> lv.getVisibility() == View.GONE);
		// and shows again when a load succeeds
		networkBack();
		pager.initData();
		waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getChildCount() == 2);
	}

	@Test
	public void theServiceTabShowsAgainAfterAFailedLoadAndFailedStepsFinish() {
		MainActivity3 main = logIn();
		networkFails();
		// Opening the tab with the network down makes the load fail with the error toast.
		click(main, R.id.rb_service);
		waitForToast("操作失败");
		networkBack();
		// With the server back, returning to the main screen lets the tab load its list again.
		backTo(main);
		ListView lv = (ListView) main.findViewById(R.id.lv_service);
		waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getChildCount() == 2);
		View row = lv.getChildAt(1);
		watchThreads();
		row.findViewById(R.id.sb_state).performClick();
		waitForToast("修改成功");
		threadsEndCleanly();
		networkFails();
		row.findViewById(R.id.sb_state).performClick();
		// A failed switch request closes its progress dialog, and the pull-up after it also ends
		// with the failure footer.
		waitFor(() -> !progressShows());
		pullUpFails(lv);
	}

	@Test
	public void myServiceAddressFailuresFinishTheFooterAndTheDialog() {
		logIn();
		MyServiceAddressActivity m = open(MyServiceAddressActivity.class);
		ListView lv = (ListView) m.findViewById(R.id.history_address);
		waitFor(() -> lv.getChildCount() == 2);
		networkFails();
		pullUpFails(lv);
		click(m, R.id.rl);
		// The location screen is not run; its result (code 100 and coordinates) is delivered
		// straight to the address screen.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), 100,
				new Intent().putExtra("latitude", 39.99).putExtra("longitude", 116.48));
		type(m, R.id.et_address, "北京市朝阳区望京练车场");
		// Clearing the toasts makes waitForToast match only a toast from this click.
		ShadowToast.reset();
		click(m, R.id.tv_add_new_address);
		waitForToast("操作失败");
		waitFor(() -> !progressShows());
		// A failed add leaves the screen open so the address can be sent again.
		assertFalse(m.isFinishing());
	}

	@Test
	public void addressActivityStaysWhenTheCurrentPlaceIsRefused() {
		logIn();
		AddressActivity a = open(AddressActivity.class);
		// the phone has no fix yet, so there is no current address to add
		click(a, R.id.tv_des_address);
		waitForToast("操作失败");
		waitFor(() -> !progressShows());
		assertFalse(a.isFinishing());
	}

	@Test
	public void addressDetailStopsLocatingWhenItCloses() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.99);
		fix.setLongitude(116.48);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Intent i = new Intent(app, AddressDetailActivity.class).putExtra("latitude", 40.01).putExtra("longitude", 116.33)
				.putExtra("addressDetail", "北京市海淀区清河练车场");
		ActivityController<AddressDetailActivity> c = Robolectric.buildActivity(AddressDetailActivity.class, i).setup();
		// Lets the screen run its location work for three seconds before it is torn down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Once the destroyed screen has idled, no task is left on the main looper, so nothing
		// keeps asking for location.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void serviceConceptEndsItsThreadAndDialog() {
		Intent i = new Intent(app, ServiceConceptActivity.class).putExtra("conceptto", "耐心");
		ServiceConceptActivity out = open(ServiceConceptActivity.class, i);
		watchThreads();
		// Without a login the confirm toasts a request to log in, and no progress dialog is left
		// showing.
		click(out, R.id.tv_confirm);
		waitForToast("请登录...");
		threadsEndCleanly();
		assertFalse(progressShows());
		logIn();
		ServiceConceptActivity in = open(ServiceConceptActivity.class, i);
		watchThreads();
		click(in, R.id.tv_confirm);
		waitForToast("修改成功");
		threadsEndCleanly();
		// Once logged in, a successful save closes the screen.
		assertTrue(in.isFinishing());
	}

	@Test
	public void timePickReturnsTheServiceTimeAndWantsAnHourAtLeast() {
		Intent i = new Intent(app, TimePickActivity.class).putExtra("servicetime", "8:00-18:00");
		TimePickActivity t = open(TimePickActivity.class, i);
		TimePicker start = (TimePicker) t.findViewById(R.id.start), end = (TimePicker) t.findViewById(R.id.end);
		// "8:00-18:00" is split into the starting hours 8 and 18.
		assertEquals(8, (int) start.getCurrentHour());
		assertEquals(18, (int) end.getCurrentHour());
		start.setCurrentHour(9);
		end.setCurrentHour(9);
		// A range of 9 to 9 is refused as shorter than an hour.
		confirmShows(t, "服务时间至少一个小时");
		end.setCurrentHour(11);
		click(t, R.id.tv_confirm);
		assertEquals(1, shadowOf(t).getResultCode());
		// Result code 1 carries the range in "duration", with the hour written without a leading
		// zero.
		assertEquals("9:00-11:00", shadowOf(t).getResultIntent().getStringExtra("duration"));
	}
}
