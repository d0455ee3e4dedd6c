/*
 * Shows messages stored in `SQLMessManagement` in a swipe-to-delete list. `queryData` is the list
 * handed to the adapter, so each database change is mirrored by editing that list and notifying
 * the adapter. Tapping a row calls `updateOneDate` with its mgid and opens a screen chosen by the
 * row's type string. The header delete button removes every shown message after a confirmation
 * dialog. `onResume` reloads from the database and records Baidu StatService page timing, which
 * `onPause` ends.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.MessageAdapter;
import com.quavovik.coachcar.db.SQLMessManagement;
import com.quavovik.coachcar.domain.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends WapperActivity {

	protected static final String TAG = "MessageActivity";
	private SQLMessManagement sql;
	private List<MessageListInfo> queryData;
	private MessageAdapter adapter;
	private SwipeMenuListView msgSwipeList;
	public static final String MESSAGE_GET_RECEIVED_ACTION = "msg.messageactivity";

	@Override
	public void initView() {
		setContentView(R.layout.message_list);
		msgSwipeList = (SwipeMenuListView) findViewById(R.id.msg_list);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_back.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		sql = new SQLMessManagement(this);
		// This list becomes the adapter's backing list. An empty result only shows a toast; the
		// list and its menus are still set up.
		queryData = sql.queryData();
		if (queryData.size() == 0) {
			Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
		}
		adapter = new MessageAdapter(this, queryData);
		msgSwipeList.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				delItem.setWidth(dp2px(getResources().getDimensionPixelOffset(R.dimen.bt_delete)));
				// set a icon
				delItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(delItem);
			}
		};
		msgSwipeList.setMenuCreator(creator);
		// ListView 银蛇菜单的点击处理方法
		msgSwipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					int _id = queryData.get(position).get_id();
					int i = sql.DeleteData(_id);
					if (i > 0) {
						Toast.makeText(MessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						queryData.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MessageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				return false;
			}
		});

		// 滑动监听
		msgSwipeList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// 滑动开始
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		// 绑定listview条目的点击事件
		msgSwipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the adapter. Types that match no branch get only the
				// `updateOneDate` call.
				MessageListInfo msginfo = (MessageListInfo) parent.getItemAtPosition(position);
				sql.updateOneDate(msginfo.getMgid());
				if (msginfo.getType().equals("order_info")) {
					Intent intent = new Intent(MessageActivity.this, OrderDetailActivity.class);
					// For these types the value must be a decimal integer, or parsing throws
					// `NumberFormatException`.
					intent.putExtra("oid", Integer.parseInt(msginfo.getValue()));
					startActivity(intent);
				} else if (msginfo.getType().equals("service_info")) {
					Intent intent = new Intent(MessageActivity.this, ServiceDetailActivity.class);
					intent.putExtra("sid", Integer.valueOf(msginfo.getValue()));
					startActivity(intent);
				} else if (msginfo.getType().equals("feedback")) {
					Intent intent = new Intent(MessageActivity.this, SayingActivity.class);
					startActivity(intent);
				} else if (msginfo.getType().equals("text")) {
					Intent intent = new Intent(MessageActivity.this, TestActivity.class);
					startActivity(intent);
				} else if (msginfo.getType().equals("website")) {
					// For "website" the value is used as a URI and handed to any app that can view
					// it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msginfo.getValue()));
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(intent);
				} else if (msginfo.getType().equals("user_info")) {
					Intent intent = new Intent(MessageActivity.this, UserInfoActivity.class);
					startActivity(intent);
				} else if (msginfo.getType().equals("order_list")) {
					Intent intent = new Intent(MessageActivity.this, HistoryOrderActivity.class);
					startActivity(intent);
				} else if (msginfo.getType().equals("feedback")) {
					Intent intent = new Intent(MessageActivity.this, SayingActivity.class);
					startActivity(intent);
				} else if (msginfo.getType().equals("invite")) {
					Intent intent = new Intent(MessageActivity.this, ShareActivity.class);
					startActivity(intent);
				} else if (msginfo.getType().equals("service_add")) {
					Intent intent = new Intent(MessageActivity.this, AddServiceActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "我的消息");
		// Skipped while the adapter is still null. Otherwise it re-queries and builds a new
		// adapter over the fresh list, so `queryData` stays the list that the delete handlers
		// edit.
		if (adapter != null) {
			queryData = sql.queryData();
			adapter = new MessageAdapter(this, queryData);
			msgSwipeList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts dp to pixels using the display density; for example, 10 at density 3.0 gives 30.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_delete:
			if (adapter.getCount() == 0) {
				Toast.makeText(this, "当前没有消息", Toast.LENGTH_SHORT).show();
			} else {
				clearData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The confirm button collects the cid of each shown row, deletes them all in one call and
	 * clears `queryData` in place, so the same adapter then shows an empty list.
	 */
	private void clearData() {
		View v1 = getLayoutInflater().inflate(R.layout.layout_clear_message_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(v1, 0, 0, 0, 0);
		dialog.show();
		TextView cancel = (TextView) v1.findViewById(R.id.cancel);
		TextView confirm = (TextView) v1.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> cid = new ArrayList<String>();
				for (int i = 0; i < adapter.getCount(); i++) {
					cid.add(queryData.get(i).getCid());
				}
				sql.DeleteAll(cid);
				queryData.clear();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing begun in `onResume`, using the same page name.
		StatService.onPageEnd(this, "我的消息");
	}
}
