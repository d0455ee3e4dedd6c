/*
 * Lets a signed-in user pick and save an address. It shows the user's saved addresses from the
 * server with pull-to-refresh and load-more, turns each device location fix into a current address
 * and city, and runs in-city POI searches as the user types. Network calls run on short-lived
 * background threads that report back only through message codes sent to mHandler, which changes
 * views on the main thread. Typing starts no search until a reverse geocode has set the city.
 * Saving the current location or a tapped POI posts it to the add endpoint and, on success,
 * finishes with result code 100.
 */
package com.quavovik.coachcar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.AddressAdapter;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.domain.Address;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 这是关于y用户地址的类
 */
public class AddressActivity extends WapperActivity 
		implements OnGetGeoCoderResultListener, 
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener{

	public static final String TAG = "AddressActicity";
	private TextView address_cancel;
	/**
	 * Reverse geocoder, created in initGeo; each location fix asks it for an address.
	 */
	GeoCoder mSearch = null; // 搜索模块
	private EditText keyWordsView;
	boolean isFirstLoc = true; // 是否首次定位
	private ListView poiLv;
	/**
	 * Registered with the location client in initLocation; each fix it receives updates the
	 * current coordinates.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private TextView tv_back;
	private TextView tv_des_address;
	private PoiSearch mPoiSearch;
	private SuggestionSearch mSuggestionSearch;
	/**
	 * Set only by a successful reverse geocode and null until then, so it also gates searching
	 * from the input box.
	 */
	private String city;
	private PullableListView historyAddressLv;
	/**
	 * Backing list for historyAddressLv; its size is the offset sent when loading more.
	 */
	private List<Address.AddressDetail> addData;
	/**
	 * Rebuilt on each full list load; load-more only notifies it.
	 */
	AddressAdapter adapter = null;
	/** 成功加载更多地址*/
	protected static final int SUCCESS_LOAD_MORE_ADDRESS = 1;
	protected static final int OPERA_FAIL = 0;
	private static final int GET_DATA_FALE = 3;
	/** 添加当前地址完成*/
	protected static final int ADD_CURRENT_ADDRESS = 2;
	/** 没有更多的地址信息了*/
	protected static final int NO_MORE_DATA = 100;
	/** 隐藏poiListView,隐藏按钮*/
	protected static final int HIDEN_LV = 9;
	/** 输入文字*/
	protected static final int SHOW_CANCEL = 8;
	/** 插入Poi地址成功*/
	protected static final int INSER_POI_ADDRESS_SUCCESS = 14;
	/**
	 * Fetches the next page on a background thread using the offset from onLoadMore and posts
	 * exactly one code: the page on code 0, NO_MORE_DATA when the server answers 503, OPERA_FAIL
	 * on any other code or an empty response. With an empty token no request is made and nothing
	 * is posted.
	 */
	protected void getMoreMyAddress(final HashMap<String, Object> params) {
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					String data = loadData("https://api.service.example/coach.php/Address/lists", params, token);
					if(!TextUtils.isEmpty(data)){
						Address bean = GsonUtil.jsonToBean(data, Address.class);
						if(bean.code == 0){
							List<Address.AddressDetail> addressData = bean.data;
							Message msg = Message.obtain(mHandler, SUCCESS_LOAD_MORE_ADDRESS, addressData);
							msg.sendToTarget();
						}else if(503 == bean.code){
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}else{
							mHandler.sendEmptyMessage(OPERA_FAIL);
						}
					}else{
						mHandler.sendEmptyMessage(OPERA_FAIL);
					}
				}
			};
		}.start();
	}
	/** 显示poiListView和取消按钮*/
	protected static final int CONTROL_WIDGET_SHOW = 11;
	/**
	 * Latest fix and its reverse-geocoded address; written by the listener and geocode callback,
	 * read when the current address is saved.
	 */
	private double currentlatitude;
	private double currentlongitude;
	private String currentAddress;
	protected static final int SHOW_POI_RESULT = 15;
	/**
	 * 连接网络添加当前地址
	 */
	private void addCurrentAddress() {
		// The params are built on the calling thread, so the request sends the coordinates and
		// address held at the moment of the click.
		final HashMap<String, Object> parmas = new HashMap<>();
		parmas.put("longitude", currentlongitude);
		parmas.put("latitude", currentlatitude);
		parmas.put("address", currentAddress);
		new Thread(){
			public void run() {
				String data = loadData("https://api.service.example/coach.php/Address/add", parmas, token);
				ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
				// A null bean and a nonzero code both post OPERA_FAIL.
				mHandler.sendEmptyMessage(bean != null && bean.code == 0 ? ADD_CURRENT_ADDRESS : OPERA_FAIL);
			};
		}.start();
	}
	
	
	protected static final int SUCCESS_GET_ADDRESS_LIST = 12;
	/** 删除地址信息成功*/
	protected static final int REMOVE_ADDRESS_DONE = 13;
	/**
	 * Created with the activity, so it is bound to the main thread's looper, and every worker
	 * thread hands its results here so that all view changes run on the UI thread. The ints passed
	 * to refreshFinish and loadmoreFinish are 0 after success, 1 after failure and 2 when the
	 * server has no more pages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes any progress dialog and whichever pull gesture is active, so the layout is
			// not left in its loading state.
			case OPERA_FAIL:
				Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
				CustomProgress.DisMiss();
				if(isRefresh){
					isRefresh = false;
					pullToRefreshView.refreshFinish(1);
				}
				if(isLoad){
					isLoad = false;
					pullToRefreshView.loadmoreFinish(1);
				}
				break;
			case GET_DATA_FALE:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				if(isRefresh){
					isRefresh = false;
					pullToRefreshView.refreshFinish(1);
				}
				break;
			// A full reload swaps in the new list, hides the search list and binds a fresh
			// adapter, then ends the pull-to-refresh if one started it.
			case SUCCESS_GET_ADDRESS_LIST:
				addData.clear();
				addData = (List<Address.AddressDetail>) msg.obj;
				poiLv.setVisibility(View.GONE);
				keyWordsView.setHint("请输入地址");
				address_cancel.setVisibility(View.INVISIBLE);
				adapter = new AddressAdapter(context, addData);
				historyAddressLv.setAdapter(adapter);
				if(isRefresh){
					isRefresh = false;
					pullToRefreshView.refreshFinish(0);
				}
				break;
			// Appends the page to the list the adapter already holds, so notifying it is enough to
			// show the new rows.
			case SUCCESS_LOAD_MORE_ADDRESS:
				addData.addAll((List<Address.AddressDetail>) msg.obj);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				pullToRefreshView.loadmoreFinish(0);
				break;
			case NO_MORE_DATA:
				pullToRefreshView.loadmoreFinish(2);
				break;
			// The current location was saved, so this returns result code 100 to the caller and
			// closes.
			case ADD_CURRENT_ADDRESS:
				CustomProgress.DisMiss();
				setResult(100, new Intent());
				finish();
				break;
			// Typing and touching the box both show the search list and the cancel button.
			case SHOW_CANCEL:
				poiLv.setVisibility(View.VISIBLE);
				address_cancel.setVisibility(View.VISIBLE);
				break;
			case HIDEN_LV:
				poiLv.setVisibility(View.GONE);
				keyWordsView.setHint("请输入地址");
				address_cancel.setVisibility(View.INVISIBLE);
				break;
			case INSER_POI_ADDRESS_SUCCESS:
				CustomProgress.DisMiss();
				poiLv.setVisibility(View.GONE);
				setResult(100, new Intent());
				finish();
			case CONTROL_WIDGET_SHOW:
				poiLv.setVisibility(View.VISIBLE);
				address_cancel.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private void initMyAddress() {
		getMyAddress();
	}
	
	/**
	 * Loads the first page with no params. It runs at start and on pull-to-refresh, and hands
	 * parsing to processData on the same worker thread.
	 */
	private void getMyAddress(){
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					String data = loadData("https://api.service.example/coach.php/Address/lists", null, token);
					if(!TextUtils.isEmpty(data)){
						processData(data);
					}else{
						mHandler.sendEmptyMessage(OPERA_FAIL);
					}
				}
			};
		}.start();
	}
	
	/**
	 * Runs on the worker thread. It posts the list with SUCCESS_GET_ADDRESS_LIST when the code is
	 * 0, else GET_DATA_FALE, which only shows a toast and ends a refresh.
	 */
	protected void processData(String data) {
		Address bean = GsonUtil.jsonToBean(data, Address.class);
		if(bean.code == 0){
			List<Address.AddressDetail> addressData = bean.data;
			Message msg = Message.obtain(mHandler, SUCCESS_GET_ADDRESS_LIST, addressData);
			msg.sendToTarget();
		}else{
			mHandler.sendEmptyMessage(GET_DATA_FALE);
		}
	}

	/**
	 * 删除地址
	 * @param said
	 */
	protected void removeAddress(final int said){
		// Sends the address id as said to the remove endpoint. On code 0 it shows a toast with the
		// server's message; it posts nothing to mHandler, so the shown list is not reloaded.
		new Thread(){
			public void run() {
				final HashMap<String, Object> params = new HashMap<>();
				params.put("said", said);
				String remove_back = loadData("https://api.service.example/coach.php/Address/remove", params, token);
				ResultInfo bean = GsonUtil.jsonToBean(remove_back, ResultInfo.class);
				if(bean != null && bean.code == 0){
					Util.toast(context, "删除"+bean.codeMsg, Toast.LENGTH_SHORT);
				}
			};
		}.start();
	}

	/**
	 * Must run after setContentView, because it looks the views up in the inflated layout.
	 */
	private void initWidget() {
		keyWordsView = (EditText) findViewById(R.id.et_address);
		poiLv = (ListView) findViewById(R.id.poilistview);
		tv_des_address = (TextView) findViewById(R.id.tv_des_address);
		address_cancel = (TextView) findViewById(R.id.address_cancel);
		tv_back = (TextView) findViewById(R.id.tv_back);
		
		historyAddressLv = (PullableListView) findViewById(R.id.history_address);
		pullToRefreshView = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		
	}

	/**
	 * Both search objects report back through this activity's listener interfaces; only POI
	 * results are acted on.
	 */
	private void initPoiSearch() {
		mPoiSearch = PoiSearch.newInstance();
		/** 此处采用城市内搜索*/
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		// 初始化建议搜索
		mSuggestionSearch = SuggestionSearch.newInstance();
		// 设置建议搜索的结果监听者
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
	}

	private void initGeo() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_address);
		// The list exists before the first load starts, so the result has a list to replace, and
		// widgets are bound before any listener is attached to them.
		addData = new ArrayList<>();
		initWidget();
		initMyAddress();
		initLocation();
		initGeo();
		initPoiSearch();
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keyWordsView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Until reverse geocoding has set city, text changes start no search.
				if(city==null){
					
				}else{
					// 使用城市内搜索，搜索自动完成服务
					mPoiSearch.searchInCity((new PoiCitySearchOption())
				                .city(city)
				                .keyword(keyWordsView.getText().toString()));
					mHandler.sendEmptyMessage(SHOW_CANCEL);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		/** 触摸输入框时显示poiListView和取消按钮*/
		keyWordsView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHandler.sendEmptyMessage(CONTROL_WIDGET_SHOW);
				// Returning false lets the EditText still handle the touch itself, so it takes
				// focus as usual.
				return false;
			}
		});
		// Both views are handled by this activity's onClick.
		address_cancel.setOnClickListener(this);
		tv_des_address.setOnClickListener(this);
		historyAddressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a saved address closes the screen without setting a result.
				finish();
			}
		});
		// 设置下拉刷新和上拉加载的监听事件
		pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The flag tells the handler to end the refresh animation when data or a failure
				// arrives.
				isRefresh = true;
				getMyAddress();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isLoad = true;
				HashMap<String, Object> params = new HashMap<String,Object>();
				// The offset equals the number of addresses already shown. With 20 loaded, the
				// next request asks from offset 20; an empty list gives 0.
				if(addData.isEmpty()){
					params.put("offset", 0);
				}else{
					params.put("offset", addData.size());
				}
				getMoreMyAddress(params);
			}
		});
	}
	private PullToRefreshLayout pullToRefreshView;
	private boolean isRefresh = false;
	private boolean isLoad = false;

	/**
	 * Asks for GPS, high accuracy, address and direction data. The scan span of 5000 makes the
	 * client report repeatedly, so each new fix updates the coordinates and starts another reverse
	 * geocode.
	 */
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.address_cancel:
				/** 隐藏按钮，隐藏ListView*/
				mHandler.sendEmptyMessage(HIDEN_LV);
				break;
			case R.id.tv_des_address:
				/** 将当前地址发送到服务器*/
				CustomProgress.getInstance(this);
				CustomProgress.show(this, true, null);
				addCurrentAddress();
				break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the label says so and city keeps its old value, so searching stays off if no
		// lookup has succeeded yet.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			tv_des_address.setText("获取当前位置失败");
			return;
		}
		// Setting city turns on search as the user types; currentAddress is what a tap on
		// tv_des_address saves.
		city = result.getAddressDetail().city;
		currentAddress = result.getAddress();
		tv_des_address.setText("当前位置:"+result.getAddress());

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Records the fix and asks for its address; the answer comes back in
			// onGetReverseGeoCodeResult.
			if (location == null)
				return;
			LatLng ptCenter = new LatLng(location.getLatitude(),
					location.getLongitude());
			currentlatitude = location.getLatitude();
			currentlongitude = location.getLongitude();
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 释放检索对象
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A missing result or no match shows a toast. Error codes other than these and NO_ERROR
		// end the method with no visible effect.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// POIs without coordinates are dropped, because a saved address needs latitude and
			// longitude. For example, 10 hits with 3 lacking a location leave 7 rows.
			List<PoiInfo> list = result.getAllPoi();
			ArrayList<PoiInfo> allList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).location != null){
					allList.add(list.get(i));
				}
			}
			PoiAdapter poiAdapter = new PoiAdapter(AddressActivity.this, allList);
			poiLv.setAdapter(poiAdapter);
			// The click listener is replaced with each result set and reads the tapped item from
			// the adapter, so it matches the rows shown.
			poiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PoiInfo poiInfo = (PoiInfo) parent.getItemAtPosition(position);
					double latitude = poiInfo.location.latitude;
					double longitude = poiInfo.location.longitude;
					// The saved text is the POI address followed by its name, joined with no
					// separator.
					String address = poiInfo.address + poiInfo.name;
					/** 将地址连带经纬度传送到服务器保存起来*/
					HashMap<String, Object> paramsData = new HashMap<>();
					paramsData.put("longitude", longitude);
					paramsData.put("latitude", latitude);
					paramsData.put("address", address);
					connectNetAddAddress(paramsData);
				}
			});
			return;
		}
	}
	/**
	 * 连接网络添加地址
	 * @param paramsData
	 */
	protected void connectNetAddAddress(final HashMap<String, Object> paramsData) {
		// The progress dialog is shown on the calling UI thread before the request moves to a
		// worker thread.
		CustomProgress.getInstance(this);
		CustomProgress.show(AddressActivity.this, true, null);
		new Thread(){
			@Override
			public void run() {
				addAddress(paramsData);
			}
		}.start();
	}
	
	/**
	 * Blocking request, run on the worker thread from connectNetAddAddress. It returns without
	 * posting any message when the token or params are null.
	 */
	protected  void addAddress(HashMap<String, Object> paramsData){
		if(token==null || paramsData == null){
			return;
		}
		// This local string shadows the addData field; the saved-address list is not touched here.
		String addData = loadData("https://api.service.example/coach.php/Address/add", paramsData, token);
		ResultInfo bean = GsonUtil.jsonToBean(addData, ResultInfo.class);
		if(bean != null && bean.code == 0){
			mHandler.sendEmptyMessage(INSER_POI_ADDRESS_SUCCESS);
		}else{
			mHandler.sendEmptyMessage(OPERA_FAIL);
		}
	}

	// 获取建议搜索结果
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
	}
	
	/**
	 * Two-line POI rows with the name above the address. Each row's views are kept in a ViewHolder
	 * stored as the view's tag, so a reused row skips findViewById.
	 */
	class PoiAdapter extends QuavoVikAdapter<PoiInfo>{

		public PoiAdapter(Context context, List<PoiInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if(convertView == null){
				mHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.poi_item_detail, null);
				mHolder.search = (TextView) convertView.findViewById(R.id.search);
				mHolder.detail = (TextView) convertView.findViewById(R.id.detail);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.search.setText(list.get(position).name);
			mHolder.detail.setText(list.get(position).address);
			return convertView;
		}
	}
	class ViewHolder{
		TextView search ;
		TextView detail ;
	}
	
}
