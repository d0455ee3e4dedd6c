/*
 * Shows the coach's services in a pull-to-refresh list and keeps it in step with the server.
 * Requests run on worker threads, which post results to mHandler by message code. Pulling down or
 * calling initData runs getData and then connectNetLoadData, whose reply replaces serviceData.
 * Pulling up runs loadMoreData with an offset, and the reply is appended to serviceData.
 * serviceData is the same list object the adapter shows, so only mHandler changes it. Each row's
 * switch sends that service's new status through changeServiceState. initView must run before
 * initData, because the handler and the threads use the views and token it captures.
 */
package com.quavovik.coachcar.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.ServiceDetailActivity;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.base.BasePager;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.domain.ServiceList;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the worker threads and mHandler. The threads only read token
 * and the URLs; all changes to views and to serviceData happen in mHandler.
 */
public class ServicePager extends BasePager {

	private static final String TAG = "ServicePager";

	private PullableListView lv_service;

	/**
	 * Backing list handed to serviceAdapter. A full load clears and refills it in place and a
	 * load-more appends to it, so its size is the offset of the next page.
	 */
	private List<ServiceList> serviceData;

	private RelativeLayout rl_loading;
	private RelativeLayout rl_no_data;

	private String token;

	/**
	 * Null until the first successful full load, and rebuilt on each one after that.
	 */
	private ServieAdapter serviceAdapter;

	boolean isFirst = true;

	/**
	 * Values of Message.what posted to mHandler. They must stay distinct because handleMessage
	 * switches on them.
	 */
	protected static final int SUCCESS_GET_SERVICE = 0;
	private static final int NO_DATA = 1;
	private static final int FAIL_TO_REFRESH = 2;
	private static final int FAIL_TO_LOAD = 3;
	private static final int SUCCESS_GET_MORE_SERVICE = 4;
	private static final int NO_MORE_DATA = 5;

	private PullToRefreshLayout pulltoRefreshLayout;

	// 刷新标志
	boolean isRefresh = false;

	/**
	 * The list endpoint serves both the first page (no parameters) and later pages (with an offset
	 * parameter). cstate_url receives a sid and a status of 0 or 1.
	 */
	String service_list_url = "https://api.coachservice.example/coach.php/Service/lists";
	String cstate_url = "https://api.coachservice.example/coach.php/Service/editStatus";

	public ServicePager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// token may be null if no login is stored. loadMoreData and changeServiceState then skip
		// their request.
		view = View.inflate(context, R.layout.activity_service_list, null);
		// 下拉刷新控件
		pulltoRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);

		// 获取自动登录信息状态
		this.token = sp.getString("TOKEN", null);

		serviceData = new ArrayList<ServiceList>();

		lv_service = (PullableListView) view.findViewById(R.id.lv_service);

		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);

		rl_no_data = (RelativeLayout) view.findViewById(R.id.no_data);

		// Opens ServiceDetailActivity for the tapped row, passing its sid as the int extra "sid".
		lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServiceList data = (ServiceList) parent
						.getItemAtPosition(position);
				int sid = data.sid;
				Intent intent = new Intent();
				intent.setClass(context, ServiceDetailActivity.class);
				intent.putExtra("sid", sid);
				context.startActivity(intent);
			}
		});

		// Pull-down sets isRefresh so the handler ends the spinner with refreshFinish. Pull-up
		// asks for the page that starts after the rows already held.
		pulltoRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = true;
						getData(service_list_url);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						HashMap<String, Object> loadParams = new HashMap<String, Object>();
						// 判断网络是否存在
						if (NetUtils.isConnect(context)) {
							// 起始位置
							if (serviceData.isEmpty()) {
								// With serviceData empty the first load-more starts at offset 10.
								// Otherwise the offset equals the rows held, so with 20 rows
								// loaded it asks from offset 20.
								loadParams.put("offset", 10);
							} else {
								loadParams.put("offset", serviceData.size());
							}
							// 请求数据
							loadMoreData(loadParams);
						} else {
							// When offline, FAIL_TO_LOAD shows a network toast and ends the
							// load-more spinner with result 1.
							mHandler.sendEmptyMessage(FAIL_TO_LOAD);
						}

					}
				});

		return view;
	}

	/**
	 * On its own thread it posts SUCCESS_GET_MORE_SERVICE with the reply's "data" array when the
	 * code is 0, or NO_MORE_DATA when the code is 503. A missing token, an empty reply, any other
	 * code or a JSON parse failure falls through to FAIL_TO_LOAD.
	 */
	protected void loadMoreData(final HashMap<String, Object> loadParams) {
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String data = loadData(service_list_url, loadParams, token);
					if (!TextUtils.isEmpty(data)) {
						ResultInfo bean = GsonUtil.jsonToBean(data,
								ResultInfo.class);
						JSONArray moreArray = null;
						if (bean.code == 0) {
							try {
								JSONObject object = new JSONObject(data);
								moreArray = object.optJSONArray("data");
								Message msg = Message.obtain(mHandler,
										SUCCESS_GET_MORE_SERVICE, moreArray);
								msg.sendToTarget();
								// Returning here stops the fall-through FAIL_TO_LOAD from also
								// being sent after the success message.
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (503 == bean.code) {
							// 没有更多数据
							mHandler.sendEmptyMessage(NO_MORE_DATA);
							return;
						}
					}

				}
				mHandler.sendEmptyMessage(FAIL_TO_LOAD);
			};
		}.start();
	}

	/**
	 * Fetches only when connected, otherwise nothing is requested. It clears isRefresh because no
	 * pull-down spinner is running that the handler would need to stop.
	 */
	@Override
	public void initData() {
		if (NetUtils.isConnect(context)) {
			isRefresh = false;
			getData(service_list_url);
		}
	}

	/**
	 * Runs the request on a new thread so the call to loadData does not block the thread that
	 * called getData.
	 */
	private void getData(final String url) {
		new Thread() {
			public void run() {
				connectNetLoadData(url);
			};
		}.start();

	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the pager. Every view and serviceData change is made here, not on the worker threads.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_SERVICE:
				// The same list object is cleared and refilled, then a new adapter is set over it.
				serviceData.clear();
				JSONArray jsAy = (JSONArray) msg.obj;
				// Each element is mapped key by key into a ServiceList; optInt returns 0 for any
				// key that is missing.
				for (int i = 0; i < jsAy.length(); i++) {
					JSONObject jsOb = jsAy.optJSONObject(i);
					ServiceList sl = new ServiceList();
					sl.setAddress(jsOb.optString("address"));
					sl.setCourse(jsOb.optInt("course"));
					sl.setType(jsOb.optInt("type"));
					sl.setPrice(jsOb.optInt("price"));
					sl.setMon(jsOb.optInt("mon"));
					sl.setTue(jsOb.optInt("tue"));
					sl.setWed(jsOb.optInt("wed"));
					sl.setThu(jsOb.optInt("thu"));
					sl.setFri(jsOb.optInt("fri"));
					sl.setSat(jsOb.optInt("sat"));
					sl.setSun(jsOb.optInt("sun"));
					sl.setExplain(jsOb.optString("explain"));
					sl.setStart(jsOb.optInt("start"));
					sl.setEnd(jsOb.optInt("end"));
					sl.setMinute(jsOb.optInt("minute"));
					sl.setSid(jsOb.optInt("sid"));
					sl.setCid(jsOb.optInt("cid"));
					sl.setStatus(jsOb.optInt("status"));
					sl.setDatetime(jsOb.optInt("datetime"));
					sl.setServicenumber(jsOb.optString("servicenumber"));
					sl.setNum(jsOb.optInt("num"));
					serviceData.add(sl);
				}

				// Hides the loading and empty layouts and shows the list.
				lv_service.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
				serviceAdapter = new ServieAdapter(context, serviceData);
				lv_service.setAdapter(serviceAdapter);
				serviceAdapter.notifyDataSetChanged();

				// Only a pull-down has a spinner to stop; the first load from initData does not.
				if (isRefresh)
					pulltoRefreshLayout
							.refreshFinish(0);
				break;

			// Sent when the reply is empty or has no "data" array.
			case NO_DATA:

				lv_service.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);

				if (isRefresh)
					pulltoRefreshLayout
							.refreshFinish(0);
				break;

			// Also used when the server reply fails, not only when offline, so the toast and
			// loadmoreFinish(1) cover both cases.
			case FAIL_TO_LOAD:
				Toast.makeText(context, "检查网络设置", Toast.LENGTH_SHORT).show();
				pulltoRefreshLayout.loadmoreFinish(1);
				break;

			case FAIL_TO_REFRESH:
				pulltoRefreshLayout.refreshFinish(1);
				break;
			// Appends the parsed page to serviceData. If no full load has succeeded yet,
			// serviceAdapter is null: the rows are kept but not shown until a full load replaces
			// them.
			case SUCCESS_GET_MORE_SERVICE:
				List<ServiceList> moreData = new ArrayList<ServiceList>();
				JSONArray jsAyMore = (JSONArray) msg.obj;
				for (int i = 0; i < jsAyMore.length(); i++) {
					JSONObject jsOb = jsAyMore.optJSONObject(i);
					ServiceList sl = new ServiceList();
					sl.setAddress(jsOb.optString("address"));
					sl.setCourse(jsOb.optInt("course"));
					sl.setType(jsOb.optInt("type"));
					sl.setPrice(jsOb.optInt("price"));
					sl.setMon(jsOb.optInt("mon"));
					sl.setTue(jsOb.optInt("tue"));
					sl.setWed(jsOb.optInt("wed"));
					sl.setThu(jsOb.optInt("thu"));
					sl.setFri(jsOb.optInt("fri"));
					sl.setSat(jsOb.optInt("sat"));
					sl.setSun(jsOb.optInt("sun"));
					sl.setExplain(jsOb.optString("explain"));
					sl.setStart(jsOb.optInt("start"));
					sl.setEnd(jsOb.optInt("end"));
					sl.setMinute(jsOb.optInt("minute"));
					sl.setSid(jsOb.optInt("sid"));
					sl.setCid(jsOb.optInt("cid"));
					sl.setStatus(jsOb.optInt("status"));
					sl.setDatetime(jsOb.optInt("datetime"));
					sl.setServicenumber(jsOb.optString("servicenumber"));
					sl.setNum(jsOb.optInt("num"));
					moreData.add(sl);
				}
				serviceData.addAll(moreData);
				if (serviceAdapter != null) {
					serviceAdapter.notifyDataSetChanged();
				}
				pulltoRefreshLayout.loadmoreFinish(0);

				break;

			// A reply code of 503 ends the load-more spinner with result 2.
			case NO_MORE_DATA:

				pulltoRefreshLayout.loadmoreFinish(2);
				
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Sends no parameters, so the server returns the first page. A present "data" array, even an
	 * empty one, gives SUCCESS_GET_SERVICE and an empty list rather than the no-data layout. A
	 * missing array or an empty reply gives NO_DATA.
	 */
	private void connectNetLoadData(String url) {
		String data = loadData(url, null, token);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject object = new JSONObject(data);
				JSONArray jsonArray = object.optJSONArray("data");

				Message msg = Message.obtain(mHandler, jsonArray != null
						? SUCCESS_GET_SERVICE : NO_DATA, jsonArray);
				msg.sendToTarget();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			mHandler.sendEmptyMessage(NO_DATA);
		}

	}

	/**
	 * Receives serviceData itself, so notifyDataSetChanged picks up rows appended later. Rows
	 * reuse recycled views through ViewHodler.
	 */
	class ServieAdapter extends QuavoVikAdapter<ServiceList> {

		public ServieAdapter(Context context, List<ServiceList> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHodler hodler = null;

			// Inflates the row and looks up its child views once, then keeps them as the view's
			// tag for reuse.
			if (convertView == null) {
				hodler = new ViewHodler();

				convertView = View.inflate(context, R.layout.item_service_detail, null);
						
				hodler.ll_service = (LinearLayout) convertView
						.findViewById(R.id.ll_service);
				hodler.subject = (TextView) convertView
						.findViewById(R.id.tv_subject);
				hodler.ordertime = (TextView) convertView
						.findViewById(R.id.tv_ordertime);
				hodler.address = (TextView) convertView
						.findViewById(R.id.tv_address);
				hodler.servicetime = (TextView) convertView
						.findViewById(R.id.tv_service_time);
				hodler.money = (TextView) convertView
						.findViewById(R.id.tv_service_money);
				hodler.degree = (TextView) convertView
						.findViewById(R.id.tv_service_count);
				hodler.des = (TextView) convertView.findViewById(R.id.tv_state);
				hodler.sb_state = (SwitchButton) convertView
						.findViewById(R.id.sb_state);
				hodler.rg = (RadioGroup) convertView
						.findViewById(R.id.service_rg_main);

				hodler.service_description = (TextView) convertView
						.findViewById(R.id.service_description);

				hodler.ll_service = (LinearLayout) convertView
						.findViewById(R.id.ll_service);

				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}

			String subjectc = "";

			// course 1 and 2 map to C1 and C2 and 0 maps to its own label; any other value leaves
			// the label empty. Only type 2 and type 3 set the subject chip's text, background and
			// color.
			int type = list.get(position).type;
			int course_subject = list.get(position).course;
			switch (course_subject) {
			case 0:
				subjectc = "未知";
				break;
			case 1:
				subjectc = "C1";
				break;
			case 2:
				subjectc = "C2";
				break;
			}
			switch (type) {
			case 2:
				hodler.subject.setText(subjectc + "/科目二");
				hodler.subject.setBackgroundResource(R.drawable.subject2);
				hodler.subject.setTextColor(Color.parseColor("#ff6c02"));
				break;
			case 3:
				hodler.subject.setText(subjectc + "/科目三");
				hodler.subject.setBackgroundResource(R.drawable.subject3);
				hodler.subject.setTextColor(Color.parseColor("#34b4f1"));
				break;
			}

			hodler.ordertime.setText(DateFormatUtil.formatYMD(list
					.get(position).datetime));

			hodler.address.setText(list.get(position).address);

			hodler.service_description.setText(list.get(position).explain);

			// For a price of 150, str is "¥150元/小时". start is 0 and end is 5, so the 20dp size and
			// the orange color cover only "¥150元".
			String total = "¥" + list.get(position).price + "元";

			String str = total + "/小时";

			// 设置部分字体大小
			int start = str.indexOf(total);
			int end = start + total.length();
			SpannableString style = new SpannableString(str);
			style.setSpan(new AbsoluteSizeSpan(20, true), start, end,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// 改变字体颜色
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6c02")),
					start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			hodler.money.setText(style);

			hodler.degree.setText("服务:" + list.get(position).num + "次");

			int tstart = list.get(position).start;
			int tend = list.get(position).end;
			int tminute = list.get(position).minute;

			// The same minute is used for both ends and hours are not padded. For example, start
			// 8, end 10 and minute 5 give "8:05-10:05".
			DecimalFormat format = new DecimalFormat("00");// 十进制格式化

			String format2 = format.format(tminute);
			hodler.servicetime.setText(String.valueOf(tstart) + ":" + format2
					+ "-" + String.valueOf(tend) + ":" + format2);

			// A day flag of 1 selects the matching RadioGroup child and turns its text white, and
			// 0 unselects it and turns it gray. Children 0 to 6 are taken in the order mon to sun.
			int mon = list.get(position).mon;

			int tue = list.get(position).tue;

			int wed = list.get(position).wed;

			int thu = list.get(position).thu;

			int fri = list.get(position).fri;

			int sat = list.get(position).sat;

			int sun = list.get(position).sun;

			// Selection is set by child index but text color by view id, so child i and the button
			// with the matching id must be the same view for each day.
			RadioButton rbone = (RadioButton) hodler.rg.findViewById(R.id.one);
			switch (mon) {
			case 0:
				hodler.rg.getChildAt(0).setSelected(false);
				rbone.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(0).setSelected(true);
				rbone.setTextColor(Color.WHITE);
				break;
			}
			RadioButton rbtwo = (RadioButton) hodler.rg.findViewById(R.id.two);
			switch (tue) {
			case 0:
				hodler.rg.getChildAt(1).setSelected(false);
				rbtwo.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(1).setSelected(true);
				rbtwo.setTextColor(Color.WHITE);
				break;
			}
			RadioButton rbthree = (RadioButton) hodler.rg
					.findViewById(R.id.three);
			switch (wed) {
			case 0:
				hodler.rg.getChildAt(2).setSelected(false);
				rbthree.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(2).setSelected(true);
				rbthree.setTextColor(Color.WHITE);
				break;
			}
			RadioButton rbfour = (RadioButton) hodler.rg.findViewById(R.id.four);
			switch (thu) {
			case 0:
				hodler.rg.getChildAt(3).setSelected(false);
				rbfour.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(3).setSelected(true);
				rbfour.setTextColor(Color.WHITE);
				break;
			}
			RadioButton rbfive = (RadioButton) hodler.rg.findViewById(R.id.five);
			switch (fri) {
			case 0:
				hodler.rg.getChildAt(4).setSelected(false);
				rbfive.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(4).setSelected(true);
				rbfive.setTextColor(Color.WHITE);
				break;
			}
			RadioButton rbsix = (RadioButton) hodler.rg.findViewById(R.id.six);
			switch (sat) {
			case 0:
				hodler.rg.getChildAt(5).setSelected(false);
				rbsix.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(5).setSelected(true);
				rbsix.setTextColor(Color.WHITE);
				break;
			}
			RadioButton rbseven = (RadioButton) hodler.rg
					.findViewById(R.id.seven);
			switch (sun) {
			case 0:
				hodler.rg.getChildAt(6).setSelected(false);
				rbseven.setTextColor(Color.GRAY);
				break;
			case 1:
				hodler.rg.getChildAt(6).setSelected(true);
				rbseven.setTextColor(Color.WHITE);
				break;
			}

			// setChecked here does not send a request, because the switch only listens for clicks,
			// not for changes to its checked state.
			int status = list.get(position).status;

			switch (status) {
			case 0:
				hodler.des.setText("关");
				hodler.ll_service
						.setBackgroundResource(R.drawable.service_close_backgroud);
				hodler.sb_state.setChecked(false);
				break;

			case 1:
				hodler.des.setText("开");
				hodler.ll_service
						.setBackgroundResource(R.drawable.about_round_white_background);
				hodler.sb_state.setChecked(true);
				break;
			}

			// Final copy so the anonymous listener can capture this row's holder.
			final ViewHodler hodler2 = hodler;
			// 给开关添加的Listener
			hodler.sb_state.setOnClickListener(new View.OnClickListener() {
				// One parameter map per listener; it is cleared before each request so the
				// previous sid and status do not carry over.
				HashMap<String, Object> params = new HashMap<String, Object>();

				@Override
				public void onClick(View v) {
					// the switch has already flipped to the user's choice
					boolean isChecked = hodler2.sb_state.isChecked();
					// The label and background change at once, before the server replies. The sid
					// is read from the list at click time using the captured position.
					if (!isChecked) {
						hodler2.des.setText("关");
						hodler2.ll_service
								.setBackgroundResource(R.drawable.service_close_backgroud);
						params.clear();
						params.put("sid", list.get(position).sid);
						params.put("status", 0);

						// 进度条
						CustomProgress.getInstance(context);
						// The dialog stays up until the thread in changeServiceState calls
						// DisMiss.
						CustomProgress.show(context, false, null);
						changeServiceState(cstate_url, params);
					} else {
						hodler2.des.setText("开");
						hodler2.ll_service
								.setBackgroundResource(R.drawable.about_round_white_background);
						params.clear();
						params.put("sid", list.get(position).sid);
						params.put("status", 1);

						CustomProgress.getInstance(context);
						CustomProgress.show(context, false, null);
						changeServiceState(cstate_url, params);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView skips the findViewById lookups on recycled rows.
	 */
	class ViewHodler {
		LinearLayout ll_service;
		TextView subject;
		TextView ordertime;
		TextView address;
		TextView servicetime;
		TextView money;
		TextView degree;
		TextView des;
		SwitchButton sb_state;
		RadioGroup rg;

		TextView service_description;
	}

	/**
	 * Sends the status change on a new thread and shows a toast only when the reply parses with
	 * code 0. DisMiss runs at the end of the thread whether or not a token existed or the request
	 * succeeded.
	 */
	protected void changeServiceState(final String url,
			final HashMap<String, Object> paramMap) {
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String loadData = loadData(url, paramMap, token);
					ResultInfo bean = GsonUtil.jsonToBean(loadData,
							ResultInfo.class);
					if (bean != null && bean.code == 0) {
						Util.toast(context, "修改成功", Toast.LENGTH_SHORT);
					}
				}
				CustomProgress.DisMiss();

			};
		}.start();
	}
}
