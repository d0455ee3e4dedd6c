/*
 * Covers message handling: a push broadcast that stores the messages and updates two badge counts,
 * the older list screen, opening each message type from the inbox, and deleting by swipe or
 * clearing all. pushed logs in, shows the personal tab, broadcasts the push library's
 * received-message action to the app's own package, and waits for both badges to read 9; inbox
 * then clicks through to the message list. Checks read the SQLite table the app writes and query
 * the backend's list endpoint directly through ConnectNetUtils.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quavovik.coachcar.activity.AddServiceActivity;
import com.quavovik.coachcar.activity.HistoryOrderActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.MessageActivity;
import com.quavovik.coachcar.activity.MessageActivity1;
import com.quavovik.coachcar.activity.OrderDetailActivity;
import com.quavovik.coachcar.activity.SayingActivity;
import com.quavovik.coachcar.activity.ServiceDetailActivity;
import com.quavovik.coachcar.activity.ShareActivity;
import com.quavovik.coachcar.activity.TestActivity;
import com.quavovik.coachcar.activity.UserInfoActivity;
import com.quavovik.coachcar.db.DbSQLiteOpenHelper;
import com.quavovik.coachcar.db.SQLMessManagement;
import com.quavovik.coachcar.domain.MessageListInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message jobs and the push path: the seed coach has nine messages, one of each type. */
public class MessageJobsTest extends AppTest {
	private static final String LISTS = "http://api.coachapp.example/coach.php/Message/lists";

	private static String badge(MainActivity3 main, int id) {
		TextView v = (TextView) main.findViewById(id);
		// A hidden badge counts as empty text, so "" means the badge is not showing.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	/** Logs in, opens the personal centre and lets a push arrive as JPush sends it; both badges then show 9. */
	private MainActivity3 pushed() {
		MainActivity3 main = logIn();
		click(main, R.id.rb_mine);
		// Polls until the personal tab's views are in the hierarchy.
		waitFor(() -> main.findViewById(R.id.tv_info_count) != null);
		assertEquals("", badge(main, R.id.info_msg_num) + badge(main, R.id.tv_info_count));
		// setPackage limits the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()));
		waitFor(() -> "9".equals(badge(main, R.id.info_msg_num)) && "9".equals(badge(main, R.id.tv_info_count)));
		return main;
	}

	private MessageActivity inbox(MainActivity3 main) {
		click(main, R.id.rl_3);
		return next(main, MessageActivity.class);
	}

	@Test
	public void aPushIsStoredAcceptedAndCountedOnBothBadges() {
		pushed();
		// Reads back the stored type name of the message with mgid 1 from the table the push
		// filled.
		Cursor c = new DbSQLiteOpenHelper(app).getReadableDatabase().rawQuery("select type_name from message_table where mgid=?", new String[] {"1"});
		assertTrue(c.moveToFirst());
		assertEquals("订单消息", c.getString(0));
		c.close();
		// Message/accept marks them delivered, so Message/lists has none left (503); the old inbox shows that.
		String token = prefs().getString("TOKEN", null);
		// Polls the backend until it answers code 503, which follows once the accept call has
		// reached it.
		waitFor(() -> ConnectNetUtils.postData(LISTS, new HashMap<>(), token).contains("\"code\":503"));
		MessageActivity1 old = open(MessageActivity1.class);
		waitFor(() -> old.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theOldListShowsTheMessagesItFetches() {
		logIn();
		MessageActivity1 old = open(MessageActivity1.class);
		waitFor(() -> rows(old, R.id.msg_list) == 9);
		ListView list = (ListView) old.findViewById(R.id.msg_list);
		// Idles the looper so the rows are laid out before getChildAt is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发布服务", text(list.getChildAt(0), R.id.msg_new));
		assertEquals("快来发布新的服务吧", text(list.getChildAt(0), R.id.msg_content));
	}

	@Test
	public void readingOpensWhatEachTypeNamesAndMarksItRead() {
		MessageActivity inbox = inbox(pushed());
		ListView list = (ListView) inbox.findViewById(R.id.msg_list);
		// The expected target for each row in list order; rows run from mgid 9 down to 1, and the
		// null entry is the type that opens a web page with ACTION_VIEW instead of a screen.
		Class<?>[] opens = { AddServiceActivity.class, ShareActivity.class, HistoryOrderActivity.class,
				UserInfoActivity.class, null, TestActivity.class, SayingActivity.class, ServiceDetailActivity.class,
				OrderDetailActivity.class };
		assertEquals(opens.length, list.getCount());
		for (int i = 0; i < opens.length; i++) {
			assertEquals(9 - i, ((MessageListInfo) list.getItemAtPosition(i)).getMgid());
			list.performItemClick(null, i, i);
			Intent started = shadowOf(inbox).getNextStartedActivity();
			if (opens[i] == null) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals("https://www.example.com/", started.getDataString());
			} else {
				assertEquals(opens[i].getName(), started.getComponent().getClassName());
			}
			// Only the last two rows carry an id: the service detail gets sid and the order detail
			// oid, both 1.
			if (i >= 7) {
				assertEquals(1, started.getIntExtra(i == 7 ? "sid" : "oid", 0));
			}
		}
		// Opening each message has brought the unread count to zero.
		assertEquals(0, new SQLMessManagement(app).getMessageCount());
	}

	@Test
	public void aSwipeDeletesOneRowAndTheDialogClearsAll() {
		MainActivity3 main = pushed();
		MessageActivity inbox = inbox(main);
		ListView list = (ListView) inbox.findViewById(R.id.msg_list);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// The vertical middle of the first row, so the swipe stays on it.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A right-to-left swipe from 5 px inside the right edge to x 5, in two moves over 150 ms,
		// uncovers the row's hidden part, which shows as a positive scrollX.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5, y, 0));
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// The delete removes the row from both the adapter and the table, leaving mgid 8 at the
		// top.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(8, list.getCount());
		assertEquals(8, new SQLMessManagement(app).queryData().size());
		assertEquals(8, ((MessageListInfo) list.getItemAtPosition(0)).getMgid());

		click(inbox, R.id.tv_delete);
		// Confirming the clear-all dialog empties the list and the table together.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		assertEquals(0, list.getCount());
		assertEquals(0, new SQLMessManagement(app).queryData().size());
		// With nothing left, the delete button and reopening the inbox each end at a toast.
		click(inbox, R.id.tv_delete);
		assertEquals("当前没有消息", ShadowToast.getTextOfLatestToast());
		inbox(main);
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}
}
