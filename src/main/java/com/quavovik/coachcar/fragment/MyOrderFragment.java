/*
 * Shows the coach's schedule: a horizontal strip of days from the timeLists endpoint and a grid of
 * hour slots for the selected day from Order/index. Both requests run on background threads
 * through loadData and pass their results to mHandler, which sets adapters and the loading, empty
 * and no-network overlays. index holds the selected day's position and is shared by the day click,
 * pull-to-refresh, onResume and grid click handlers, which all read the day from hviewAdapter at
 * that position. Grid items open the add-calendar, order-detail or calendar-content screen
 * according to their type.
 */
package com.quavovik.coachcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.AddCalenderActivity;
import com.quavovik.coachcar.activity.CalenderConentActivity;
import com.quavovik.coachcar.activity.OrderDetailActivity;
import com.quavovik.coachcar.adapter.HorizontalListViewAdapter;
import com.quavovik.coachcar.adapter.OrderIndexAdapter;
import com.quavovik.coachcar.domain.OrderIndex;
import com.quavovik.coachcar.domain.OrderTimeList;
import com.quavovik.coachcar.domain.OrderTimeList.OrderTime;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.GridViewForListView;
import com.quavovik.coachcar.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单Fragment
 * 
 */
public class MyOrderFragment extends BaseFragment {
	private static final String TAG = "OrderPager1";

	private PullToRefreshLayout pullTorefresh;
	/**
	 * Message codes for mHandler; FAIL (3) is declared further down.
	 */
	protected static final int SUCCESS_GET_ORDER = 0;
	private static final int PROCESS_TIME_LIST_DATA = 1;
	private static final int NO_DATA = 2;

	private HorizontalListView hlv;
	private GridViewForListView gv_order;
	private HorizontalListViewAdapter hviewAdapter;
	private List<OrderIndex> orderIndexData = new ArrayList<OrderIndex>();
	private OrderIndexAdapter orderAdapter;
	/**
	 * Position of the selected day in the strip; it starts at 0 and is kept across strip reloads
	 * by setSelectItem in the handler.
	 */
	private int index = 0;
	private String token;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_no_data;
	private RelativeLayout rl_no_network;
	/**
	 * Today's year, month and day, built in initData and reused by pull-to-refresh before the day
	 * strip has loaded.
	 */
	private HashMap<String, Object> todayParmas;

	@Override
	public View initView(LayoutInflater inflater) {
		View orderView = View.inflate(context, R.layout.order2, null);

		pullTorefresh = (PullToRefreshLayout) orderView
				.findViewById(R.id.refresh_view);

		hlv = (HorizontalListView) orderView.findViewById(R.id.hlv);

		token = sp.getString("TOKEN", null);
		// grid_view
		gv_order = (GridViewForListView) orderView.findViewById(R.id.gv_order);

		rl_loading = (RelativeLayout) orderView.findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) orderView.findViewById(R.id.no_data);
		// 定位 rl_no_network
		rl_no_network = (RelativeLayout) orderView.findViewById(R.id.no_network);

		hlv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Stored first so that later grid clicks and refreshes use this day.
				index = position;
				OrderTime orderTime = (OrderTime) parent
						.getItemAtPosition(position);
				// Shows loading and hides the empty view before the request; the handler hides the
				// overlays again on success.
				rl_loading.setVisibility(View.VISIBLE);
				rl_no_data.setVisibility(View.GONE);
				hviewAdapter.setSelectItem(position);
				hviewAdapter.notifyDataSetChanged();
				int year = orderTime.year;
				int month = orderTime.month;
				int day = orderTime.day;
				HashMap<String, Object> paramsData = new HashMap<String, Object>();
				paramsData.clear();
				paramsData.put("year", year);
				paramsData.put("month", month);
				paramsData.put("day", day);

				// Without a connection, loading is hidden and the no-network overlay is shown
				// instead of requesting.
				if (NetUtils.isConnect(context)) {
					getTodayOrder(paramsData);
				} else {

					rl_loading.setVisibility(View.GONE);
					rl_no_network.setVisibility(View.VISIBLE);
					Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		gv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final OrderIndex oi = (OrderIndex) parent
						.getItemAtPosition(position);
				// Type 0 opens AddCalenderActivity, type 1 opens OrderDetailActivity with the
				// order id, and type 2 opens CalenderConentActivity with the calendar id and
				// content.
				int type = oi.getType();

				// Types 0 and 2 need the selected day from the strip, so they do nothing until
				// hviewAdapter exists; type 1 needs only the item's id.
				if (type == 0 && hviewAdapter != null) {

					Intent intent = new Intent(context,
							AddCalenderActivity.class);
					OrderTime ot = (OrderTime) hviewAdapter.getItem(index);
					int date = ot.time;
					intent.putExtra("date", date);
					String time = oi.getTime();
					intent.putExtra("time", time);
					intent.putExtra("year", ot.year);
					intent.putExtra("month", ot.month);
					intent.putExtra("day", ot.day);
					int hour = oi.getHour();
					intent.putExtra("hour", hour);

					context.startActivity(intent);
				} else if (type == 1) {
					int orderId = oi.getId();

					Intent order_detail = new Intent();

					order_detail.setClass(context, OrderDetailActivity.class);
					order_detail.putExtra("oid", orderId);
					Log.i(TAG, orderId + "OID");
					context.startActivity(order_detail);
				} else if (type == 2 && hviewAdapter != null) {

					int calendarId = oi.getId();

					Intent calender_detail = new Intent();
					OrderTime orderTime = (OrderTime) hviewAdapter
							.getItem(index);
					int date = orderTime.time;

					calender_detail.putExtra("date", date);
					String time = oi.getTime();
					calender_detail.putExtra("time", time);
					calender_detail
							.putExtra("content", oi.getCalendar_content());
					calender_detail.setClass(context, CalenderConentActivity.class);
					calender_detail.putExtra("cid", calendarId);
					context.startActivity(calender_detail);
				}
			}

		});

		pullTorefresh
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// isRefresh tells the SUCCESS_GET_ORDER case to end the pull animation.
						isRefresh = true;
						// Before the strip has loaded, refresh falls back to today's parameters.
						if (hviewAdapter == null) {
							getTodayOrder(todayParmas);
							return;
						}
						OrderTime ot = (OrderTime) hviewAdapter.getItem(index);
						int year = ot.year;

						int month = ot.month;

						int day = ot.day;
						HashMap<String, Object> currentParmas = new HashMap<String, Object>();
						currentParmas.put("year", year);
						currentParmas.put("month", month);
						currentParmas.put("day", day);
						getTodayOrder(currentParmas);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					}
				});

		return orderView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (NetUtils.isConnect(context)) {
			todayParmas = new HashMap<String, Object>();
			todayParmas.clear();
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);

			// Calendar.MONTH is zero-based, so March gives 2 and 3 is sent.
			int month = c.get(Calendar.MONTH) + 1;

			int day = c.get(Calendar.DAY_OF_MONTH);

			todayParmas.put("year", year);
			todayParmas.put("month", month);
			todayParmas.put("day", day);
			getTodayOrder(todayParmas);
		} else {
			Toast.makeText(context, "请检查网络设置...", Toast.LENGTH_SHORT).show();
		}

	}

	// 百度统计
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		StatService.onPageStart(getActivity(), "我的订单");
		// Reloads the day strip on every resume. The hviewAdapter checked below is the one from
		// the previous load, because getTimeList finishes asynchronously. On the first resume it
		// is null, so only initData's request for today runs.
		getTimeList();
		/*
		 * 容错
		 */
		if (hviewAdapter != null) {

			OrderTime orderTime = (OrderTime) hviewAdapter.getItem(index);
			int year = orderTime.year;
			int month = orderTime.month;
			int day = orderTime.day;

			HashMap<String, Object> paramsData2 = new HashMap<String, Object>();
			paramsData2.clear();
			paramsData2.put("year", year);
			paramsData2.put("month", month);
			paramsData2.put("day", day);
			getTodayOrder(paramsData2);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		StatService.onPageEnd(getActivity(), "我的订单");
	}

	private void getTimeList() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Without a token no request is made; only a toast is shown.
				if (!TextUtils.isEmpty(token)) {
					String timeList = "https://api.lessons.example/coach.php/Order/timeLists";
					// The timeLists request sends no parameters, only the token.
					String data = loadData(timeList, null, token);

					if (!TextUtils.isEmpty(data)) {
						processData(data);
					} else {
						// An empty or null reply, including the null that loadData returns on
						// handled error codes, shows the no-data overlay.
						mHandler.sendEmptyMessage(NO_DATA);
					}
				} else {
					Util.toast(context, "请登录...", Toast.LENGTH_SHORT);
				}

			}
		}).start();

	}

	protected void processData(String data) {
		// json数据转对象
		OrderTimeList bean = GsonUtil.jsonToBean(data, OrderTimeList.class);
		Log.i(TAG, data);
		// Only code 0 posts the day list; any other code sends no message.
		if (bean.code == 0) {
			// 获取domain数据
			List<OrderTimeList.OrderTime> orderTime = bean.data;
			Message msg = Message.obtain(mHandler, PROCESS_TIME_LIST_DATA,
					orderTime);
			msg.sendToTarget();
		}

	}

	// 当天订单
	protected static final int FAIL = 3;
	boolean isRefresh = false;

	private void getTodayOrder(final HashMap<String, Object> parmas) {
		new Thread() {
			@Override
			public void run() {
				String data = loadData("https://api.lessons.example/coach.php/Order/index",
						parmas, token);
				if (!TextUtils.isEmpty(data)) {
					try {
						ResultInfo bean = GsonUtil.jsonToBean(data,
								ResultInfo.class);

						// A non-zero code or an empty reply sends FAIL. A JSONException is only
						// printed and sends no message.
						if (bean.code == 0) {

							JSONObject jsOb = new JSONObject(data);
							// The data array itself is handed to the handler, which parses each
							// slot on the main thread.
							JSONArray jsonArray = jsOb.optJSONArray("data");

							Log.i(TAG, data + "SSSSSS" + parmas.toString());
							Message msg = Message.obtain(mHandler,
									SUCCESS_GET_ORDER, jsonArray);
							msg.sendToTarget();

						} else {
							mHandler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendEmptyMessage(FAIL);
				}

			}	
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * all UI changes from the worker threads go through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PROCESS_TIME_LIST_DATA:
				List<OrderTime> timeData = (List<OrderTime>) msg.obj;
				// A new adapter is built for each list, and index is applied again so the
				// highlighted day survives reloads.
				hviewAdapter = new HorizontalListViewAdapter(context, timeData);
				hlv.setAdapter(hviewAdapter);
				hviewAdapter.setSelectItem(index);
				break;
			case SUCCESS_GET_ORDER:
				// The slot list is cleared and rebuilt. Every slot gets time, hour and type; type
				// 1 adds order fields and id; type 2 adds calendar content and id.
				orderIndexData.clear();
				gv_order.setVisibility(View.VISIBLE);
				JSONArray jsAy = (JSONArray) msg.obj;
				for (int i = 0; i < jsAy.length(); i++) {
					JSONObject jsOb = jsAy.optJSONObject(i);
					OrderIndex oi = new OrderIndex();
					oi.setTime(jsOb.optString("time"));
					oi.setHour(jsOb.optInt("hour"));
					int type = jsOb.optInt("type");
					oi.setType(type);
					if (1 == type) {
						oi.setOrder_course(jsOb.optInt("order_course"));
						oi.setOrder_username(jsOb.optString("order_username"));
						oi.setOrder_type(jsOb.optInt("order_type"));
						oi.setOrder_status(jsOb.optInt("order_status"));
						oi.setId(jsOb.optInt("id"));
					} else if (2 == type) {
						oi.setCalendar_content(jsOb
								.optString("calendar_content"));
						oi.setId(jsOb.optInt("id"));
					}
					orderIndexData.add(oi);

				}

				// A fresh adapter is set each time rather than notifying the old one.
				orderAdapter = new OrderIndexAdapter(context, orderIndexData);
				gv_order.setAdapter(orderAdapter);

				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
				rl_no_network.setVisibility(View.GONE);
				// Ends the pull-to-refresh with state 0 only when this load came from a refresh.
				if (isRefresh) {
					isRefresh = false;
					pullTorefresh.refreshFinish(0);
				}
				break;
			// Hides the grid and shows the empty overlay.
			case NO_DATA:
				rl_no_network.setVisibility(View.GONE);
				gv_order.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				break;
			case FAIL:
				rl_loading.setVisibility(View.GONE);
				// Hides loading and ends the refresh with state 1, unlike the success case's 0.
				pullTorefresh.refreshFinish(1);
				break;
			}
		};
	};

}
