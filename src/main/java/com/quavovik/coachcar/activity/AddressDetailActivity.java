/*
 * Shows a practice address on a map centred on coordinates passed in the intent, with the address
 * text in a label. initView reads the intent, hides the zoom buttons, starts location updates
 * every second and pans the map to the point. Each fix draws the my-location marker at the
 * intent's point rather than the device's position, using only the fix's accuracy radius. The
 * first fix also zooms to level 17 there. Lifecycle methods forward to the MapView and record page
 * start and end for statistics.
 */
package com.quavovik.coachcar.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;

public class AddressDetailActivity extends WapperActivity implements OnGetGeoCoderResultListener {

	private static final String TAG = "AddressDetail";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private double latitude;
	private double longitude;

	public AddressDetailActivity() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_address_detail);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		tv_back.setOnClickListener(this);
		
		//初始化地图
		initLocation();
		hideZoomControls();
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// These defaults are used when the caller passes no coordinates.
		latitude = getIntent().getDoubleExtra("latitude", 23.124301);
		longitude = getIntent().getDoubleExtra("longitude", 113.419173);
		String addressDetail = getIntent().getStringExtra("addressDetail");
		tv_address_detail.setText("练车地址："+addressDetail);
		
		// ll must be set here, because the first location fix uses it as the zoom target.
		ll = new LatLng(latitude, longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	/**
	 * Scans the MapView's direct children and hides the first ZoomControls found; the compass
	 * stays enabled.
	 */
	private void hideZoomControls() {
		UiSettings mUiSetting = mBaiduMap.getUiSettings();

		View zoom = null;
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		mUiSetting.setCompassEnabled(true);
	}
	private void initLocation() {
		mBaiduMap.setMyLocationEnabled(true);//请打开此开关
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix every 1000 ms keeps redrawing the marker, though its position is always the
		// intent's point.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		// The page name matches the one in onResume, so each start has a matching end.
		StatService.onPageEnd(this, "地址详情");
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		StatService.onPageStart(this, "地址详情");
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位，关闭定位图层
		mLocClient.stop();
		// The location layer is switched off before the map view is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LatLng ll;
	private GeoCoder mSearch = null;
	/**
	 * Cleared by the first location fix so only that fix moves the camera.
	 */
	boolean isFirstLoc = true;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	}


	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			// Only the accuracy radius comes from the fix; the position is the intent's point and
			// the direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(latitude).longitude(longitude).build();
			mBaiduMap.setMyLocationData(locData);
			// The first fix centres on ll at zoom 17; later fixes leave the map where the user put it.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(17)
						.build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


}
