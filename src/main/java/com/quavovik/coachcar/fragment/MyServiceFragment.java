/*
 * Shows the coach's service list with pull-down refresh and pull-up paging. The first page is
 * fetched on each onResume (when online) and on pull-down. Later pages are fetched with an
 * "offset" equal to the current list size. Network calls run on new threads and post Messages to
 * mHandler. mHandler switches between the list, loading and empty views and finishes the pull
 * layout with status 0 (success), 1 (failure) or 2 (no more data). Tapping an item opens the
 * detail screen with its sid.
 */
package com.quavovik.coachcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.ServiceDetailActivity;
import com.quavovik.coachcar.adapter.ServiceAdapter;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.domain.ServiceList;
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

/**
 * Description ：我的服务
 */
public class MyServiceFragment extends BaseFragment {
	private static final String TAG = "MyServiceFragment";
	/**
	 * 成功获取数据
	 */
	protected static final int SUCCESS_GET_SERVICE = 0;
	/**
	 * 无数据
	 */
	private static final int NO_DATA = 1;
	/**
	 * 加载更多数据失败
	 */
	private static final int FAIL_TO_LOAD = 3;
	/**
	 * 加载更多成功
	 */
	private static final int SUCCESS_GET_MORE_SERVICE = 4;
	private PullableListView lv_service;
	private RelativeLayout rl_loading, rl_no_data;
	private ServiceAdapter serviceAdapter;
	/**
	 * 服务列表数据
	 */
	private List<ServiceList> serviceData;
	private PullToRefreshLayout pulltoRefreshLayout;
	boolean isFirst = true;
	/**
	 * Set by pull-down so mHandler knows to finish the refresh header, and cleared after a success
	 * or empty result.
	 */
	boolean isRefresh = false;
	private static final int FAIL_TO_REFRESH = 2;
	/**
	 * 加载更多没有数据了
	 */
	private static final int NO_MORE_DATA = 5;
	protected static final int OPERA_FAIL = 6;
	/**
	 * The same endpoint serves the first page (no params) and every later page (with offset).
	 */
	String service_list_url = "https://api.coach-service.example/coach.php/Service/lists";
	private String token;
	@Override 
	public View initView(LayoutInflater inflater) {
		View serviceView = View.inflate(context, R.layout.activity_service_list, null);
		pulltoRefreshLayout = (PullToRefreshLayout) serviceView.findViewById(R.id.refresh_view);
		// Read once when the view is built, and used for both first-page and load-more requests.
		token = sp.getString("TOKEN", null);
		serviceData = new ArrayList<ServiceList>();
		lv_service = (PullableListView) serviceView.findViewById(R.id.lv_service);
		rl_loading = (RelativeLayout) serviceView.findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) serviceView.findViewById(R.id.no_data);
		lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击进入服务详情
				ServiceList data = (ServiceList) parent.getItemAtPosition(position);
				// sid is the only value the detail screen receives.
				int sid = data.sid;
				Intent intent = new Intent();
				intent.setClass(context, ServiceDetailActivity.class);
				intent.putExtra("sid", sid);
				context.startActivity(intent);
			}
		});
		//上下拉刷新相应事件
		pulltoRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				if (NetUtils.isConnect(getActivity())) {
					getData(service_list_url);
				} else {
					mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				//加载更多数据item.offset = 当前数据列表的大小,第一次拉取的默认参数为10
				HashMap<String, Object> loadParams = new HashMap<String, Object>();
				if (NetUtils.isConnect(context)) {
					// The offset is the number of items already shown, for example 25 loaded items
					// gives offset 25. An empty list falls back to 10, the default size of the
					// first page.
					if (serviceData.isEmpty()) {
						loadParams.put("offset", 10);
					}else {
						loadParams.put("offset", serviceData.size());
					}
					loadMoreData(loadParams);
				}else {
					mHandler.sendEmptyMessage(FAIL_TO_LOAD);
				}
			}
		});
		return serviceView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every return to this fragment reloads the first page, which replaces any pages appended
		// by load-more.
		if (NetUtils.isConnect(getActivity())) {
			getData(service_list_url);
		}
		// 统计我的服务页面
		StatService.onResume(this);
		StatService.onPageStart(getActivity(), "我的服务");
	}
	@Override
	public void onPause() {
		super.onPause();
		// 统计我的服务单页面
		StatService.onPause(this);
		StatService.onPageEnd(getActivity(), "我的服务");
	}
	private void getData(final String url) {

		new Thread() {
			public void run() {
				connectNetLoadData(url);
			};
		}.start();
	}
	/**
	 * 链接网络加载数据
	 * @param path
	 */
	private void connectNetLoadData(String path) {
		// An empty response sends OPERA_FAIL, code 0 sends the parsed list, and any other code
		// sends NO_DATA. On a JSONException nothing is sent.
		String data = loadData(path, null, token);
		if (!TextUtils.isEmpty(data)) {
			// 解析json数据
			try {
				ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
				if (bean.code == 0) {
					// 解析 Json数据
					JSONObject object = new JSONObject(data);
					JSONArray jsonArray = object.optJSONArray("data");
					List<ServiceList> serviceList = ResolveDataUtils.getServiceList(jsonArray);
					Message msg = Message.obtain(mHandler,
							SUCCESS_GET_SERVICE, serviceList);
					msg.sendToTarget();
				} else {
					mHandler.sendEmptyMessage(NO_DATA);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 网络请求失败
			mHandler.sendEmptyMessage(OPERA_FAIL);
		}

	}

	/**
	 * 处理解析数据
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_SERVICE:
				// The old list is replaced, not merged, and the adapter is rebuilt around the new
				// list object. Load-more therefore appends to whatever this message installed.
				serviceData.clear();
				serviceData = (List<ServiceList>) msg.obj;
				// 显示列表
				lv_service.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
					serviceAdapter = new ServiceAdapter(context, serviceData);
					lv_service.setAdapter(serviceAdapter);
					serviceAdapter.notifyDataSetChanged();
				if (isRefresh) {
					isRefresh = false;
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case NO_DATA:
				lv_service.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				if (isRefresh) {
					isRefresh = false;
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case FAIL_TO_REFRESH:
				pulltoRefreshLayout.refreshFinish(1);
				break;
			case FAIL_TO_LOAD:
				Toast.makeText(context, "检查网络设置", Toast.LENGTH_SHORT).show();
				pulltoRefreshLayout.loadmoreFinish(1);
				break;
			case SUCCESS_GET_MORE_SERVICE:
				List<ServiceList> more_data = (List<ServiceList>)msg.obj;
				// Appends to the list the adapter was built with, so notifying the adapter is
				// enough to show the new rows.
				serviceData.addAll(more_data);
				if (serviceAdapter != null) {
					serviceAdapter.notifyDataSetChanged();
				}
				pulltoRefreshLayout.loadmoreFinish(0);
				break;
			case NO_MORE_DATA:
				pulltoRefreshLayout.loadmoreFinish(2);
				break;
			// Used for a failed first-page request and for load-more without a token. Both pull
			// headers are closed with status 1, and the empty view is shown.
			case OPERA_FAIL:
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				lv_service.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.VISIBLE);
				if (isRefresh) {
					pulltoRefreshLayout.refreshFinish(1);
				}
				pulltoRefreshLayout.loadmoreFinish(1);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 加载更多数据
	 * @param loadParams
	 */
	protected void loadMoreData(final HashMap<String, Object> loadParams) {

		new Thread() {
			public void run() {
				// Outcomes: code 0 appends the page, code 503 means the list is exhausted, and an
				// empty response, any other code or a JSON error falls through to FAIL_TO_LOAD. A
				// missing token sends OPERA_FAIL.
				if (!TextUtils.isEmpty(token)) {
					String data = loadData(service_list_url, loadParams, token);
					if (!TextUtils.isEmpty(data)) {
						ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
						if (bean.code == 0) {
							try {
								JSONObject object = new JSONObject(data);
								JSONArray moreArray = object.optJSONArray("data");
								List<ServiceList> moreService = ResolveDataUtils.getServiceList(moreArray);
								Message msg = Message.obtain(mHandler, SUCCESS_GET_MORE_SERVICE, moreService);
								msg.sendToTarget();
								// Returns early so the FAIL_TO_LOAD fallback below only runs when
								// no success or end-of-list message was sent.
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if(503 == bean.code){
							mHandler.sendEmptyMessage(NO_MORE_DATA);
							return;
						}
					}
					mHandler.sendEmptyMessage(FAIL_TO_LOAD);
				}else {
					mHandler.sendEmptyMessage(OPERA_FAIL);
				}
			}
		}.start();
	}

}
