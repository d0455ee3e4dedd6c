/*
 * Lets the user manage saved addresses: it lists them, adds new ones from a keyword place search
 * or from the device's current position, and deletes them by swiping. initView wires the widgets
 * and starts a background fetch of the saved list. It also starts location updates every 5
 * seconds, and each fix triggers a reverse geocode that fills the current-address label and the
 * city that scopes keyword searches. Typing runs a city search whose results fill poiLv; tapping a
 * result posts it to the add endpoint on a worker thread. Worker threads mostly report back by
 * sending message codes to mHandler, which updates the views on the main thread and reloads the
 * list after each add.
 */
package com.quavovik.coachcar.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.domain.Address;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the listener for geocoder, place-search and suggestion results, so those
 * callbacks arrive in the methods below.
 */
public class AddressActivity1 extends WapperActivity implements
		OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	public static final String TAG = "AddressActicity1";
	private TextView address_cancel;
	private EditText keyWordsView;
	private ListView poiLv;
	private TextView tv_des_address;
	private TextView tv_back;
	private SwipeMenuListView myAddress_lv;

	// 百度定位
	private LocationClient mLocClient;
	/**
	 * Null until the first successful reverse geocode; addCurrentAddress sends whatever it holds
	 * at that moment.
	 */
	private String currentAddress;
	/**
	 * Both coordinates are overwritten on every location fix, before the reverse geocode for that
	 * fix returns, so they can be newer than currentAddress.
	 */
	private double currentlatitude;// 当前纬度
	private double currentlongitude;// 当前经度
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	boolean isFirstLoc = true;// 是否首次定位
	private PoiSearch mPoiSearch;
	private SuggestionSearch mSuggestionSearch;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Null until a reverse geocode succeeds; while it is null, typing runs no search.
	 */
	private String city;

	/**
	 * The server's list replaces this reference wholesale in processData. AddressAdapter reads
	 * this field directly rather than the list it was built with.
	 */
	List<Address.AddressDetail> addressData = new ArrayList<Address.AddressDetail>();
	AddressAdapter adapter = null;

	@Override
	public void initView() {
		// The layout must be set before initWidget, because findViewById looks views up in it.
		setContentView(R.layout.activity_add_address);
		initWidget();
		initMyAddress();
		initLocation();
		initGeo();
		initPoiSearch();
		myListView();
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keyWordsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke issues a new city-scoped search for the whole current text, and
				// the result list and cancel button are shown through the handler.
				if (city != null) {
					mPoiSearch
							.searchInCity((new PoiCitySearchOption())
									.city(city).keyword(
											keyWordsView.getText().toString()));
					mHandler.sendEmptyMessage(SHOW_CANCEL);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Touching the field reveals the result list. Returning false lets the EditText still
		// handle the touch itself, for focus and cursor placement.
		keyWordsView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHandler.sendEmptyMessage(CONTROL_WIDGET_SHOW);
				return false;
			}
		});
		// Both clicks go to onClick, which tells them apart by view id.
		address_cancel.setOnClickListener(this);
		tv_des_address.setOnClickListener(this);
		myAddress_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a saved address only closes the screen; nothing is passed back
						// from here.
						finish();
					}
				});
	}

	/**
	 * Sends the latest fix and its reverse-geocoded text as a new saved address. Before the first
	 * fix and geocode, that is 0.0, 0.0 and a null address.
	 */
	private void addCurrentAddress() {
		final HashMap<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("longitude", currentlongitude);
		parmas.put("latitude", currentlatitude);
		parmas.put("address", currentAddress);
		new Thread() {
			@Override
			public void run() {
				loadData("https://api.school.example/coach.php/Address/add", parmas,
						token);
				// Sent whatever the server answered, so the dialog that onClick showed is always
				// dismissed and the list is reloaded.
				mHandler.sendEmptyMessage(ADD_CURRENT_ADDRESS);
			}

		}.start();
	}

	/**
	 * Gives each row of the saved list one swipe-out delete button and handles its click.
	 */
	private void myListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(dp2px(getResources().getDimensionPixelOffset(R.dimen.bt_delete)));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		myAddress_lv.setMenuCreator(creator);
		myAddress_lv
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// Index 0 is the only menu item, the delete button added by the creator
						// above.
						switch (index) {
						case 0:
							// The id is read before the row is removed, because removal shifts
							// later rows down one position. The row disappears at once; the server
							// request runs afterwards and nothing puts the row back if it fails.
							final int said = addressData.get(position).said;
							// 删除地址
							addressData.remove(position);
							removeAddress(said);
							mHandler.sendEmptyMessage(REMOVE_ADDRESS_DONE);
							break;
						}
						return false;
					}
				});

		myAddress_lv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * Runs the remove request off the main thread; said is the server id of the address.
	 */
	protected void removeAddress(final int said) {
		new Thread() {
			@Override
			public void run() {

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("said", said);
				String remove_back = loadData("https://api.school.example/coach.php/Address/remove",
						params, token);
				ResultInfo bean = GsonUtil.jsonToBean(remove_back,
						ResultInfo.class);
				// A toast appears only for code 0; a null bean from an empty or unparsable reply
				// produces no feedback.
				if (bean != null && bean.code == 0) {
					Util.toast(context, "删除" + bean.codeMsg, Toast.LENGTH_SHORT);
				}
			}
		}.start();

	}

	/**
	 * Keeps the network call off the main thread; it runs at start-up and again after each
	 * successful add.
	 */
	private void initMyAddress() {
		new Thread() {
			@Override
			public void run() {
				getMyAddress();
			}
		}.start();
	}

	private void getMyAddress() {
		// Without a token no request is made, and an empty reply leaves the current list as it is.
		if (!TextUtils.isEmpty(token)) {
			String data = this.loadData(
					"https://api.school.example/coach.php/Address/lists", null,
					token);
			if (!TextUtils.isEmpty(data)) {
				processData(data);
			}
		}
	}

	protected void processData(String data) {
		Address bean = GsonUtil.jsonToBean(data, Address.class);
		// Code 0 counts as success here, as in the other replies in this class.
		if (bean.code == 0) {
			// The clear empties the list the current adapter still shows; the field then points at
			// the server's list, and the handler builds a new adapter around it.
			addressData.clear();
			addressData = bean.data;
			mHandler.sendEmptyMessage(SUCCESS_GET_ADDRESS_LIST);
		}
	}

	private void initWidget() {
		keyWordsView = (EditText) findViewById(R.id.et_address);
		poiLv = (ListView) findViewById(R.id.poilistview);
		tv_des_address = (TextView) findViewById(R.id.tv_des_address);
		address_cancel = (TextView) findViewById(R.id.address_cancel);
		tv_back = (TextView) findViewById(R.id.tv_back);
		myAddress_lv = (SwipeMenuListView) findViewById(R.id.history_address);
	}

	/**
	 * The suggestion searcher is registered too, but its results are ignored by
	 * onGetSuggestionResult.
	 */
	private void initPoiSearch() {
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
	}

	private void initGeo() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Fixes come in bd09ll coordinates, with an address and direction, every 5000 ms. Each fix
	 * triggers a reverse geocode, so the label and city refresh about every 5 seconds while the
	 * screen is open.
	 */
	private void initLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);// 返回位置
		option.setNeedDeviceDirect(true);// 返回方向
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the label shows an error and city keeps its previous value, so searches still
		// use the last city found.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			tv_des_address.setText("获取当前位置失败");
		} else {
			// Stored for the keyword search in onTextChanged.
			city = result.getAddressDetail().city;
			currentAddress = result.getAddress();
			tv_des_address.setText("当前位置:" + currentAddress);
		}
	}

	@Override
	protected void onDestroy() {
		// The location client and both searchers are released before the superclass teardown.
		mLocClient.stop();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are skipped, so the coordinates and label keep their last values.
			if (location != null) {
				LatLng ptCenter = new LatLng((location.getLatitude()),
						(location.getLongitude()));
				currentlatitude = location.getLatitude();
				currentlongitude = location.getLongitude();
				// 反Geo搜索
				// 获取当前地址
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null or not-found result only raises a toast and keeps the previous list. Any other
		// error code matches neither branch and does nothing.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> list = result.getAllPoi();
			ArrayList<PoiInfo> allList = new ArrayList<PoiInfo>();
			// Places without a location are dropped, because the click handler below reads
			// poiInfo.location.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).location != null) {
					allList.add(list.get(i));
				}
			}
			PoiAdapter poiAdapter = new PoiAdapter(this, allList);
			poiLv.setAdapter(poiAdapter);
			poiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PoiInfo poiInfo = (PoiInfo) parent
							.getItemAtPosition(position);
					double latitude = poiInfo.location.latitude;
					double longitude = poiInfo.location.longitude;
					// Street address followed by place name, so "X Road" and "Y Mall" become "X
					// RoadY Mall".
					String address = poiInfo.address + poiInfo.name;

					HashMap<String, Object> paramsData = new HashMap<String, Object>();
					paramsData.put("longitude", longitude);
					paramsData.put("latitude", latitude);
					paramsData.put("address", address);
					connectNetAddAddress(paramsData);

				}
			});

		}
	}

	/**
	 * The dialog is shown on the UI thread before the request. It is dismissed by
	 * INSER_POI_ADDRESS_SUCCESS, or by addAddress when the add fails.
	 */
	protected void connectNetAddAddress(final HashMap<String, Object> paramsData) {
		// getInstance is called first, then show, the same two-step pattern onClick uses.
		CustomProgress.getInstance(this);
		CustomProgress.show(this, true, null);
		new Thread() {
			public void run() {
				addAddress(paramsData);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. On success the dialog is dismissed by the handler. With no token,
	 * null params or a non-zero or unparsable reply, it is dismissed here instead.
	 */
	protected void addAddress(HashMap<String, Object> paramsData) {
		if (token != null && paramsData != null) {
			String data = this.loadData(
					"https://api.school.example/coach.php/Address/add", paramsData,
					token);
			ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
			if (bean != null && bean.code == 0) {
				mHandler.sendEmptyMessage(INSER_POI_ADDRESS_SUCCESS);
				return;
			}
		}
		CustomProgress.DisMiss();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_cancel:
			mHandler.sendEmptyMessage(HIDEN_LV);
			break;
		case R.id.tv_des_address:
			// The dialog shown here is dismissed when ADD_CURRENT_ADDRESS reaches the handler.
			CustomProgress.getInstance(this);
			CustomProgress.show(this, true, null);
			addCurrentAddress();
			break;
		}
	}

	/**
	 * Message codes for mHandler; each value is distinct, and SHOW_POI_RESULT is handled with no
	 * effect.
	 */
	protected static final int ADD_CURRENT_ADDRESS = 2;
	protected static final int CONTROL_WIDGET_SHOW = 11;// 控件显示
	protected static final int HIDEN_LV = 9;// 搜索列表隐藏
	protected static final int SHOW_CANCEL = 8;// 取消按钮显示
	protected static final int SHOW_POI_RESULT = 15;// 搜索结果显示
	protected static final int SUCCESS_GET_ADDRESS_LIST = 12;// 成功获取历史地址列表
	protected static final int REMOVE_ADDRESS_DONE = 13;
	protected static final int INSER_POI_ADDRESS_SUCCESS = 14;
	/**
	 * Created as a field while the activity is being built, so it is bound to the main thread's
	 * looper and handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_CURRENT_ADDRESS:
				CustomProgress.DisMiss();
				initMyAddress();
				break;
			case CONTROL_WIDGET_SHOW:
				poiLv.setVisibility(View.VISIBLE);
				address_cancel.setVisibility(View.VISIBLE);
				break;
			case HIDEN_LV:
				poiLv.setVisibility(View.GONE);
				keyWordsView.setHint("请输入地址");
				address_cancel.setVisibility(View.GONE);
				break;
			case SHOW_CANCEL:
				poiLv.setVisibility(View.VISIBLE);
				address_cancel.setVisibility(View.VISIBLE);
				break;
			case SHOW_POI_RESULT:
				break;
			case SUCCESS_GET_ADDRESS_LIST:
				poiLv.setVisibility(View.GONE);
				keyWordsView.setHint("请输入地址");
				address_cancel.setVisibility(View.GONE);
				// A new adapter is needed because processData replaced the addressData reference.
				adapter = new AddressAdapter(context, addressData);
				myAddress_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case REMOVE_ADDRESS_DONE:
				// The row was already removed from addressData by the menu listener; this only
				// redraws the list.
				adapter.notifyDataSetChanged();
				break;
			// The hint is reset and the saved list reloaded. The list and cancel button are hidden
			// and then shown again in the same call, so both end up visible.
			case INSER_POI_ADDRESS_SUCCESS:
				CustomProgress.DisMiss();
				poiLv.setVisibility(View.GONE);
				keyWordsView.setHint("请输入地址");
				address_cancel.setVisibility(View.GONE);
				initMyAddress();
				poiLv.setVisibility(View.VISIBLE);
				address_cancel.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Caches the row's view lookup in the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView address;
	}

	class ViewHolder1 {
		TextView search;
		TextView detail;
	}

	/**
	 * Rows read the outer addressData field by position.
	 */
	class AddressAdapter extends QuavoVikAdapter<Address.AddressDetail> {

		public AddressAdapter(Context context, List<Address.AddressDetail> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_address,
						null);
				mHolder = new ViewHolder();
				mHolder.address = (TextView) convertView
						.findViewById(R.id.address);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// 对控件进行其他的处理
			mHolder.address.setText(addressData.get(position).address);
			return convertView;
		}
	}

	class PoiAdapter extends QuavoVikAdapter<PoiInfo> {

		public PoiAdapter(Context context, List<PoiInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 mHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.poi_item_detail,
						null);
				mHolder = new ViewHolder1();
				mHolder.search = (TextView) convertView
						.findViewById(R.id.search);
				mHolder.detail = (TextView) convertView
						.findViewById(R.id.detail);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder1) convertView.getTag();
			}
			// 对控件进行其他的处理
			mHolder.search.setText(list.get(position).name);
			mHolder.detail.setText(list.get(position).address);
			return convertView;
		}
	}

	// TypedValue.applyDimension（）为 dp 和 px 之间的转换函数
	protected int dp2px(int dp) {
		// applyDimension multiplies dp by the screen density and the cast truncates, so 10 dp at
		// density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
