/*
 * Shows the cities of the province passed in the "province" extra and stores the one the user
 * picks. initView builds the request and shows a progress dialog. getCities fetches on a
 * background thread, processData turns the reply's "data" array into a list of strings, and
 * mHandler applies that list to the ListView on the main thread. A tap saves "province-city" and
 * closes the screen.
 */
package com.quavovik.coachcar.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.CityAdapter;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.SpUtils;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends WapperActivity {
	protected static final int GET_CITY_DONE = 0;
	private CityAdapter cityAdapter;
	private List<String> cities=new ArrayList<String>();
	private ListView lv_city;
	protected static final int NO_CITY_DATA = 1;
	private TextView tv_back;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_choose_city);
		// Final so that the item-click listener below can build the saved value from it.
		final String province = getIntent().getStringExtra("province");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("province", province);
		lv_city = (ListView) findViewById(R.id.lv_city);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		 initData(params);

		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city=(String) parent.getItemAtPosition(position);
				// Province and city are joined by a hyphen, so province "P" and city "C" give
				// "P-C", stored under the key "provincecity".
				SpUtils.saveStringData(context, "provincecity", province+"-"+city);
				finish();
			}
		});
	}

	private void initData(HashMap<String, Object> params) {
		CustomProgress.getInstance(this);
		CustomProgress.show2(this, "加载中...",true,null);
		// Only shows the dialog and delegates; the dialog is dismissed either by mHandler or by
		// the error branch in getCities.
		getCities(params);
	}

	private void getCities(final HashMap<String, Object> params) {
		new Thread() {
			public void run() {
				// Sent without a token. An empty or null response ends like a reply without cities.
				String data = loadData("https://api.drivingcoach.example/coach.php/getCitys", params, null);
				if (!TextUtils.isEmpty(data)) {
					ResultInfo bean = GsonUtil.jsonToBean(data,
							ResultInfo.class);
					if (bean.code == 0) {
						// The whole response text is parsed again by processData because only code
						// and codeMsg are read from ResultInfo here.
						processData(data);
					} else {
						// Code 503 is routed to NO_CITY_DATA. Other non-zero codes show codeMsg
						// on the main thread.
						if (503 == bean.code) {
							mHandler.sendEmptyMessage(NO_CITY_DATA);
						} else {
							CustomProgress.DisMiss();
							Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
						}

					}

				} else {
					mHandler.sendEmptyMessage(NO_CITY_DATA);
				}
			};
		}.start();
	}

	protected void processData(String data) {
		try {
			JSONObject jsonObject=new JSONObject(data);
			JSONArray jsAr = jsonObject.optJSONArray("data");
			List<String> myCity=new ArrayList<String>();
			for (int i = 0; i < jsAr.length(); i++) {
				// Each array element is stored through toString, so a number element 5 becomes the
				// string "5".
				myCity.add(jsAr.get(i).toString());
			}
			// The list travels as msg.obj to mHandler so that the adapter is set on the main
			// thread.
			Message msg=Message.obtain(mHandler, GET_CITY_DONE, myCity);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built on the main thread while the activity is constructed, so its messages run there.
	 * GET_CITY_DONE replaces cities and makes a fresh CityAdapter, while NO_CITY_DATA only closes
	 * the dialog.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CITY_DONE:	
				CustomProgress.DisMiss();
				cities=(List<String>) msg.obj;
				cityAdapter=new CityAdapter(context, cities);
				lv_city.setAdapter(cityAdapter);
				break;
			case NO_CITY_DATA:
				CustomProgress.DisMiss();
				break;

			default:
				break;
			}
		};
	};
}
