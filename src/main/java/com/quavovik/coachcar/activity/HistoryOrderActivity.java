/*
 * Shows the order history list with pull-to-refresh and load-more. initView binds the views and
 * starts a worker thread that fetches Order/lists with the token. Replies are parsed into
 * OrderList items and posted to mHandler, which makes every view change. A full load replaces
 * orderData and binds a new adapter, load-more appends to orderData using its size as the offset,
 * and tapping a row opens OrderDetailActivity with that order's oid.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.HistoryOrderAdapter;
import com.quavovik.coachcar.domain.OrderList;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.ResolveDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderActivity extends WapperActivity implements PullToRefreshLayout.OnRefreshListener{
	private static final String TAG = "HistoryOrderActivity";
	protected static final int SUCCESS_GET_HISTORY_ORDER = 0;
	private static final int NO_DATA = 1;
	/**
	 * Backs the adapter; created in initView and replaced by the received list on each full load.
	 */
	List<OrderList> orderData;
	private PullableListView lv_history_order;
	private HistoryOrderAdapter orderAdapter;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_no_data;
	private PullToRefreshLayout pulltoRefreshLayout;
	
	/**
	 * Set by onRefresh so that a full load closes the pull-down indicator; the first load from
	 * initView leaves it false.
	 */
	boolean isRefresh=false;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_HISTORY_ORDER:
				// The old list is cleared, then the field points at the received list with a new
				// adapter bound to it, so later load-more appends go into that new list.
				orderData.clear();
				orderData = (List<OrderList>) msg.obj;				
				orderAdapter = new HistoryOrderAdapter(context,orderData);
				lv_history_order.setAdapter(orderAdapter);
				// Both the loading and empty views are hidden once data arrives.
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
				orderAdapter.notifyDataSetChanged();
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);					
				}
				break;
			case NO_DATA:
				// Reached when the full load returns a non-zero code; the empty view replaces the
				// loading view.
				rl_no_data.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				break;
			case SUCCESS_LOAD_MORE_HISTORY_ORDER:
				List<OrderList> moreOrderList = (List<OrderList>) msg.obj;	
				orderData.addAll(moreOrderList);
				if(orderAdapter!=null){
					orderAdapter.notifyDataSetChanged();
				}
				// loadmoreFinish gets 0 after appended data, 1 on failure and 2 when the server
				// returns a non-zero code; refreshFinish gets 0 or 1 the same way.
				pulltoRefreshLayout.loadmoreFinish(0);
				break;
			case NO_DATA_HISTORY_DATA:
				pulltoRefreshLayout.loadmoreFinish(2);
				break;
			case FAIL_TO_REFRESH:
				pulltoRefreshLayout.refreshFinish(1);
				break;
			case FAIL_TO_LOAD_MORE:
				pulltoRefreshLayout.loadmoreFinish(1);
				break;
			}
		};
	};


	/**
	 * These codes are static, so declaring them after mHandler is fine; all six message codes are
	 * distinct values from 0 to 5.
	 */
	private static final int SUCCESS_LOAD_MORE_HISTORY_ORDER = 2;

	private static final int NO_DATA_HISTORY_DATA = 3;

	private static final int FAIL_TO_REFRESH = 4;

	private static final int FAIL_TO_LOAD_MORE = 5;
	@Override
	public void initView() {
		setContentView(R.layout.order_history);
		orderData = new ArrayList<OrderList>();
		pulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);        
		pulltoRefreshLayout.setOnRefreshListener(this);  
		lv_history_order = (PullableListView) findViewById(R.id.lv_history_order);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) findViewById(R.id.no_data);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		
		lv_history_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						// The clicked item comes from the adapter through the parent view, and
						// only its oid is passed on.
						OrderList ol = (OrderList) parent.getItemAtPosition(position);	
						int oid = ol.oid;
						Intent intent = new Intent(HistoryOrderActivity.this,OrderDetailActivity.class);
						intent.putExtra("oid", oid);
						startActivity(intent);
			}
		});

		// The first load starts as soon as the views are ready.
		initData();
	}

	//初始化数据
	private void initData() {
		new Thread() {
			@Override
			public void run() {
				getHistoryOrder();
			}
		}.start();
	}
	

	protected void getHistoryOrder() {
		// With an empty token nothing is requested and no message is sent, so the loading view
		// stays up.
		if (!TextUtils.isEmpty(token)) {
			String url = "https://api.coachapp.example/coach.php/Order/lists";
			// The full load sends no parameters, unlike load-more, which sends an offset.
			String data = loadData(url, null, token);
			if (!TextUtils.isEmpty(data)) {
				processData(data);
			} else {
				mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
			}
		}
	}
	
	private void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		// A non-zero code is treated as no orders; a JSONException is only printed and sends no
		// message.
		if (bean.code == 0) {
			try {
				JSONObject object = new JSONObject(data);
				JSONArray array = object.optJSONArray("data");
				List<OrderList> orderList = ResolveDataUtils.getOrderList(array);
				Message msg = Message.obtain(mHandler, SUCCESS_GET_HISTORY_ORDER, orderList);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			mHandler.sendEmptyMessage(NO_DATA);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a connection the indicator closes with the failure code right away and no
		// request is made.
		if (NetUtils.isConnect(context)) {
			//获取服务器的接口数据
			isRefresh = true;
			initData();
		}else {			
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	}

	// 上拉加载更多
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {		
		HashMap<String, Object> parmas = new HashMap<String, Object>();
		if (NetUtils.isConnect(context)) {
			// The offset is the number of orders already held, e.g. 20 when 20 are shown; with
			// none loaded it is 10.
			if(orderData.isEmpty()){
				parmas.put("offset", 10);	
			}else {
				parmas.put("offset", orderData.size());
			}
			loadMoreData(parmas);
		}else{
			mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
		}
	}
	
	private void loadMoreData(final HashMap<String, Object> parmas) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "https://api.coachapp.example/coach.php/Order/lists";
				String data = loadData(url, parmas, token);
				if (!TextUtils.isEmpty(data)) {
					processMoreData(data);
				} else {
					mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
				}
			}
		}).start();
	}
	
	/**
	 * Works like processData, but success appends through SUCCESS_LOAD_MORE_HISTORY_ORDER and a
	 * non-zero code reports that there is no more data.
	 */
	protected void processMoreData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			try {
				JSONObject object = new JSONObject(data);
				JSONArray moreArray = object.optJSONArray("data");
				List<OrderList> moreOrderList = ResolveDataUtils.getOrderList(moreArray);
				Message msg = Message.obtain(mHandler, SUCCESS_LOAD_MORE_HISTORY_ORDER, moreOrderList);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}else{
			mHandler.sendEmptyMessage(NO_DATA_HISTORY_DATA);
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the same label in onResume and onPause.
		StatService.onPageStart(this, "历史订单");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "历史订单");
	}
}
