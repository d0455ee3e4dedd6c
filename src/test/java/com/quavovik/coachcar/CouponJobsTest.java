/*
 * Drives the coupon screens end to end against the test backend: the list with pull-to-refresh
 * paging, adding a coupon through a date picker, the detail screen's claimed and used tabs, its
 * on/off switch, sharing, and the ends of pulls when the backend is unreachable or the login has
 * expired. Helpers open the list after logging in, read a row's Coupon, click a row into its
 * detail screen, find a view by type in a tree, and set a date in the validity dialog. Most checks
 * poll with waitFor because replies arrive asynchronously and update the views later.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.coachcar.activity.AddCouponActivity;
import com.quavovik.coachcar.activity.CouponActivity;
import com.quavovik.coachcar.activity.CouponItemActivity;
import com.quavovik.coachcar.domain.CouponList;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponJobsTest extends AppTest {

	/** Logs in and opens the coupon list by intent (nothing in the app starts it), waiting for `rows` rows. */
	private CouponActivity coupons(int rows) {
		logIn();
		CouponActivity list = open(CouponActivity.class);
		// The row count is polled because the rows appear only once the reply arrives; callers
		// pass 2 for the seeded coupons.
		waitFor(() -> rows(list, R.id.lv_coupon) == rows);
		return list;
	}

	private static CouponList.Coupon coupon(CouponActivity list, int pos) {
		return (CouponList.Coupon) ((ListView) list.findViewById(R.id.lv_coupon)).getItemAtPosition(pos);
	}

	private CouponItemActivity detail(CouponActivity list, int pos) {
		ListView lv = (ListView) list.findViewById(R.id.lv_coupon);
		// Passes the visible child at the same index, which matches the adapter position only
		// while the list is scrolled to the top.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return next(list, CouponItemActivity.class);
	}

	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first search: the view itself if it matches, otherwise the first match among its
		// children in order, or null when there is none.
		if (c.isInstance(v)) return c.cast(v);
		// The loop condition also guards the cast, so a leaf view is never iterated.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	/** Opens the validity picker, returns the day it opened on, picks the day `days` from today and presses OK. */
	private int[] pick(AddCouponActivity add, int days) {
		click(add, R.id.rl_validity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker dp = find(dialog.getWindow().getDecorView(), DatePicker.class);
		// Read before updateDate, so the caller sees the date the picker opened on.
		int[] shown = {dp.getYear(), dp.getMonth(), dp.getDayOfMonth()};
		Calendar c = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over into the month and year, so -2 on the 1st lands in the
		// previous month.
		c.add(Calendar.DAY_OF_MONTH, days);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work posted by the OK button has run before the caller
		// presses confirm.
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** The head (1) or foot (2) line of the screen's pull-to-refresh layout. */
	private static String pullText(Activity a, int i) {
		// Relies on the refresh layout's child order: child 1 holds the header text and child 2
		// the footer text.
		return ((TextView) ((ViewGroup) a.findViewById(R.id.refresh_view)).getChildAt(i)).getText().toString();
	}

	private String token() {
		return prefs().getString("TOKEN", null);
	}

	@Test
	public void myCouponsListLoadMoreOnPullUpAndOpenARow() {
		logIn();
		String token = token();
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("money", 5);
		p.put("num", 1);
		// Validity is in whole Unix seconds, one day (86400 s) from now.
		p.put("validity", (int) (System.currentTimeMillis() / 1000) + 86400);
		// Nine coupons go straight to the backend; with the two seeded ones that makes eleven, so
		// the first page shows ten and the pull up below loads the eleventh, the seeded coupon
		// with scid 1.
		for (int i = 0; i < 9; i++) ConnectNetUtils.postData("http://api.coach.example/coach.php/Systemcoupon/add", p, token);
		CouponActivity list = open(CouponActivity.class);
		waitFor(() -> rows(list, R.id.lv_coupon) == 10);
		ListView lv = (ListView) list.findViewById(R.id.lv_coupon);
		// Scrolling to the last row makes the upward drag read as a request for more.
		lv.setSelection(9);
		waitFor(() -> lv.getLastVisiblePosition() == 9);
		View pull = list.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// A hand-built gesture: down at y 400, a move to y 100, then up, which is an upward drag
		// of 300 px over 100 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(() -> rows(list, R.id.lv_coupon) == 11);
		assertEquals(1, coupon(list, 10).scid);

		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		// Row 0 is the newest coupon, the 5-money one added above.
		CouponItemActivity item = detail(list, 0);
		assertEquals("5元优惠券", text(item.getWindow().getDecorView(), R.id.coupon_much));
		// nobody has claimed the new coupon: 503, the no-data view
		waitFor(() -> item.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addACouponThroughThePicker() {
		CouponActivity list = coupons(2);
		click(list, R.id.tv_add);
		AddCouponActivity add = next(list, AddCouponActivity.class);
		type(add, R.id.money, "30");
		type(add, R.id.num, "8");
		Calendar today = Calendar.getInstance();
		// The picker opens on today because no validity has been chosen yet.
		assertArrayEquals(new int[] {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)},
				pick(add, 3));
		// Placed before confirm so that the request thread it starts falls before
		// threadsEndCleanly.
		watchThreads();
		click(add, R.id.tv_confirm);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		// the worker that showed it has ended
		threadsEndCleanly();
		// A fresh list is opened; the new coupon is row 0 because the list runs newest first.
		CouponActivity again = open(CouponActivity.class);
		waitFor(() -> rows(again, R.id.lv_coupon) == 3);
		assertEquals(30, coupon(again, 0).money);
		assertEquals(8, coupon(again, 0).num);
	}

	@Test
	public void addACouponChecksItsFieldsAndShowsARefusal() {
		CouponActivity list = coupons(2);
		click(list, R.id.tv_add);
		AddCouponActivity add = next(list, AddCouponActivity.class);
		// Each press stops at a toast, checked in this order: money, validity, the two-hour
		// minimum, then the count.
		click(add, R.id.tv_confirm);
		assertEquals("请输入面额", ShadowToast.getTextOfLatestToast());
		type(add, R.id.money, "30");
		click(add, R.id.tv_confirm);
		assertEquals("请选择有效期", ShadowToast.getTextOfLatestToast());
		// Picking today's date is refused with the two-hour message.
		pick(add, 0);
		click(add, R.id.tv_confirm);
		assertEquals("有效期至少2小时", ShadowToast.getTextOfLatestToast());
		// Two days ahead passes the validity check, so the missing count is what gets reported.
		pick(add, 2);
		click(add, R.id.tv_confirm);
		assertEquals("请输入优惠券的数量", ShadowToast.getTextOfLatestToast());
		// a day in the past is refused as well, before any request
		type(add, R.id.num, "8");
		pick(add, -2);
		click(add, R.id.tv_confirm);
		assertEquals("有效期至少2小时", ShadowToast.getTextOfLatestToast());
		// After all these refusals the add screen is still open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void couponDetailSwitchAndWhoClaimedAndUsedIt() {
		CouponActivity list = coupons(2);
		// Row 1 is the seeded coupon with scid 1, which has three claims, one of them used.
		assertEquals(1, coupon(list, 1).scid);
		CouponItemActivity item = detail(list, 1);
		ListView lv = (ListView) item.findViewById(R.id.lv_coupon_item);
		// The adapter count and the laid-out children are waited on separately, because views are
		// bound to rows only on a later layout.
		waitFor(() -> rows(item, R.id.lv_coupon_item) == 3);
		waitFor(() -> lv.getChildCount() == 3);
		assertEquals("李明", text(lv.getChildAt(0), R.id.name));
		assertEquals("13900000001", text(lv.getChildAt(0), R.id.phone));
		// The expected date is built as four days before the run day, plus 15:00, so the check
		// holds whatever day the test runs.
		Calendar claimed = Calendar.getInstance();
		claimed.add(Calendar.DAY_OF_MONTH, -4);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(claimed.getTime()) + " 15:00", text(lv.getChildAt(0), R.id.time));
		// The used tab reloads with only the one used claim.
		click(item, R.id.used);
		waitFor(() -> rows(item, R.id.lv_coupon_item) == 1);
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("李明", text(lv.getChildAt(0), R.id.name));
		// a pull down on the used tab reloads the used rows and ends; a pull up ends at once, as there are no pages
		drag(item.findViewById(R.id.refresh_view), 100, 100, 0, 300);
		waitFor(() -> "刷新成功".equals(pullText(item, 1)));
		assertEquals(1, rows(item, R.id.lv_coupon_item));
		// Advances the main looper by a second before the next gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(item.findViewById(R.id.refresh_view), 100, 400, 0, -300);
		assertEquals("没有更多数据", pullText(item, 2));
		// back to the claims: the rows change on the main thread alone, so a layout before it takes the reply sees them unchanged
		click(item, R.id.pick);
		SystemClock.sleep(300);
		assertEquals(1, rows(item, R.id.lv_coupon_item));
		waitFor(() -> lv.getChildCount() == 3);

		// coupon 1 is on; the switch turns it off
		click(item, R.id.coupon_state);
		// The label changes as soon as the switch is clicked, without waiting for any reply.
		assertEquals("关", text(item.getWindow().getDecorView(), R.id.des_state));
		// the reply is only logged: the backend has it
		waitFor(() -> GsonUtil.jsonToBean(ConnectNetUtils.postData("http://api.coach.example/coach.php/Systemcoupon/lists",
				null, token()), CouponList.class).data.get(1).status == 0);
	}

	@Test
	public void shareACouponNeedsTheAppAndReportsTheOutcome() {
		CouponItemActivity item = detail(coupons(2), 0);
		click(item, R.id.tv_share);
		// The share dialog is the latest AlertDialog; its three choices are ll1, ll2 and ll3.
		View share = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		share.findViewById(R.id.ll1).performClick();
		// Neither target package is installed, so choices 1 and 3 stop at a toast.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.ll3).performClick();
		assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

		// Installing a package under this name lets choice 2 go on to start sharing.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		share.findViewById(R.id.ll2).performClick();
		assertEquals("启动分享应用中...", ShadowToast.getTextOfLatestToast());
		// the stand-in is a phone whose app takes no share: the listener hears an error
		waitForToast("分享失败");
	}

	@Test
	public void pullsEndWhenTheReplyFailsOrHoldsNoCoupons() {
		CouponActivity list = coupons(2);
		View pull = list.findViewById(R.id.refresh_view);
		// Points the app's requests at port 1 on localhost, where nothing listens, so both pulls
		// below fail.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		drag(pull, 100, 100, 0, 300);
		waitFor(() -> "刷新失败".equals(pullText(list, 1)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(pull, 100, 400, 0, -300);
		waitFor(() -> "加载失败".equals(pullText(list, 2)));

		// a login that has expired: the list answers 10018 and shows no coupons
		System.setProperty("coachcar.server", "http://127.0.0.1:" + server.port());
		prefs().edit().putString("TOKEN", "expired").commit();
		CouponActivity stale = open(CouponActivity.class);
		waitFor(() -> stale.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		drag(stale.findViewById(R.id.refresh_view), 100, 100, 0, 300);
		// The pull still ends as a success although the expired token returns no coupons.
		waitFor(() -> "刷新成功".equals(pullText(stale, 1)));
	}

	@Test
	public void theListAsksForALoginAndLeavesNoThreadBehind() {
		// Opened without logIn, so no token has been saved.
		open(CouponActivity.class);
		waitForToast("请登录...");
		threadsEndCleanly();
	}
}
