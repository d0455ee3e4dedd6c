/*
 * Shows a coach's bookings for one day: a horizontal strip of dates on top and a pull-to-refresh
 * list of orders below. Network calls run on short-lived worker threads that store their parsed
 * result in a field and post a message code to mHandler. The handler then rebuilds or extends
 * orderData and switches the loading, empty and offline overlays. The refresh listener is bound to
 * the request parameters of the selected day. Those parameters are first today's date from
 * initData and are replaced by a myRefreshListener each time a date is tapped.
 */
package com.quavovik.coachcar.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.OrderDetailActivity;
import com.quavovik.coachcar.adapter.HorizontalListViewAdapter;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.base.BasePager;
import com.quavovik.coachcar.domain.OrderList;
import com.quavovik.coachcar.domain.OrderTimeList;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CircularImage;
import com.quavovik.coachcar.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页预约处理页面
 */
public class OrderPager extends BasePager {
	private static final String TAG = "OrderPager";
	private ImageFetcher fetcher;
	/**
	 * First-page order array from the latest list reply; written on a worker thread just before
	 * SUCCESS_GET_ORDER is posted, and read by the handler when that message runs.
	 */
	private JSONArray array;
	private RelativeLayout rl_no_network;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_no_data;
	/**
	 * Rows backing the order list; getView reads this list directly, so clearing or appending here
	 * changes what each row shows.
	 */
	private List<OrderList> orderData;
	private OrderAdapter orderAdapter;
	/** 已预约--时间列表 */
	private List<OrderTimeList.OrderTime> orderTime;
	private String token;
	private HorizontalListViewAdapter hviewAdapter;
	private Button bt_right;
	private Button bt_left;
	private HorizontalListView hlv;
	/**
	 * Next-page order array, handed from processMoreData to the SUCCESS_LOAD_MORE_ORDER case the
	 * same way as array.
	 */
	private JSONArray moreArray;
	private List<OrderList> orderMore;
	/**
	 * Request parameters for today; the listener set in initData adds and removes the "offset" key
	 * on this same map.
	 */
	private HashMap<String, Object> todayParmas;
	private PullableListView lv_order;
	private PullToRefreshLayout pullToRefreshLayout;
	// 返回主线程的消息类型
	private static final int SUCCESS_GET_ORDER = 0;
	private static final int PROCESS_TIME_LIST_DATA = 1;
	private static final int NO_DATA = 2;
	private static final int SUCCESS_LOAD_MORE_ORDER = 3;
	private static final int NO_MORE_ORDER_DATA = 4;
	private static final int FAIL_TO_REFRESH = 5;
	private static final int FAIL_TO_LOAD = 6;
	/**
	 * True only while a pull-down refresh is in progress, so the handler calls refreshFinish just
	 * for refreshes and not for initial loads or date taps.
	 */
	boolean isRefresh = false;

	public OrderPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// Only finds views and attaches click handlers; no request is sent until initData runs.
		view = View.inflate(context, R.layout.order, null);
		pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		orderTime = new ArrayList<OrderTimeList.OrderTime>();
		orderData = new ArrayList<OrderList>();
		hlv = (HorizontalListView) view.findViewById(R.id.hlv);
		fetcher = new ImageFetcher(context, 100);
		token = sp.getString("TOKEN", null);
		lv_order = (PullableListView) view.findViewById(R.id.lv_order);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) view.findViewById(R.id.no_data);

		rl_no_network = (RelativeLayout) view.findViewById(R.id.no_network);
		// Tapping a date highlights it and reloads the list for that day.
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取点击的时间条目内容
				orderData.clear();
				final OrderTimeList.OrderTime orderTime = (OrderTimeList.OrderTime) parent
						.getItemAtPosition(position);
				// The loading overlay stays up until the handler gets SUCCESS_GET_ORDER or
				// NO_DATA; after a failure the handler does not hide it.
				rl_loading.setVisibility(View.VISIBLE);
				rl_no_data.setVisibility(View.GONE);
				hviewAdapter.setSelectItem(position);
				hviewAdapter.notifyDataSetChanged();
				// The adapter is refreshed after orderData was cleared above, so the old day's
				// rows disappear at once instead of staying until the reply arrives.
				if(orderAdapter!=null) {
					orderAdapter.notifyDataSetChanged();
				}
				// The date parts come from the tapped time-strip item, so the request uses the
				// same year, month and day keys that initData builds for today.
				int year = orderTime.year;
				int month = orderTime.month;
				int day = orderTime.day;

				final HashMap<String, Object> paramsData = new HashMap<String, Object>();
				paramsData.clear();
				paramsData.put("year", year);
				paramsData.put("month", month);
				paramsData.put("day", day);
				// The load is started by a tap, not a pull, so the handler must not call
				// refreshFinish.
				isRefresh=false;
				loadTodayOrder(paramsData);
				// Replaces the refresh listener so that later pulls and load-more requests use
				// this day's parameters instead of today's.
				pullToRefreshLayout.setOnRefreshListener(new myRefreshListener(paramsData));
			}



		});

		// Opens the detail screen for the tapped order, passing its oid as the "oid" extra.
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderList listData = (OrderList) parent.getItemAtPosition(position);
				int oid = listData.getOid();
				Intent order_detail = new Intent();
				order_detail.setClass(context, OrderDetailActivity.class);
				order_detail.putExtra("oid", oid);
				Log.i(TAG, oid + "OID");
				context.startActivity(order_detail);
			}
		});
		return view;
	}



 //下拉刷新上拉加载监听类
        class myRefreshListener implements  PullToRefreshLayout.OnRefreshListener{
            /**
             * This initial map is replaced by the constructor argument; the listener then shares
             * and changes the caller's map.
             */
            HashMap<String, Object> paramsData = new HashMap<String, Object>();
            public myRefreshListener(HashMap<String, Object> paramsData) {
                this.paramsData=paramsData;
            }

            /**
             * A refresh always asks for the first page again.
             */
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (NetUtils.isConnect(context)){
                    isRefresh=true;
                    // Removing "offset" makes sure an earlier load-more position does not carry
                    // over into the refresh request.
                    paramsData.remove("offset");
                    loadTodayOrder(paramsData);
                }else {
                    // Offline: the no-network overlay is shown, and FAIL_TO_REFRESH still ends the
                    // pull gesture.
                    rl_no_data.setVisibility(View.GONE);
                    rl_loading.setVisibility(View.GONE);
                    rl_no_network.setVisibility(View.VISIBLE);
                    Toast.makeText(context,"请检查网络连接...", Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
                }
            }

            /**
             * The paging offset is the number of rows already shown, e.g. 10 after the first page
             * of 10 rows, or 20 after one more page of 10.
             */
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With no rows loaded, the offset falls back to 10 instead of 0.
                if(orderData.isEmpty()){
                    paramsData.put("offset",10);
                }else {
                    paramsData.put("offset",orderData.size());
                }
                if (NetUtils.isConnect(context)){
                    loadMoreData(paramsData);
                }else {
                    mHandler.sendEmptyMessage(FAIL_TO_LOAD);
                }

            }
        }
		/**
		 * Fetches the order list for the given parameters off the main thread;
		 * processOrderListData turns the reply into a handler message.
		 */
		protected void loadTodayOrder(final HashMap<String, Object> paramsData) {
		new Thread() {
			public void run() {
				// Without a stored token nothing is requested and no message is posted.
				if (!TextUtils.isEmpty(token)) {
					String todayOrder = "https://api.coach-service.example/coach.php/Order/lists";
					String data = loadData(todayOrder, paramsData, token);
					Log.i(TAG, data + "-----------------" + paramsData.toString()
							+ "yyyyyyyyyyyyyyyyyyyy");
					processOrderListData(data);
				}
			};
		}.start();
	}

	/**
	 * Runs only when a connection is present: it loads the time strip and today's orders and
	 * installs a refresh listener tied to today's parameters.
	 */
	@Override
	public void initData() {
		if(NetUtils.isConnect(context)) {
			getTimeList();
			// 初始化加载今天预约数据
			todayParmas = new HashMap<String, Object>();
			todayParmas.clear();
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so March reads as 2 and is sent as 3.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			Log.i(TAG, year + "year" + month + "month" + day
					+ "day");
			todayParmas.put("year", year);
			todayParmas.put("month", month);
			todayParmas.put("day", day);
			Log.i(TAG, todayParmas.toString() + "F");

			// The adapter exists only after an earlier time-list reply; on later calls this moves
			// the highlight back to the first item, which goes with loading today.
			if (hviewAdapter != null) {
				hviewAdapter.setSelectItem(0);
				hviewAdapter.notifyDataSetChanged();
			}
			isRefresh=false;
			loadTodayOrder(todayParmas);
			// Does the same work as myRefreshListener, but for todayParmas; it is replaced as soon
			// as a date is tapped.
			pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					if(NetUtils.isConnect(context)){
						isRefresh = true;
						todayParmas.remove("offset");
						loadTodayOrder(todayParmas);
					}else {
						mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
					}
				}

				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
				{
					if(NetUtils.isConnect(context)){
						if(orderData.isEmpty()){
							// Same offset rule as myRefreshListener: the current row count, or 10
							// when the list is empty.
							todayParmas.put("offset",10);
						}else {
							todayParmas.put("offset",orderData.size());
						}
						loadMoreData(todayParmas);
					}else {
						mHandler.sendEmptyMessage(FAIL_TO_LOAD);
					}

				}
			});

		}else {
			Toast.makeText(context,"请检查网络设置...", Toast.LENGTH_SHORT).show();
		}
	}

	// 加载时间区间数据
	private void getTimeList() {
		// Requests the date strip with no parameters; nothing is sent when the token is empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String timeList = "https://api.coach-service.example/coach.php/Order/timeLists";
					String data = loadData(timeList, null, token);
					Log.i(TAG, data + timeList);
					// An empty reply is taken as not logged in, and the user is prompted to log
					// in.
					if (!TextUtils.isEmpty(data)) {
						processData(data);
					}else {
						Util.toast(context,"请登录...", Toast.LENGTH_SHORT);
					}
				}
			}
		}).start();
	}
	/**
	 * Parses the date-strip reply; on code 0 it keeps the dates and posts PROCESS_TIME_LIST_DATA
	 * so the strip is bound on the main thread.
	 */
	protected void processData(String data) {
		OrderTimeList bean = GsonUtil.jsonToBean(data, OrderTimeList.class);
		if(bean.code==0){
			orderTime = bean.data;
			// The strip adapter is built only the first time; later replies only replace the
			// orderTime field.
			if(hviewAdapter==null) {
				hviewAdapter = new HorizontalListViewAdapter(context, orderTime);
			}
			mHandler.sendEmptyMessage(PROCESS_TIME_LIST_DATA);
		}
	}
	/**
	 * Sorts a list reply into one of three outcomes: a failed refresh, a loaded page, or no orders
	 * for the day.
	 */
	protected void processOrderListData(String data) {
		// An empty string or "-1" from loadData is handled as a request failure, not as an empty
		// day.
		if(TextUtils.isEmpty(data)||"-1".equals(data)){
			//设置网络连接错误
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}else {
			ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
			// Only code 0 counts as success; any other code, including for a day with no bookings,
			// shows the no-data overlay.
			if(bean.code==0){
				try {
					JSONObject object = new JSONObject(data);
					array = object.optJSONArray("data");
					mHandler.sendEmptyMessage(SUCCESS_GET_ORDER);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				mHandler.sendEmptyMessage(NO_DATA);
			}
		}
	}
	/**
	 * Fetches the next page with the "offset" already placed in the map by the caller, then passes
	 * the reply to processMoreData.
	 */
	private void loadMoreData(final HashMap<String, Object> parmas){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Unlike loadTodayOrder, this request is sent without checking the token.
				String data = loadData("https://api.coach-service.example/coach.php/Order/lists", parmas, token);
				Log.i(TAG, parmas.toString()+"-----"+data+2);
				if(!TextUtils.isEmpty(data)){
					processMoreData(data);
				}else {
					mHandler.sendEmptyMessage(FAIL_TO_LOAD);
				}
			}
		}).start();

	}

	/**
	 * On code 0 it keeps the next page and posts SUCCESS_LOAD_MORE_ORDER; any other code means
	 * there are no more orders.
	 */
	protected void processMoreData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean.code==0){
			try {
				JSONObject object = new JSONObject(data);
				moreArray = object.optJSONArray("data");
				mHandler.sendEmptyMessage(SUCCESS_LOAD_MORE_ORDER);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {


			// NO_MORE_ORDER_DATA ends the load-more gesture with result code 2, which is different
			// from the 1 used when loading fails.
			mHandler.sendEmptyMessage(NO_MORE_ORDER_DATA);
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the pager; every view change for network results happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_ORDER:
				// A first-page result replaces the rows instead of adding to them.
				orderData.clear();
				lv_order.setVisibility(View.VISIBLE);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsOb = array.optJSONObject(i);
					OrderList order = new OrderList();
					order.setAddress(jsOb.optString("address"));
					order.setOrdernumber(jsOb.optString("ordernumber"));
					order.setAppointment(jsOb.optInt("appointment"));
					order.setDatetime(jsOb.optInt("datetime"));
					order.setDuration(jsOb.optInt("duration"));
					order.setMoney(jsOb.optInt("money"));
					order.setStatus(jsOb.optInt("status"));
					order.setType(jsOb.optInt("type"));
					order.setCourse(jsOb.optInt("course"));
					order.setSid(jsOb.optInt("sid"));
					order.setUid(jsOb.optInt("uid"));
					order.setCid(jsOb.optInt("cid"));
					order.setOid(jsOb.optInt("oid"));
					// Each order is expected to carry a "user" object with a nested "avatar"
					// object; missing numeric fields read as 0 and missing strings as "", as
					// org.json's opt methods return.
					JSONObject ujsOb = jsOb.optJSONObject("user");
					order.setNormal(ujsOb.optJSONObject("avatar").optString("normal"));
					order.setSmall(ujsOb.optJSONObject("avatar").optString("small"));
					order.setBig(ujsOb.optJSONObject("avatar").optString("big"));
					order.setName(ujsOb.optString("name"));
					order.setNum(ujsOb.optInt("num"));
					order.setSex(ujsOb.optInt("sex"));
					order.setExplain(jsOb.optString("explain"));
					orderData.add(order);
				
				}
				// A new adapter is set for each first-page result, and later appends notify this
				// instance.
				orderAdapter = new OrderAdapter(context, orderData);
				// 给相应的时间条目设置同一笔预约的订单适配器
				lv_order.setAdapter(orderAdapter);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
				rl_no_network.setVisibility(View.GONE);
				orderAdapter.notifyDataSetChanged();
				// Only a pull-down refresh is ended here; loads from initData or a date tap did
				// not start a pull gesture.
				if(isRefresh){
					pullToRefreshLayout.refreshFinish(0);
				}
				break;

			case PROCESS_TIME_LIST_DATA:

				// The strip adapter is set here, on the main thread, after processData has created
				// it.
				hlv.setAdapter(hviewAdapter);
				hviewAdapter.notifyDataSetChanged();
				break;
			case NO_DATA:
				rl_no_network.setVisibility(View.GONE);
				lv_order.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				if(isRefresh){
					pullToRefreshLayout.refreshFinish(0);
				}
				break;
			case SUCCESS_LOAD_MORE_ORDER:
				// Next-page orders are parsed field by field in the same way as the first page.
				orderMore = new ArrayList<OrderList>();
				orderMore.clear();
				for (int i = 0; i < moreArray.length(); i++) {
					JSONObject jsOb = moreArray.optJSONObject(i);
					OrderList olMore = new OrderList();
					olMore.setAddress(jsOb.optString("address"));
					olMore.setOrdernumber(jsOb.optString("ordernumber"));
					olMore.setAppointment(jsOb.optInt("appointment"));
					olMore.setDatetime(jsOb.optInt("datetime"));
					olMore.setDuration(jsOb.optInt("duration"));
					olMore.setMoney(jsOb.optInt("money"));
					olMore.setStatus(jsOb.optInt("status"));
					olMore.setType(jsOb.optInt("type"));
					olMore.setCourse(jsOb.optInt("course"));
					olMore.setSid(jsOb.optInt("sid"));
					olMore.setUid(jsOb.optInt("uid"));
					olMore.setCid(jsOb.optInt("cid"));
					olMore.setOid(jsOb.optInt("oid"));
					JSONObject ujsOb = jsOb.optJSONObject("user");
					olMore.setNormal(ujsOb.optJSONObject("avatar").optString("normal"));
					olMore.setSmall(ujsOb.optJSONObject("avatar").optString("small"));
					olMore.setBig(ujsOb.optJSONObject("avatar").optString("big"));
					olMore.setName(ujsOb.optString("name"));
					olMore.setNum(ujsOb.optInt("num"));
					olMore.setSex(ujsOb.optInt("sex"));
					olMore.setExplain(jsOb.optString("explain"));
					orderMore.add(olMore);
					
				}
				// Appends to orderData, which getView reads, so the new rows follow the ones
				// already loaded.
				orderData.addAll(orderMore);
				if(orderAdapter!=null) {
					orderAdapter.notifyDataSetChanged();
				}
				// A successful load-more ends with result code 0.
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			case NO_MORE_ORDER_DATA:
				// Result code 2 is used here, apart from the failure code 1 below.
				pullToRefreshLayout.loadmoreFinish(2);
				break;
      case FAIL_TO_REFRESH:
				pullToRefreshLayout.refreshFinish(1);
				break;
			case FAIL_TO_LOAD:
				pullToRefreshLayout.loadmoreFinish(1);
				break;
			}
		};
	};
	 int i = 0;
    // 订单列表适配器
	class OrderAdapter extends QuavoVikAdapter<OrderList> {

		public OrderAdapter(Context context, List<OrderList> list) {
			super(context, list);
		}

		/**
		 * Reuses the row holder stored in the view tag and fills each field from orderData at this
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodler mHodler ;

			// Each row view is inflated and its views are looked up once; recycled rows get their
			// holder back from the tag.
			if(convertView==null) {
				  mHodler = new ViewHodler();
				convertView = View.inflate(context, R.layout.order_today, null);
				mHodler.iv_pic = (CircularImage) convertView.findViewById(R.id.iv_pic);
				mHodler.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
				mHodler.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
				mHodler.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
				mHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				mHodler.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				mHodler.tv_degree = (TextView) convertView.findViewById(R.id.tv_degree);
				mHodler.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				mHodler.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				mHodler.tv_pretime = (TextView) convertView.findViewById(R.id.tv_pretime);
				mHodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				mHodler.duration = (TextView) convertView.findViewById(R.id.duration);
				mHodler.service_description = (TextView) convertView.findViewById(R.id.service_description);
				mHodler.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
				convertView.setTag(mHodler);
			}else{
				mHodler = (ViewHodler) convertView.getTag();
			}

			String subjectc = "";
 			// Course 1 or 2 becomes the subject prefix "C1" or "C2". Course 0 gives the "未知"
 			// label, and any other value gives an empty prefix.
 			int course_subject = orderData.get(position).course;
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

			default:
				break;
			}
			// Only types 2 and 3 set the subject text, colour and background; other types leave
			// the label as it was.
			int type = orderData.get(position).type;
			switch (type) {
			case 2:
				mHodler.tv_subject.setText(subjectc + "/科目二");
				mHodler.tv_subject.setTextColor(Color.parseColor("#ff6c02"));
				mHodler.tv_subject.setBackgroundResource(R.drawable.subject2);
				break;
			case 3:
				mHodler.tv_subject.setText(subjectc + "/科目三");
				mHodler.tv_subject.setTextColor(Color.parseColor("#34b4f1"));
				mHodler.tv_subject.setBackgroundResource(R.drawable.subject3);
				break;

			default:
				break;
			}
			mHodler.tv_ordernum.setText("订单号:" + orderData.get(position).ordernumber);
			int status = orderData.get(position).status;
			// a recycled row may come from a confirmed or completed order
			mHodler.tv_state.setBackgroundResource(0);
			mHodler.tv_state.setTextColor(mHodler.tv_name.getTextColors());
			// Sets the status label from the order's status code; only some codes also set a text
			// colour or background on top of the reset above.
			switch (status) {
			case -20:
				mHodler.tv_state.setText("取消确认");
				break;
			case 10:
				mHodler.tv_state.setText("已支付");
				break;
			case 20:
				mHodler.tv_state.setText("已确认");
                mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.state_comfirm));
                mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
				break;
			case 30:
				mHodler.tv_state.setText("已完成");
                mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
                mHodler.tv_state.setTextColor(Color.BLACK);
                break;
			case 40:
				mHodler.tv_state.setText("已评价");
				break;
			case -10:
				mHodler.tv_state.setText("取消");
                mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.txt_black));
				break;
			case 0:
				mHodler.tv_state.setText("等待支付");
                mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.order_state_org));
				break;
			// This case has no break and runs into default, which only breaks, so the result is
			// the same as if it had one.
			case -30:
				mHodler.tv_state.setText("已退款");
			default:
				break;
			}
			mHodler.tv_name.setText(orderData.get(position).name);
			int sex = orderData.get(position).sex;
			switch (sex) {
			case 1:
				mHodler.tv_sex.setText("男");
				break;
			case 0:
				mHodler.tv_sex.setText("女");
				break;

			default:
				break;
			}
			// The avatar path from the reply is relative and is added to the service base address
			// before the image is fetched.
			fetcher.loadImage("https://api.coach-service.example/" + orderData.get(position).normal,
					mHodler.iv_pic);
			mHodler.tv_degree.setText("练习:" + orderData.get(position).num + "次");
			mHodler.tv_address.setText(orderData.get(position).address);
			mHodler.service_description.setText(orderData.get(position).explain);
			// Both the order time and the appointment time are int values from the reply,
			// formatted by DateFormatUtil.formatYMD.
			int datetime = orderData.get(position).datetime;
			String dymd = DateFormatUtil.formatYMD(datetime);
			mHodler.tv_ordertime.setText(dymd);
			mHodler.tv_money.setText("¥" + orderData.get(position).money + "元");
			mHodler.duration.setText(orderData.get(position).duration + "小时");
			int atime = orderData.get(position).appointment;
			String aymd = DateFormatUtil.formatYMD(atime);
			mHodler.tv_pretime.setText(aymd);
			
			return convertView;
		}

	}

	/**
	 * Holds a row's child views after they are looked up once, so getView does not search the
	 * layout again for recycled rows.
	 */
	class ViewHodler {
		CircularImage iv_pic;
		TextView tv_subject;
        TextView tv_ordernum;
        TextView tv_ordertime;
        TextView tv_name;
        TextView tv_sex;
        TextView tv_degree;
        TextView tv_address;
        TextView tv_money;
        TextView tv_pretime;
        TextView tv_state;
        TextView duration;
        TextView service_description;
        LinearLayout ll_order;
	}
	
}
