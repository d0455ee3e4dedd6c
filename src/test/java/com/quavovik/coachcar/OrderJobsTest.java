package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import com.quavovik.coachcar.activity.OrderDetailActivity;
import com.quavovik.coachcar.activity.UserInfoActivity;
import com.quavovik.coachcar.domain.OrderIndex;
import com.quavovik.coachcar.fragment.MyOrderFragment;
import com.quavovik.coachcar.fragment.MyPersonalFragment;
import com.quavovik.coachcar.fragment.MyServiceFragment;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The order jobs (issue 5): main screen, day schedule, order details, confirm, cancel, QR completion, notes, history. */
public class OrderJobsTest extends AppTest {

	@Test
	public void mainScreenSwitchesTabsAndOpensTheirMoreScreen() {
		MainActivity3 main = logIn();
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
		waitFor(() -> hlv.getAdapter() != null && hlv.getAdapter().getCount() == 7);
		assertEquals(15, grid.getCount()); // 7:00 to 21:00
		assertEquals(0, slot(grid, 8).getType());
		assertEquals("李明", slot(grid, 9).getOrder_username());
		assertEquals("车辆保养", slot(grid, 18).getCalendar_content());
		View cell = grid.getAdapter().getView(9 - 7, null, grid);
		assertEquals("李明", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已支付", ((TextView) cell.findViewById(R.id.tv_state)).getText().toString());

		hlv.performItemClick(null, 1, 1); // tomorrow
		waitFor(() -> slot(grid, 9).getType() == 0);
		assertEquals(5, slot(grid, 10).getId());

		Object before = grid.getAdapter();
		drag(main.findViewById(R.id.refresh_view), 100, 300, 0, 400);
		waitFor(() -> grid.getAdapter() != before);
		assertEquals(5, slot(grid, 10).getId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes only real images
	public void orderDetailsShowTheOrderAndLeadToMapCallAndStudent() {
		OrderDetailActivity detail = openOrder(logIn(), 9);
		assertEquals("C1/科目二", text(detail, R.id.tv_subject));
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
		OrderDetailActivity detail = openOrder(logIn(), 14);
		assertEquals("已确认", text(detail, R.id.tv_state));
		click(detail, R.id.search_code);
		ShadowActivity.IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(102, req.requestCode);
		MipcaActivityCapture scanner = open(MipcaActivityCapture.class, req.intent);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		shadowOf(camera).invokePreviewCallback(frame(camera, null)); // nothing in view yet
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, "QR-0002"));
		assertTrue(scanner.isFinishing());
		shadowOf(detail).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitForToast("已确认身份");
	}

	@Test
	public void aNoteAddedToAFreeHourShowsInTheGridAndCanBeDeleted() {
		MainActivity3 main = logIn();
		GridView grid = grid(main);
		grid.performItemClick(null, 8 - 7, 0);
		AddCalenderActivity add = next(main, AddCalenderActivity.class);
		assertEquals("08:00", text(add, R.id.tv_time));
		click(add, R.id.tv_submit);
		assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_content, "带学员模拟考试");
		click(add, R.id.tv_submit);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());

		backTo(main);
		waitFor(() -> slot(grid, 8).getType() == 2);
		grid.performItemClick(null, 8 - 7, 0);
		CalenderConentActivity note = next(main, CalenderConentActivity.class);
		assertEquals("带学员模拟考试", text(note, R.id.tv_calendar_content));
		click(note, R.id.tv_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("删除成功");
		assertTrue(note.isFinishing());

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
		OrderDetailActivity stale = openOrder(main, 9);
		OrderDetailActivity detail = openOrder(main, 9);
		click(detail, R.id.done_order);
		waitFor(() -> "已确认".equals(text(detail, R.id.tv_state)));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_opera).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.search_code).getVisibility());
		click(stale, R.id.done_order);
		waitForToast("确认失败");
		click(stale, R.id.cancel_order);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("订单状态错误");
		// the scanner read a code that is no order's
		click(detail, R.id.search_code);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "QR-9999"));
		waitForToast("确认身份失败");
	}

	// ---------------------------------------------------------------- helpers

	private static Fragment shown(MainActivity3 main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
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
	private GridView grid(MainActivity3 main) {
		GridView grid = (GridView) main.findViewById(R.id.gv_order);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
		return grid;
	}

	private static OrderIndex slot(GridView grid, int hour) {
		return (OrderIndex) grid.getAdapter().getItem(hour - 7);
	}

	/** Opens the order at this hour of today's grid. */
	private OrderDetailActivity openOrder(MainActivity3 main, int hour) {
		GridView grid = grid(main);
		grid.performItemClick(null, hour - 7, 0);
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_usename).length() > 0);
		return detail;
	}

	/** An NV21 preview frame of the camera's size, white, with a QR code of text in it (none if null). */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size preview = camera.getParameters().getPreviewSize();
		int w = preview.width, h = preview.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		if (text != null) {
			int size = Math.min(w, h) - 40;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					if (m.get(x, y)) {
						nv21[(y + 20) * w + x + 20] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
