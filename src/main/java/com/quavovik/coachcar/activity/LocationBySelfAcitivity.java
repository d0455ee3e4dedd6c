/*
 * Lets the user pick a practice address by tapping a Baidu map, then returns that point to the
 * calling screen. initView sets up the map and its gestures, starts the location client and wires
 * the map and button listeners. Location fixes from MyLocationListenner center the map on the
 * device once. Taps on the map store markPoint and draw one marker there. Confirming hands
 * markPoint back as latitude and longitude extras with result code 100, while back finishes
 * without setting a result here.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;

//地址手动定位
public class LocationBySelfAcitivity extends WapperActivity implements
		BaiduMap.OnMarkerClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	// 定位图标描述
	BitmapDescriptor mCurrentMarker;
	// 位置选择按钮
	private TextView tv_back, tv_confirm;
	/**
	 * Last device fix. It is set on each location callback and used only to center the map on the
	 * first one.
	 */
	private LatLng currentPoint;
	/**
	 * Point the user tapped on the map. It stays null until the first tap, and the confirm button
	 * refuses to return a result without it.
	 */
	private LatLng markPoint;
	private static final String TAG = "LocationBySelfAcitivity";

	/**
	 * Cleared on the first fix so the camera moves only once. The next fix reaches the else branch
	 * and stops the location client.
	 */
	boolean isFirstLoc = true;// 是否第一次定位
	// 用于设置是否，允许拖动地图，监听地图单击事件等等
	UiSettings mUiSettings;

	@Override
	public void initView() {
		setContentView(R.layout.layout_activity_location_by_self);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// Dragging stays on so the user can pan to the spot they want, while rotation, tilt and
		// the compass are turned off below.
		mUiSettings.setScrollGesturesEnabled(true);
		// 设置是否允许旋转手势
		mUiSettings.setRotateGesturesEnabled(false);
		// 设置是否允许俯视（延Y轴方向的手势）
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 百度LOGO旁边的指南针
		mUiSettings.setCompassEnabled(false);
		// 隐藏缩放按钮
		mMapView.showZoomControls(false);

		mBaiduMap.setOnMarkerClickListener(this);
		// Map taps go to listener, which sets markPoint. The confirm button later reads that
		// value.
		mBaiduMap.setOnMapClickListener(listener);
		initMylocClient();

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// 退出
			finish();
			break;
		case R.id.tv_confirm:
			if (markPoint == null) {
				Toast.makeText(this, "您还没有手动点击练车的地址", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent backIntent = new Intent();
			backIntent.putExtra("latitude", markPoint.latitude);
			backIntent.putExtra("longitude", markPoint.longitude);
			// The caller gets the chosen point as two double extras, e.g. latitude 39.9 and
			// longitude 116.4, under result code 100.
			setResult(100, backIntent);
			finish();
			break;
		default:
			break;
		}

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			currentPoint = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Direction is fixed at 100 degrees instead of being read from the fix. Accuracy is
			// taken from the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// With the 1000 ms scan span, the first fix animates the camera to the device at zoom
			// 17 and the second fix stops the client, so updates end after two fixes.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(currentPoint.latitude,
						currentPoint.longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(ll)
						.zoom(17).build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.animateMapStatus(u);
			} else {
				// 第一次定位后关闭
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 定位
	public void initMylocClient() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		// Asks for a fix every 1000 ms. The listener stops the client itself after the second fix.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng point) {
			if (point != null) {
				markPoint = point;
				addInfosOverlay(markPoint);
			}
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			poi.getName();
			return false;
		}
	};

	/**
	 * Clearing first removes every overlay, so only the newest tapped marker stays on the map. The
	 * view then recenters on that marker without animation and keeps the current zoom.
	 */
	public void addInfosOverlay(LatLng point) {
		// 清除上一个图层
		mBaiduMap.clear();

		// 图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_mark);
		// 构建MarkerOption，用于在地图上添加Marker
		// 设置marker图标覆盖物
		OverlayOptions overlayOptions = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(10);
		// 将marker图标覆盖物添加在地图上
		mBaiduMap.addOverlay(overlayOptions);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		Log.i(TAG, point.latitude + "VVVVVVVVVVVVV" + point.longitude);
		mBaiduMap.setMapStatus(u);
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Location is stopped before the map is destroyed. mMapView is then nulled so that any
		// late fix returns early in onReceiveLocation.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	// 生命周期--------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// The map view follows the activity lifecycle, and onPause below mirrors this call.
		mMapView.onResume();
		// 数据统计
		StatService.onPageStart(this, "手动定位");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// 数据统计
		StatService.onPageEnd(this, "手动定位");
	}
}
