/*
 * Shows a message list fetched from the server instead of the local database. `initView` wires the
 * views and swipe menu, then `initData` starts a worker thread that runs `getMessageList`.
 * `processData` turns the JSON reply into `MyMessage` rows and posts them, or a no-data signal, to
 * `mHandler`, which updates the views on the main thread. Swipe-delete only removes the row from
 * `msgData` in memory. `MsgAdapter` reads its rows from the outer `msgData`.
 */
package com.quavovik.coachcar.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.db.SQLMessManagement;
import com.quavovik.coachcar.domain.MessageListInfo;
import com.quavovik.coachcar.domain.MyMessage;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 功能类:我的消息列表
 */
public class MessageActivity1 extends WapperActivity {

	/**
	 * `what` code for a message whose obj carries the parsed list.
	 */
	protected static final int SUCCESS_GET_MSG = 0;
	private SwipeMenuListView msgSwipeList;
	private MsgAdapter msgAdapter;
	private RelativeLayout rl_loading, rl_no_data;
	private static final String TAG = "MessageActivity";
	/**
	 * `what` code that hides the loading panel and shows the empty panel.
	 */
	private static final int NO_DATA = 1;
	public static final String MESSAGE_GET_RECEIVED_ACTION = "msg.messageactivity";
	/**
	 * Shared by the handler, the delete listener and `MsgAdapter`; it is changed only from
	 * main-thread callbacks.
	 */
	private List<MyMessage> msgData = new ArrayList<MyMessage>();
	/**
	 * Created without a Looper argument during field setup, so it binds to the main looper.
	 * Messages posted from the worker thread are therefore handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_MSG:
				// Rows come from msgData, which takes the list carried in msg.obj here.
				msgData.clear();
				msgData.addAll((List<MyMessage>) msg.obj);
				msgAdapter = new MsgAdapter(context, msgData);
				msgSwipeList.setAdapter(msgAdapter);
				rl_no_data.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				break;
			case NO_DATA:
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void initView() {
		setContentView(R.layout.message_list);
		msgSwipeList = (SwipeMenuListView) findViewById(R.id.msg_list);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) findViewById(R.id.no_data);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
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
					msgData.remove(position);
					msgAdapter.notifyDataSetChanged();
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
		initData();
	}

	private void initData() {
		SQLMessManagement sql = new SQLMessManagement(this);
		// The local query result is only logged here.
		List<MessageListInfo> queryData = sql.queryData();
		if (!queryData.isEmpty()) {
			Log.i(TAG, queryData.get(0).getValue() + "vvv");
		}
		// The network request runs off the main thread.
		new Thread() {
			public void run() {
				// 获取消息列表
				getMessageList();
			};
		}.start();
	}

	protected void getMessageList() {
		// With no token, or with an empty reply, nothing is posted to `mHandler`, so the panels
		// keep the state the layout gives them.
		if (!TextUtils.isEmpty(token)) {
			String url = "https://api.coach-app.example/coach.php/Message/lists";
			String data = loadData(url, null, token);
			Log.i(TAG, data + "2222222222");
			if (!TextUtils.isEmpty(data)) {
				processData(data);
			}
		}
	}

	/**
	 * Code 0 builds the rows. Code 503 and every other code both send `NO_DATA`; only codes other
	 * than 503 also toast `codeMsg`.
	 */
	private void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			try {
				// Rows are read from the raw string with org.json. Missing keys give "" for
				// strings and 0 for the datetime.
				JSONArray rows = new JSONObject(data).optJSONArray("data");
				List<MyMessage> items = new ArrayList<MyMessage>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					items.add(new MyMessage(row.optString("type_name"), row.optString("message"), DateFormatUtil.formatYearM(row.optLong("datetime"))));
				}
				// `sendToTarget` delivers the list to `mHandler` on the main thread.
				Message msg = Message.obtain(mHandler, SUCCESS_GET_MSG, items);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (503 == (bean.code)) {
			mHandler.sendEmptyMessage(NO_DATA);
		} else {
			mHandler.sendEmptyMessage(NO_DATA);
			Util.toast(getApplicationContext(), bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}

	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
		default:
			break;
		}
	}

	/**
	 * Reuses row views through a `ViewHodler` stored in the view's tag, and fills the views from
	 * `msgData` at `position`.
	 */
	class MsgAdapter extends QuavoVikAdapter<MyMessage> {

		public MsgAdapter(Context context, List<MyMessage> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler mHodler;
			if (convertView == null) {
				mHodler = new ViewHodler();
				convertView = View.inflate(context, R.layout.message_detail, null);
				mHodler.name = (TextView) convertView.findViewById(R.id.msg_new);
				mHodler.time = (TextView) convertView.findViewById(R.id.msg_time);
				mHodler.content = (TextView) convertView.findViewById(R.id.msg_content);
				mHodler.bt = (Button) convertView.findViewById(R.id.msg_detail);
				convertView.setTag(mHodler);
			} else {
				mHodler = (ViewHodler) convertView.getTag();
			}
			mHodler.name.setText(msgData.get(position).getName());
			mHodler.content.setText(msgData.get(position).getContent());
			mHodler.time.setText(msgData.get(position).getTime());
			// Each bind replaces the button's listener with one that does nothing.
			mHodler.bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the four child views of a row so that rebinding skips the `findViewById` lookups.
	 */
	class ViewHodler {
		TextView name;
		Button bt;
		TextView content;
		TextView time;
	}
}
