/*
 * Shows the user's saved practice addresses as markers on a Baidu map and lets the user pick one.
 * onCreate sets up the map, starts location updates and a reverse geocoder, then fetches the
 * address list on a worker thread. processData hands the parsed list to mHandler on the main
 * thread, which adds one marker per distinct address and fits the view to them. Tapping a marker
 * returns its AddressDetail with result code 10 and closes the screen. The add button opens
 * AddressActivity with request code 3, and a result of 100 reloads the list, as does every
 * onResume.
 */
package com.quavovik.coachcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.Address;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.ExitAPPUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashSet;
import java.util.List;

public class MyMapActivity extends Activity implements OnGetGeoCoderResultListener,BaiduMap.OnMarkerClickListener,View.OnClickListener{
    MapView mMapView;
    BaiduMap mBaiduMap;
    String address=null;
    // 定位相关
    LocationClient mLocClient;
    private GeoCoder mSearch = null;
    /**
     * Registered with the location client in initLocation, so every fix reaches onReceiveLocation.
     */
    public  MyLocationListenner myListener = new MyLocationListenner();
    private String token;
    /**
     * Cleared on the first fix, so the fixes that follow about once a second only move the
     * location dot and never recenter the map or start another reverse geocode.
     */
    boolean isFirstLoc = true;// 是否首次定位
    BitmapDescriptor mCurrentMarker;
    /**
     * Message code mHandler uses for a list of AddressDetail parsed by processData.
     */
    private static final int GET_ADDRESS_LIST_DONE=0;
	protected static final String TAG = "MyMapActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_activity_address);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        TextView tv_add = (TextView) findViewById(R.id.tv_add);
        tv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        ExitAPPUtils.getInstance().addActivity(this);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        
        //隐藏缩放按钮，显示指南针
        hideZoomControls();
        
        // 定位初始化
        initLocation();
        mSearch = GeoCoder.newInstance();
        //设置反地理编码监听
        mSearch.setOnGetGeoCodeResultListener(this);
        
        //获得本地保存的token
        token = getSharedPreferences("QUAVOVIK_AXC", MODE_PRIVATE).getString("TOKEN", null);
        //从服务器获取地址列表并显示在地图上
        getAddressList();
        mBaiduMap.setOnMarkerClickListener(this);
     
    }

	/**
	 * Hides the first ZoomControls child found among the MapView's direct children, then turns on
	 * the compass through the map's UiSettings.
	 */
	private void hideZoomControls() {
      //设置指南针
      UiSettings mUiSetting = mBaiduMap.getUiSettings();
      //隐藏缩放按钮
      int childCount=mMapView.getChildCount();
      View zoom = null;
      for(int i=0;i<childCount;i++){
    		View child = mMapView.getChildAt(i);
    		if(child instanceof ZoomControls){
    			zoom=child;
    			break;
    		}
      }
      zoom.setVisibility(View.GONE);
      mUiSetting.setCompassEnabled(true);
	}
    
  
    /**
     * add normal marker
     * @param ll
     * @param myview 
     */
    protected void addMyMarker(LatLng ll, View myview,Address.AddressDetail detail) {
		  //构建Marker图标   
	    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(myview);
	    
	    // The icon is the inflated address view rendered to a bitmap, so each marker shows its own
	    // address text.
	    OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap);
	    //设置中心点
	    MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(19).build();
	    MapStatusUpdateFactory.newMapStatus(mMapStatus);
	    
	    // The detail is stored under the key "info", which onMarkerClick reads back, so both
	    // places must use the same key.
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("info", detail);
	    Marker marker = (Marker) mBaiduMap.addOverlay(option);
	    marker.setExtraInfo(bundle);
		
	}
	/**
	 * Coordinates are requested as bd09ll to match the map's own coordinate system. The 1000 ms
	 * scan span gives a fix about every second until onDestroy stops the client.
	 */
	private void initLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

	/**
     * 在地图上显示地址列表
     * 需联网
     */
    private void getAddressList() {
    	// The request runs off the main thread because Android rejects network calls on the UI
    	// thread. With an empty token or an empty response nothing is posted and the map keeps its
    	// current markers.
    	new Thread(){
    		@Override
    		public void run() {
    			if(!TextUtils.isEmpty(token)){
    			
    			String data = ConnectNetUtils.postData("https://api.coach.example/coach.php/Address/lists", null, token);
				if(!TextUtils.isEmpty(data)){
					processData(data);
				}
				
    			}
    		};
    	}.start();
	}
    /**
     * 解析从服务器获取的地址
     * @param data 
     */
    protected void processData(String data) {
    	// Code 0 means success. The list then goes through mHandler because markers must be added
    	// on the UI thread. Any other code shows a toast.
    	Address bean = GsonUtil.jsonToBean(data, Address.class);
        if(bean.code==0){
        	//成功,更新数据
			List<Address.AddressDetail> addressData = bean.data;
			Message msg=Message.obtain(mHandler, GET_ADDRESS_LIST_DONE, addressData);
			msg.sendToTarget();
    	}else{
			Util.toast(getApplicationContext(), "暂无练车地址,请手动添加", Toast.LENGTH_SHORT);
    	}		
	}
	/*
     * 接收定位后地址的监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // The direction is a fixed 100 degrees, not a sensor heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())//精度半径
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)//方向
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {//只定位一次
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                //反地理编码
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(ll);
                // The answer arrives in onGetReverseGeoCodeResult, which only reacts to failure.
                mSearch.reverseGeoCode(reverseGeoCodeOption);
                MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Only failure is handled. A successful reverse geocode result is not read.
        if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR)  {
           //详细地址获取失败
        Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        }
     }

	@Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // Reloads the address list each time the screen returns to the foreground.
        getAddressList();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;
		case R.id.tv_add:
			// Request code 3 is matched in onActivityResult, where result 100 triggers a reload.
			startActivityForResult(new Intent(MyMapActivity.this,AddressActivity.class),3);
			break;
		default:
			break;
		}	
	}
    public void done(View v){
    	startActivityForResult(new Intent(MyMapActivity.this,AddressActivity.class), 3);
    }
    /** 
     * 保存自定义view的截图为bitmap对象 
     *  
     * @return 
     */  
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);  
  
        addViewContent.measure(  
                View.MeasureSpec.makeMeasureSpec(0,  
                        View.MeasureSpec.UNSPECIFIED),  
                View.MeasureSpec.makeMeasureSpec(0,  
                        View.MeasureSpec.UNSPECIFIED));  
  
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),  
                addViewContent.getMeasuredHeight());  
  
        addViewContent.buildDrawingCache();  
        Bitmap cacheBitmap = addViewContent.getDrawingCache();  
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
  
        return bitmap;  
    }

	/* (non-Javadoc)
	 * @see com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener#onMarkerClick(com.baidu.mapapi.map.Marker)
	 * 地图上点击标注事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers without extra info are ignored and leave the screen open.
		Bundle bundle = marker.getExtraInfo();
		if(bundle!=null){
			Address.AddressDetail markerInfo = (Address.AddressDetail) bundle.getSerializable("info");
		//传回地址数据
		Intent intent = new Intent();
		intent.putExtra("address", markerInfo);
		// Result code 10 with an "address" extra is the same result that MyServiceAddressActivity
		// returns when a list row is picked.
		setResult(10, intent);
		finish();
		}
		return false;
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_ADDRESS_LIST_DONE:
				// map view 销毁后不再处理返回的地址
				if (mMapView == null)
					break;
				List<Address.AddressDetail> addressData = (List<Address.AddressDetail>) msg.obj;
				// The HashSet drops duplicate entries as judged by AddressDetail's equals and
				// hashCode, so each distinct address gets only one marker.
				HashSet<Address.AddressDetail> hs = new HashSet<Address.AddressDetail>(addressData);
				// 使地图显示范围包含所有练车地址
				LatLngBounds.Builder builder = new LatLngBounds.Builder(); 
				for(Address.AddressDetail detail:hs){
					// A new view is inflated for each address because each marker icon is rendered
					// from its own view.
					View myview = View.inflate(getApplicationContext(), R.layout.my_train_address, null);
					TextView tv_address = (TextView) myview.findViewById(R.id.my_address);
					LatLng ll = new LatLng(detail.latitude,detail.longitude);
					tv_address.setText(detail.address);
					builder.include(ll);
					addMyMarker(ll, myview,detail);
				}
				LatLngBounds bounds = builder.build();// 以最小地标坐标点为左下角，最大地标坐标点为右上角，生成矩形地理范围
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
				mMapView.getMap().setMapStatus(u);// 设置地图的可视范围
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result whose request code is 3 and result code is 100 reloads the
		// markers.
		if(data!=null){
			if(requestCode==3&&resultCode==100){
				//刷新地图上的地址
				getAddressList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
