/*
 * Shows the logged-in coach's withdrawal log as a pull-to-refresh list that loads more rows page
 * by page. initView builds the views and calls initData, which fetches the first page on a worker
 * thread; onRefresh repeats that fetch and onLoadMore asks for the next page with an offset. The
 * worker threads do not touch views: they parse the JSON and post a what-code, plus the parsed
 * list when there is one, to mHandler. mHandler then replaces or extends recordData, updates the
 * adapter and tells pulltoRefreshLayout how the refresh or load ended. Both requests are skipped
 * when token is empty.
 */
package com.quavovik.coachcar.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.RecordAdapter;
import com.quavovik.coachcar.domain.ExtracRecord;
import com.quavovik.coachcar.domain.ExtracRecord.RecordDetail;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击进入提现记录界面
 */
public class PickRecordActivity extends WapperActivity implements
		PullToRefreshLayout.OnRefreshListener {
	// 提示类型
	protected static final int SUCCESS_GET_RECORD = 0;
	/**
	 * Message codes that worker threads post to mHandler; handleMessage switches on them together
	 * with SUCCESS_GET_RECORD (0), so every value must stay distinct.
	 */
	private static final int NO_RECORD_DATA = 1;
	private static final int FAIL_TO_REFRESH = 2;
	private static final int FAIL_TO_LOAD_MORE = 3;
	private static final int SUCCESS_GET_MORE_RECORD = 4;
	private static final int NO_MORE_RECORD_DATA = 5;
	private static final int NO_CARD_INFO = 6;
	// 标签
	protected static final String TAG = "PickRecordActivity";

	/**
	 * Rows shown by the list: a successful first-page load replaces it and later pages are
	 * appended to it, so its size is the offset for the next page.
	 */
	private List<RecordDetail> recordData;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_no_data;
	private PullableListView lv_pick_record;
	private RecordAdapter recordAdapter;
	private PullToRefreshLayout pulltoRefreshLayout;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.pick_record);

		recordData = new ArrayList<RecordDetail>();

		pulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pulltoRefreshLayout.setOnRefreshListener(this);

		// 根據資源文件中的id找到控件對象
		lv_pick_record = (PullableListView) findViewById(R.id.lv_pick_record);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) findViewById(R.id.no_data);

		// recordAdapter is still null here; mHandler creates it once the first page arrives.
		lv_pick_record.setAdapter(recordAdapter);

		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		// 加载数据
		initData();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		new Thread() {
			@Override
			public void run() {
				// With no token nothing is requested and no message reaches mHandler.
				if (!TextUtils.isEmpty(token)) {

					String data = loadData("https://api.coachapp.example/coach.php/Money/extractLog", null, token);
					// A null body means the request failed, and only then is FAIL_TO_REFRESH
					// posted.
					if (data == null) {
						mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
						return;
					}
					processData(data);
				}
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. A non-zero code shows the server's codeMsg and posts
	 * NO_CARD_INFO; otherwise the data array decides between NO_RECORD_DATA and
	 * SUCCESS_GET_RECORD.
	 */
	protected void processData(String data) {
		ResultInfo ribean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (ribean.code == 0) {
			try {
				JSONArray jsAr = new JSONObject(data).optJSONArray("data");
				// isNull(0) is also true for an empty array, because opt returns null past the
				// end, so [] counts as no records.
				if (jsAr.isNull(0)) {
					mHandler.sendEmptyMessage(NO_RECORD_DATA);
				} else {
					ExtracRecord bean = GsonUtil.jsonToBean(data,
							ExtracRecord.class);
					List<RecordDetail> rdData = bean.data;
					Message msg = Message.obtain(mHandler,
							SUCCESS_GET_RECORD, rdData);
					msg.sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.sendEmptyMessage(NO_CARD_INFO);
			Util.toast(context, ribean.codeMsg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Only onRefresh sets this and nothing resets it, so the first automatic load does not call
	 * refreshFinish, but every load after a pull does.
	 */
	boolean isRefresh = false;

	// 刷新的操作
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (NetUtils.isConnect(context)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The offset is the number of rows already shown, or 10 when none are shown; for
			// example, 25 loaded rows give offset 25.
			if (recordData.isEmpty()) {
				params.put("offset", 10);
			} else {
				params.put("offset", recordData.size());
			}

			loadMore(params);
		} else {
			mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
		}
	}

	/**
	 * 加载更多的数据
	 */
	protected void loadMore(final HashMap<String, Object> params) {
		new Thread() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String data = loadData("https://api.coachapp.example/coach.php/Money/extractLog", params, token);
					if (data == null) {
						mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
						return;
					}
					processMoreData(data);
				}
			}
		}.start();
	}

	/**
	 * 解析更多数据
	 * 
	 * @param data
	 */
	protected void processMoreData(String data) {
		try {
			JSONArray jsAr = new JSONObject(data).optJSONArray("data");
			if (jsAr.isNull(0)) {
				mHandler.sendEmptyMessage(NO_MORE_RECORD_DATA);
			} else {
				ExtracRecord bean = GsonUtil.jsonToBean(data,
						ExtracRecord.class);
				List<RecordDetail> nDatas = bean.data;
				Message msg = Message
						.obtain(mHandler, SUCCESS_GET_MORE_RECORD, nDatas);
				msg.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_RECORD:
				recordData.clear();
				// The old list is emptied and then replaced by the new page, and a new adapter is
				// built around the new list so that later addAll calls reach what the list
				// displays.
				recordData = (List<RecordDetail>) msg.obj;
				recordAdapter = new RecordAdapter(context, recordData);
				lv_pick_record.setAdapter(recordAdapter);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
				recordAdapter.notifyDataSetChanged();
				if (isRefresh) {
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;

			case NO_RECORD_DATA:
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				if (isRefresh) {
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;

			case FAIL_TO_REFRESH:
				// refreshFinish and loadmoreFinish receive 0 on success and 1 on failure; for
				// paging, 2 means no rows came back.
				pulltoRefreshLayout.refreshFinish(1);
				break;

			case FAIL_TO_LOAD_MORE:
				pulltoRefreshLayout.loadmoreFinish(1);
				break;

			case SUCCESS_GET_MORE_RECORD:
				recordData.addAll((List<RecordDetail>) msg.obj);
				// recordAdapter stays null until a first page has succeeded, so in that case the
				// rows are only stored.
				if (recordAdapter != null) {
					recordAdapter.notifyDataSetChanged();
				}
				pulltoRefreshLayout.loadmoreFinish(0);
				break;

			case NO_MORE_RECORD_DATA:
				pulltoRefreshLayout.loadmoreFinish(2);
				break;
			
			case NO_CARD_INFO:
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				if(isRefresh) {
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		//使用百度移动统计
		StatService.onPageStart(this, "取现记录");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//使用百度移动统计
		StatService.onPageEnd(this, "取现记录");
	}
}
