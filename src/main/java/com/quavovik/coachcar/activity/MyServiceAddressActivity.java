/*
 * Lists the user's saved practice addresses in a pull-to-refresh list and lets the user pick one
 * or add a new one. getMyAddress, getMoreMyAddress and addNewAddress each post to the server on a
 * worker thread and report back through mHandler message codes. mHandler then updates the adapter,
 * finishes the pull gestures and dismisses the progress dialog on the main thread. isRefresh and
 * isLoad record which gesture is pending. Coordinates for a new address come from
 * LocationBySelfAcitivity. Picking a row returns result 10, and a successful add returns result
 * 12.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.AddressAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceAddressActivity extends WapperActivity {

	/**
	 * These constants are the message codes that the worker threads send to mHandler.
	 */
	protected static final int OPERA_FAIL = 2;

	protected static final int SUCCESS_LOAD_MORE_ADDRESS = 3;

	protected static final int NO_MORE_DATA = 4;

	protected static final int ADD_CURRENT_ADDRESS = 5;

	private static final int NO_DATA = 6;

	private static final int SUCCESS_GET_ADDRESS_LIST = 0;

	private static final String TAG = "MyServiceAddressActivity";

	private EditText et_address;

	private TextView tv_add_new;

	private RelativeLayout rl_add;

	/**
	 * Backs the adapter. A full load replaces it and a load-more page is appended to it, and its
	 * size is the offset for the next page.
	 */
	private List<Address.AddressDetail> addressData;

	private PullableListView addressListView;

	private AddressAdapter adapter;

	private PullToRefreshLayout pullToRefresh;

	/**
	 * Set by the pull-down gesture. It suppresses the progress dialog in getMyAddress and tells
	 * mHandler to finish the refresh.
	 */
	private boolean isRefresh=false;

	/**
	 * Set by the pull-up gesture and cleared by the failure branch of mHandler.
	 */
	private boolean isLoad=false;

	/**
	 * Stays 0.0 until onActivityResult fills it from the map picker. onClick treats 0.0 as no
	 * position chosen.
	 */
	private double latitude;

	private double longitude;

	private TextView tv_des_address;

	private TextView tv_back;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_service_address);
		initWidget();
		addressData = new ArrayList<Address.AddressDetail>();
		rl_add.setOnClickListener(this);
		tv_add_new.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		//获取服务器地址列表
		getMyAddress();
		//点击事件
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Address.AddressDetail addressInfo = (Address.AddressDetail) parent.getItemAtPosition(position);
				
				//回传addressInfo
				Intent intent = new Intent();
				intent.putExtra("address", addressInfo);
				// Returns the picked row with result code 10 and the key "address".
				setResult(10, intent);
				finish();
				
			}
		});
		
		pullToRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh=true;
				getMyAddress();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isLoad=true;
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The offset is the count already loaded. With 20 rows shown, the next request
				// asks from offset 20. An empty list asks from 0.
				if(addressData.isEmpty()){
					params.put("offset", 0);
				}else{
					params.put("offset", addressData.size());
				}
				getMoreMyAddress(params);
					
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.rl:
			startActivityForResult(new Intent(this, LocationBySelfAcitivity.class), 10);
			break;
		case R.id.tv_add_new_address:
			// The check is for exact zero, so a point lying exactly on the equator or the prime
			// meridian is also refused.
			if(longitude==0.0||latitude==0.0){
				Toast.makeText(this, "请在地图上标识位置", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(et_address.getText().toString().trim())){
				Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
			}else{
				//显示
				CustomProgress.getInstance(MyServiceAddressActivity.this);
				CustomProgress.show2(MyServiceAddressActivity.this, "添加中...", true, null);
				addNewAddress();
			}
			break;

		default:
			break;
		}
	}

	private void addNewAddress() {
		final HashMap<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("longitude", longitude);
		parmas.put("latitude", latitude);
		parmas.put("address", et_address.getText().toString().trim());
		
		new Thread(){
			public void run() {
				// The text is trimmed, matching the emptiness check in onClick.
				String loadData = loadData("https://api.coach.example/coach.php/Address/add", parmas, token);
				ResultInfo bean = GsonUtil.jsonToBean(loadData, ResultInfo.class);
				// A null bean is reported as OPERA_FAIL.
				if(bean==null){
					mHandler.sendEmptyMessage(OPERA_FAIL);
				}else if(bean.code==0){
					// The raw JSON is passed on because mHandler reads data.said from it.
					Message msg=Message.obtain(mHandler, ADD_CURRENT_ADDRESS, loadData);
					msg.sendToTarget();
				}else{
					CustomProgress.DisMiss();
					Util.toast(getApplicationContext(), bean.codeMsg, Toast.LENGTH_SHORT);
				}
			};
		}.start();
	}

	private void initWidget() {
		et_address = (EditText) findViewById(R.id.et_address);
		rl_add = (RelativeLayout) findViewById(R.id.rl);
		tv_add_new = (TextView) findViewById(R.id.tv_add_new_address);
		tv_des_address = (TextView) findViewById(R.id.tv_des_address);
		tv_back = (TextView) findViewById(R.id.tv_back);
		addressListView = (PullableListView) findViewById(R.id.history_address);
		pullToRefresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);

	}

	/**从服务器获取地址信息,若有，更新数据**/
	private void getMyAddress() {
		// A pull-down refresh skips the dialog because the gesture shows its own indicator.
		if(!isRefresh){
			CustomProgress.getInstance(MyServiceAddressActivity.this);
			CustomProgress.show2(MyServiceAddressActivity.this, "加载中...", true, null);
		}
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					String data = loadData("https://api.coach.example/coach.php/Address/lists", null, token);
					if(!TextUtils.isEmpty(data)){
						processData(data);
					}else{
						mHandler.sendEmptyMessage(OPERA_FAIL);
					}
				}
			}
		}.start();
	}
	/**
	 * 解析练车场地址列表*/
	protected void processData(String data) {
		Address bean = GsonUtil.jsonToBean(data, Address.class);
		// Code 0 delivers the list. Code 503 means there are no addresses and goes to NO_DATA. Any
		// other code shows the server's codeMsg.
		if(bean.code==0){
			List<Address.AddressDetail> addressData = bean.data;
			Message msg=Message.obtain(mHandler, SUCCESS_GET_ADDRESS_LIST, addressData);
			msg.sendToTarget();
		}else if(503==bean.code){
			mHandler.sendEmptyMessage(NO_DATA);
		}else{
			CustomProgress.DisMiss();
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
		
	}
	/**
	 * 获取更多练车场地址列表*/
	protected void getMoreMyAddress(final HashMap<String, Object> params) {
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					String data = loadData("https://api.coach.example/coach.php/Address/lists", params, token);
					if(!TextUtils.isEmpty(data)){
						Address bean = GsonUtil.jsonToBean(data, Address.class);
						// Uses the same mapping as processData, except that 503 here means the
						// last page was already loaded.
						if(bean.code==0){
							List<Address.AddressDetail> addressData = bean.data;
							Message msg=Message.obtain(mHandler, SUCCESS_LOAD_MORE_ADDRESS, addressData);
							msg.sendToTarget();
						}else if(503==bean.code){
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}else{
							mHandler.sendEmptyMessage(OPERA_FAIL);
						}
					}else{
						mHandler.sendEmptyMessage(OPERA_FAIL);
					}
				}
			}
		}.start();
		
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_ADDRESS_LIST:
				CustomProgress.DisMiss();
				// The old list is emptied and replaced by the received one, and a new adapter
				// wraps it, so later pages are appended to this list.
				addressData.clear();
				addressData= (List<Address.AddressDetail>) msg.obj;
				adapter = new AddressAdapter(context, addressData);
				addressListView.setAdapter(adapter);
				if(isRefresh){
					isRefresh=false;
					// refreshFinish is given 0 on success and 1 in the failure branch below.
					pullToRefresh.refreshFinish(0);
				}
				break;
			case SUCCESS_LOAD_MORE_ADDRESS:
				List<Address.AddressDetail> addressData2 = (List<Address.AddressDetail>) msg.obj;
				addressData.addAll(addressData2);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				// loadmoreFinish is given 0 here, 2 when there is no more data and 1 on failure.
				pullToRefresh.loadmoreFinish(0);
				break;
			case NO_MORE_DATA:
				pullToRefresh.loadmoreFinish(2);
				break;
			case OPERA_FAIL:
				Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
				CustomProgress.DisMiss();
				if(isRefresh){
					isRefresh=false;
					pullToRefresh.refreshFinish(1);
				}
				if(isLoad){
					isLoad=false;
					pullToRefresh.loadmoreFinish(1);
				}
				break;
			case ADD_CURRENT_ADDRESS:

				CustomProgress.DisMiss();
				String backData = (String) msg.obj;
				try {
					JSONObject jsonObject2 = new JSONObject(backData);
					JSONObject optJSONObject = jsonObject2.optJSONObject("data");
					// The server's id for the new address, read from the data object. optInt gives
					// 0 if the field is missing.
					int said = optJSONObject.optInt("said");
					Intent intent = new Intent();
					String address = et_address.getText().toString().trim();
					if(!TextUtils.isEmpty(address)){
						intent.putExtra("addressInfo", address);
					}
					intent.putExtra("addresssaid", said);
					// Result 12 carries the typed address under "addressInfo" and the id under
					// "addresssaid".
					setResult(12, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case NO_DATA:
				if(isRefresh){
					isRefresh=false;
					pullToRefresh.refreshFinish(0);
				}
				CustomProgress.DisMiss();
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			// Request code 10 comes from the rl click, and result 100 carries the chosen
			// coordinates. A missing extra reads as 0, which onClick then refuses.
			if(requestCode==10&&resultCode==100){
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				tv_des_address.setText("已确认练车地址");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		StatService.onPageStart(this, "我的地址");
	}


	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的地址");
	}

}
