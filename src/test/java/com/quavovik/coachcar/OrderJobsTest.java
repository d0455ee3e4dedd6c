/*
 * Runs the coach's order screens end to end against the test backend. It covers the main tabs,
 * today's hourly schedule grid with its date strip, and order details with map, call, cancel and
 * confirm. It also covers completing an order by scanning a QR code, calendar notes, past orders,
 * and how each pull, load or action ends when the backend can't be reached. dead and live switch
 * the coachcar.server property between a closed port and the test server, and settle lets real
 * time pass between gestures. Grid positions are the hour minus 7, since the grid starts at 7:00,
 * and slot, openOrder and the grid clicks all use that offset.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavovik.coachcar.activity.AddCalenderActivity;
import com.quavovik.coachcar.activity.AddServiceActivity;
import com.quavovik.coachcar.activity.AddressDetailActivity;
import com.quavovik.coachcar.activity.CalenderConentActivity;
import com.quavovik.coachcar.activity.HistoryOrderActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.MipcaActivityCapture;
import com.quavovik.coachcar.activity.MyBalanceActivity;
import com.quavovik.coachcar.activity.MyMapActivity;
import com.quavovik.coachcar.activity.OrderDetailActivity;
import com.quavovik.coachcar.activity.UserInfoActivity;
import com.quavovik.coachcar.domain.OrderIndex;
import com.quavovik.coachcar.fragment.MyOrderFragment;
import com.quavovik.coachcar.fragment.MyPersonalFragment;
import com.quavovik.coachcar.fragment.MyServiceFragment;
import com.quavovik.coachcar.pager.OrderPager;
import com.quavovik.coachcar.pager.OrderPager1;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The order jobs: main screen, day schedule, order details, confirm, cancel, QR completion, notes, history. */
public class OrderJobsTest extends AppTest {

	@Test
	public void mainScreenSwitchesTabsAndOpensTheirMoreScreen() {
		MainActivity3 main = logIn();
		// shown returns the fragment that is visible and has its menu enabled; each tab's iv_more
		// then starts a different screen.
		assertTrue(shown(main) instanceof MyOrderFragment);
		click(main, R.id.iv_more);
		assertStarts(main, MipcaActivityCapture.class);
		click(main, R.id.rb_service);
		assertTrue(shown(main) instanceof MyServiceFragment);
		click(main, R.id.iv_more);
		assertStarts(main, AddServiceActivity.class);
		click(main, R.id.rb_mine);
		assertTrue(shown(main) instanceof MyPersonalFragment);
		click(main, R.id.iv_more);
		assertStarts(main, MyBalanceActivity.class);
	}

	@Test
	public void scheduleShowsTheDaysHoursLoadsATappedDateAndReloadsOnPull() {
		MainActivity3 main = logIn();
		GridView grid = grid(main);
		AdapterView<?> hlv = (AdapterView<?>) main.findViewById(R.id.hlv);
		// Waits for the seven-day date strip before the grid is read.
		waitFor(() -> hlv.getAdapter() != null && hlv.getAdapter().getCount() == 7);
		assertEquals(15, grid.getCount()); // 7:00 to 21:00
		// Type 0 marks a free hour; in the seed, 9:00 holds a booked order and 18:00 a note.
		assertEquals(0, slot(grid, 8).getType());
		assertEquals("李明", slot(grid, 9).getOrder_username());
		assertEquals("车辆保养", slot(grid, 18).getCalendar_content());
		// Builds the 9:00 cell straight from the adapter at position 9 - 7 = 2, to check its text
		// without laying out the grid.
		View cell = grid.getAdapter().getView(9 - 7, null, grid);
		assertEquals("李明", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已支付", ((TextView) cell.findViewById(R.id.tv_state)).getText().toString());

		hlv.performItemClick(null, 1, 1); // tomorrow
		// Tomorrow's 9:00 is free and its 10:00 holds order 5.
		waitFor(() -> slot(grid, 9).getType() == 0);
		assertEquals(5, slot(grid, 10).getId());

		// The refresh sets a new adapter, so an identity check shows the reload has ended; 10:00
		// still holds order 5, so the strip's choice of tomorrow survives the pull.
		Object before = grid.getAdapter();
		drag(main.findViewById(R.id.refresh_view), 100, 300, 0, 400);
		waitFor(() -> grid.getAdapter() != before);
		assertEquals(5, slot(grid, 10).getId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes only real images
	public void orderDetailsShowTheOrderAndLeadToMapCallAndStudent() {
		// 9:00 today is the seeded paid order.
		OrderDetailActivity detail = openOrder(logIn(), 9);
		assertEquals("C1/科目二", text(detail, R.id.tv_subject));
		// Only the pattern is checked: the label, D, any eight digits, then 0001.
		assertTrue(text(detail, R.id.tv_ordernum).matches("订单号：D\\d{8}0001"));
		assertTrue(text(detail, R.id.tv_pretime).endsWith(" 09:00-11:00"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_opera).getVisibility());
		assertEquals("李明", text(detail, R.id.txt_usename));
		assertEquals("性别 : 男", text(detail, R.id.txt_sex));
		assertEquals("13900000001", text(detail, R.id.txt_user_phone));
		assertEquals("北京市海淀区西二旗练车场", text(detail, R.id.tv_address));
		ImageView avatar = (ImageView) detail.findViewById(R.id.img_circular_avatar);
		waitFor(() -> avatar.getDrawable() != null);
		assertEquals(16, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()); // the seed's image

		click(detail, R.id.rl_training_address);
		AddressDetailActivity map = next(detail, AddressDetailActivity.class);
		assertEquals("练车地址：北京市海淀区西二旗练车场", text(map, R.id.tv_address_detail));
		// The map screen receives the latitude as an intent extra; 1e-6 allows for double
		// rounding.
		assertEquals(40.0596, map.getIntent().getDoubleExtra("latitude", 0), 1e-6);

		click(detail, R.id.rl_call);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13900000001", ((TextView) call.findViewById(R.id.tv_phone_num)).getText().toString());
		call.findViewById(R.id.call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		click(detail, R.id.img_circular_avatar);
		UserInfoActivity user = next(detail, UserInfoActivity.class);
		assertEquals("李明", text(user, R.id.user_name));
	}

	@Test
	public void cancellingAPaidOrderWithAReasonReloadsItAsCancelled() {
		OrderDetailActivity detail = openOrder(logIn(), 9);
		// The reason typed in the dialog is shown again once the order reloads as cancelled.
		click(detail, R.id.cancel_order);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_why)).setText("车辆故障");
		dialog.findViewById(R.id.confirm).performClick();
		waitForToast("取消成功");
		waitFor(() -> "已取消".equals(text(detail, R.id.tv_state)));
		assertEquals("车辆故障", text(detail, R.id.cancel_description));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl7).getVisibility());
	}

	@Test
	public void scanningTheStudentsQrCodeCompletesAConfirmedOrder() throws Exception {
		// 14:00 holds an order that is already confirmed, the state in which the scan button is
		// used.
		OrderDetailActivity detail = openOrder(logIn(), 14);
		assertEquals("已确认", text(detail, R.id.tv_state));
		click(detail, R.id.search_code);
		// The scanner is started for a result with request code 102, and that intent is reused to
		// open it here.
		ShadowActivity.IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(102, req.requestCode);
		MipcaActivityCapture scanner = open(MipcaActivityCapture.class, req.intent);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The fake surface is never created on its own, so each callback is told it was; the
		// camera field is read only after this.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// The camera is a private field of the scanner, read by reflection so that preview frames
		// can be fed to it.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		shadowOf(camera).invokePreviewCallback(frame(camera, null)); // nothing in view yet
		assertFalse(scanner.isFinishing());
		// A frame holding the code QR-0002 finishes the scanner with a result.
		shadowOf(camera).invokePreviewCallback(frame(camera, "QR-0002"));
		assertTrue(scanner.isFinishing());
		// The scanner's result is delivered back to the detail screen by hand, under the original
		// request intent.
		shadowOf(detail).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitForToast("已确认身份");
		threadsEndCleanly(); // the worker that showed it ended
	}

	@Test
	public void aNoteAddedToAFreeHourShowsInTheGridAndCanBeDeleted() {
		MainActivity3 main = logIn();
		GridView grid = grid(main);
		// Position 8 - 7 = 1 is the 8:00 slot, free in today's seed, so the tap opens the add-note
		// screen.
		grid.performItemClick(null, 8 - 7, 0);
		AddCalenderActivity add = next(main, AddCalenderActivity.class);
		assertEquals("08:00", text(add, R.id.tv_time));
		// An empty note is refused with a toast.
		click(add, R.id.tv_submit);
		assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_content, "带学员模拟考试");
		click(add, R.id.tv_submit);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());

		// After backTo, the grid is polled until 8:00 turns to type 2, the mark of a note.
		backTo(main);
		waitFor(() -> slot(grid, 8).getType() == 2);
		grid.performItemClick(null, 8 - 7, 0);
		CalenderConentActivity note = next(main, CalenderConentActivity.class);
		assertEquals("带学员模拟考试", text(note, R.id.tv_calendar_content));
		// Deleting first asks in a dialog; after confirming, the note screen closes and the hour
		// is free again on the main screen.
		click(note, R.id.tv_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("删除成功");
		assertTrue(note.isFinishing());
		threadsEndCleanly();

		backTo(main);
		waitFor(() -> slot(grid, 8).getType() == 0);
	}

	@Test
	public void pastOrdersListInPagesAndARowOpensItsDetails() {
		MainActivity3 main = logIn();
		click(main, R.id.rb_mine);
		click(main, R.id.rl_4);
		HistoryOrderActivity history = next(main, HistoryOrderActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history_order);
		// The first page holds ten past orders; a pull up from the last row loads the other three.
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9);
		waitFor(() -> list.getLastVisiblePosition() == 9);
		drag(history.findViewById(R.id.refresh_view), 100, 300, 0, -400);
		waitFor(() -> list.getCount() == 13);

		list.performItemClick(null, 0, 0);
		OrderDetailActivity detail = next(history, OrderDetailActivity.class);
		assertEquals(8, detail.getIntent().getIntExtra("oid", 0)); // the latest appointment first
		waitFor(() -> "陈静".equals(text(detail, R.id.txt_usename)));
	}

	@Test
	public void confirmingReloadsTheOrderAndActionsOnAStaleScreenOrAWrongCodeSayWhatFailed() {
		MainActivity3 main = logIn();
		// Two detail screens on the same order: the second confirms it, so the first is left
		// showing the paid state and its actions go out for an order that is already confirmed.
		OrderDetailActivity stale = openOrder(main, 9);
		OrderDetailActivity detail = openOrder(main, 9);
		click(detail, R.id.done_order);
		waitFor(() -> "已确认".equals(text(detail, R.id.tv_state)));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_opera).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.search_code).getVisibility());
		// Confirm and cancel on the stale screen are both refused, each with its own failure
		// toast.
		click(stale, R.id.done_order);
		waitForToast("确认失败");
		click(stale, R.id.cancel_order);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("订单状态错误");
		// the scanner read a code that is no order's
		click(detail, R.id.search_code);
		// The result is handed in without running the scanner; QR-9999 belongs to no order.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "QR-9999"));
		waitForToast("确认身份失败");
		threadsEndCleanly();
	}

	@Test
	public void scheduleRowsDrawTheirOwnBlockAndStatusWhateverWasBoundBefore() {
		GridView grid = grid(logIn());
		View first = grid.getAdapter().getView(0, null, grid); // 7:00, a one-hour order of subject 2
		assertEquals(View.VISIBLE, first.findViewById(R.id.view_v_line).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.subject2_all).getVisibility());
		// The 14:00 view (position 7), a confirmed order with a status background, is rebound as
		// the 16:00 row (position 9); the reused label must show the new row's text and no
		// background.
		TextView state = recycledState(grid, 14 - 7, 16 - 7);
		assertEquals("取消", state.getText().toString());
		assertNull(state.getBackground());
	}

	@Test
	public void scheduleWithoutItsDateStripRefreshesTodayAndAFailedDateEndsItsLoading() {
		logIn();
		// With the backend down before the main screen opens, neither the strip nor the grid
		// loads, so the no-data view shows.
		dead();
		MainActivity3 main = open(MainActivity3.class); // neither the date strip nor the day loads
		View orders = shown(main).getView();
		waitFor(() -> orders.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		live();
		// Once the backend is live, a pull loads the grid, but the strip is still empty, so a tap
		// on an hour starts nothing.
		drag(orders.findViewById(R.id.refresh_view), 100, 300, 0, 400);
		GridView grid = (GridView) main.findViewById(R.id.gv_order);
		waitFor(() -> grid.getCount() > 0);
		grid.performItemClick(null, 8 - 7, 0); // which date it is for isn't known yet
		assertNull(shadowOf(main).getNextStartedActivity());

		// After returning to the main screen the strip is waited for; then, with the backend down,
		// tapping tomorrow shows the loading view until the failed request hides it.
		backTo(main);
		AdapterView<?> hlv = (AdapterView<?>) main.findViewById(R.id.hlv);
		waitFor(() -> hlv.getAdapter() != null);
		dead();
		hlv.performItemClick(null, 1, 1);
		// Checked straight after the tap: the loading view is already visible before the request
		// has failed.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.rl_loading).getVisibility());
		waitFor(() -> orders.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
	}

	@Test
	public void scheduleOpenedOfflineEndsAPullOnceOnline() {
		logIn();
		// The current network is kept so it can be restored after the offline open.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the screen opens offline and shows no data.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity3 main = open(MainActivity3.class);
		View orders = shown(main).getView();
		waitFor(() -> orders.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(network);
		View refresh = orders.findViewById(R.id.refresh_view);
		drag(refresh, 100, 300, 0, 400);
		// The pull, made after the network is back, ends with the failure header.
		waitFor(() -> "刷新失败".equals(head(refresh)));
	}

	@Test
	public void homeSchedulePagerSurvivesAMissingDateStripAndEndsFailedLoads() {
		logIn();
		dead();
		// A bare activity hosts the pager on its own, outside the main screen's tabs, and initData
		// starts its loads.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		OrderPager1 pager = new OrderPager1(host);
		host.setContentView(pager.getRootView());
		pager.initData();
		View refresh = host.findViewById(R.id.refresh_view);
		waitFor(() -> host.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		live();
		drag(refresh, 100, 300, 0, 400);
		GridView grid = (GridView) host.findViewById(R.id.gv_order);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 15);
		// The strip has still not loaded, so a tap on 8:00 starts nothing, and a rebound status
		// row drops its background.
		grid.performItemClick(null, 8 - 7, 0);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertNull(recycledState(grid, 14 - 7, 16 - 7).getBackground());

		// initData runs again with the backend up, and the threads it starts fall between
		// watchThreads and threadsEndCleanly.
		watchThreads();
		pager.initData();
		threadsEndCleanly(); // the date strip and today's orders have both come
		AdapterView<?> hlv = (AdapterView<?>) host.findViewById(R.id.hlv);
		waitFor(() -> hlv.getAdapter() != null);
		hlv.performItemClick(null, 1, 1); // tomorrow; then the page is shown again, with today
		waitFor(() -> slot(grid, 10).getId() == 5);
		// initData again brings the grid back to today, so 9:00 holds order 1 and a tap on 8:00
		// carries today's day of month.
		pager.initData();
		waitFor(() -> slot(grid, 9).getId() == 1);
		grid.performItemClick(null, 8 - 7, 0);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
				shadowOf(host).getNextStartedActivity().getIntExtra("day", 0));
		// With the backend down again, tapping tomorrow ends its loading view, and a pull 1.5 s
		// later ends as a failure.
		dead();
		hlv.performItemClick(null, 1, 1);
		waitFor(() -> host.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
		settle(1500);
		drag(refresh, 100, 300, 0, 400);
		waitFor(() -> "刷新失败".equals(head(refresh)));
		// a reply without a day: an endpoint the server doesn't have
		System.setProperty("coachcar.server", "http://127.0.0.1:" + server.port() + "/coach.php/none");
		settle(1500);
		drag(refresh, 100, 300, 0, 400);
		// Read straight after the drag: the header is still refreshing until the reply without a
		// day comes back and the pull ends as failed.
		assertEquals("正在刷新...", head(refresh));
		waitFor(() -> "刷新失败".equals(head(refresh)));
	}

	@Test
	public void homeOrderListRefreshesFromTheFirstPageAfterLoadingMore() {
		logIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The order list pager, hosted the same way in a bare activity.
		OrderPager pager = new OrderPager(host);
		host.setContentView(pager.getRootView());
		pager.initData();
		ListView list = (ListView) host.findViewById(R.id.lv_order);
		View refresh = host.findViewById(R.id.refresh_view);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 4); // today's orders
		// Row 2 is bound into the view of confirmed row 1: the label shows the paid text and no
		// background.
		TextView state = recycledState(list, 1, 2);
		assertEquals("已支付", state.getText().toString());
		assertNull(state.getBackground());
		// Run twice, once after the first load and once after today is picked in the strip; each
		// time the pull down goes back to the first page.
		moreThenRefresh(list, refresh);
		AdapterView<?> hlv = (AdapterView<?>) host.findViewById(R.id.hlv);
		waitFor(() -> hlv.getAdapter() != null);
		hlv.performItemClick(null, 0, 0); // today, chosen in the strip
		waitFor(() -> list.getAdapter() != null && list.getCount() == 4);
		moreThenRefresh(list, refresh);

		// With the backend down, both pulls fail.
		dead();
		settle(1500);
		pullsFail(list, refresh);
	}

	@Test
	public void orderDetailsEndAFailedRefreshAndAFailedCancel() {
		OrderDetailActivity detail = openOrder(logIn(), 9);
		dead();
		View refresh = detail.findViewById(R.id.refresh_view);
		// With the backend down, the pull ends as a failure.
		drag(refresh, 100, 300, 0, 400);
		waitFor(() -> "刷新失败".equals(head(refresh)));
		click(detail, R.id.cancel_order);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The progress dialog the cancel shows must be dismissed once the request fails.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitForToast("取消失败");
		waitFor(() -> !progress.isShowing());
		// neither confirming nor a scanned code closes the app
		click(detail, R.id.done_order);
		click(detail, R.id.search_code);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "QR-0001"));
		waitForToast("确认身份失败");
		// Half a second lets the confirm and scan requests fail before the threads are checked.
		settle(500);
		threadsEndCleanly();
	}

	@Test
	public void aNoteThatFailsToSaveOrDeleteLeavesNoDialogAndNoCrash() {
		MainActivity3 main = logIn();
		GridView grid = grid(main);
		// 18:00 is the seeded note, so the tap opens the note screen.
		grid.performItemClick(null, 18 - 7, 0);
		CalenderConentActivity note = next(main, CalenderConentActivity.class);
		dead();
		click(note, R.id.tv_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle(500);
		threadsEndCleanly();
		// The failed delete leaves the note screen open.
		assertFalse(note.isFinishing());

		grid.performItemClick(null, 8 - 7, 0);
		AddCalenderActivity add = next(main, AddCalenderActivity.class);
		type(add, R.id.et_content, "带学员模拟考试");
		click(add, R.id.tv_submit);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The failed save must still close its progress dialog.
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void pastOrdersEndAFailedRefreshAndAFailedLoadMore() {
		MainActivity3 main = logIn();
		click(main, R.id.rb_mine);
		click(main, R.id.rl_4);
		HistoryOrderActivity history = next(main, HistoryOrderActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history_order);
		View refresh = history.findViewById(R.id.refresh_view);
		waitFor(() -> list.getCount() == 10);
		// The view of row 0 loses its status background when it is rebound as row 1.
		assertNull(recycledState(list, 0, 1).getBackground());
		dead();
		pullsFail(list, refresh);
	}

	@Test
	public void theMapLeftBeforeItsAddressesArriveDoesNotCrash() {
		logIn();
		// create and then destroy at once, so the address reply lands after the screen is gone.
		Robolectric.buildActivity(MyMapActivity.class).create().destroy();
		settle(1000); // the address list arrives after the screen is gone
	}

	// ---------------------------------------------------------------- helpers

	/** The app's requests go to a port where nothing listens. */
	private static void dead() {
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
	}

	/**
	 * Points requests back at the test server on its current port.
	 */
	private void live() {
		System.setProperty("coachcar.server", "http://127.0.0.1:" + server.port());
	}

	/** Lets the main looper and its clock run for this long in real time as well. */
	private void settle(long ms) {
		// The end is fixed in wall-clock time, and waitFor keeps polling until that time has
		// passed.
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	private static String head(View refresh) {
		// Child 1 of the refresh layout is the header text, and child 2 is the footer text.
		return ((TextView) ((ViewGroup) refresh).getChildAt(1)).getText().toString();
	}

	private static String foot(View refresh) {
		return ((TextView) ((ViewGroup) refresh).getChildAt(2)).getText().toString();
	}

	/** Binds row `to` into the row view that row `from`, a confirmed order, had: its status label. */
	private static TextView recycledState(AdapterView<?> v, int from, int to) {
		View row = v.getAdapter().getView(from, null, v);
		// Asserts that the source row has a background, so the check on the rebound row tests
		// something.
		assertNotNull(row.findViewById(R.id.tv_state).getBackground());
		return (TextView) v.getAdapter().getView(to, row, v).findViewById(R.id.tv_state);
	}

	/** Loads the next page of the day's list (there is none), then pulls: the day's orders show again. */
	private void moreThenRefresh(ListView list, View refresh) {
		settle(1500);
		// Selecting the last row makes the upward drag read as loading more; the day has no second
		// page, so the footer ends on no more data.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(refresh, 100, 300, 0, -400);
		waitFor(() -> "没有更多数据".equals(foot(refresh)));
		settle(1500);
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// Back at the top, a pull down reloads page one, and the list still holds the day's four
		// rows.
		drag(refresh, 100, 300, 0, 400);
		waitFor(() -> "刷新成功".equals(head(refresh)));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(4, list.getCount());
	}

	/** With no backend: a pull down ends "刷新失败", then a pull up from the last row ends "加载失败". */
	private void pullsFail(ListView list, View refresh) {
		drag(refresh, 100, 300, 0, 400);
		waitFor(() -> "刷新失败".equals(head(refresh)));
		settle(1500);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(refresh, 100, 300, 0, -400);
		waitFor(() -> "加载失败".equals(foot(refresh)));
	}

	private static Fragment shown(MainActivity3 main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// A fragment counts as shown when its menu is visible and its view exists and is
			// visible; a fragment that fails any of these is skipped.
			if (f.isMenuVisible() && f.getView() != null && f.getView().getVisibility() == View.VISIBLE) {
				return f;
			}
		}
		return null;
	}

	private static void assertStarts(Activity from, Class<?> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
	}

	/** The day grid, once loaded. */
	/** Today's grid, once it and the date strip (which a tap on a slot reads) have come. */
	private GridView grid(MainActivity3 main) {
		GridView grid = (GridView) main.findViewById(R.id.gv_order);
		AdapterView<?> hlv = (AdapterView<?>) main.findViewById(R.id.hlv);
		// Both must be ready, because a tap on an hour reads the strip's date.
		waitFor(() -> grid.getCount() > 0 && hlv.getAdapter() != null);
		return grid;
	}

	private static OrderIndex slot(GridView grid, int hour) {
		// The adapter position is the hour minus 7: hour 9 maps to position 2.
		return (OrderIndex) grid.getAdapter().getItem(hour - 7);
	}

	/** Opens the order at this hour of today's grid. */
	private OrderDetailActivity openOrder(MainActivity3 main, int hour) {
		GridView grid = grid(main);
		grid.performItemClick(null, hour - 7, 0);
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		// Waits for the student's name, which fills in only after the order's details load.
		waitFor(() -> text(detail, R.id.txt_usename).length() > 0);
		return detail;
	}

	/** An NV21 preview frame of the camera's size, white, with a QR code of text in it (none if null). */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size preview = camera.getParameters().getPreviewSize();
		int w = preview.width, h = preview.height;
		// NV21 is a full luminance plane followed by interleaved chroma at a quarter of the
		// samples, 1.5 bytes per pixel: a 640 by 480 frame takes 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Luminance 255 is white and chroma 128 is neutral, so the frame has no colour.
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		if (text != null) {
			// The code spans the shorter side less 40 px, leaving a 20 px white margin; at 480 px
			// high it is 440 px square.
			int size = Math.min(w, h) - 40;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					if (m.get(x, y)) {
						// Dark modules set luminance 0, shifted by 20 in both x and y within the
						// row-major plane.
						nv21[(y + 20) * w + x + 20] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
