/*
 * Lists the provinces fetched from the server and passes the chosen one on. initView shows a
 * progress dialog and starts getProvince on a worker thread. The response is checked by its code,
 * turned into a list of strings by processData and posted to mHandler, which hides the dialog and
 * attaches a CityAdapter. Tapping a row opens CityActivity with that province in the "province"
 * extra and closes this screen.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.CityAdapter;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份的页面
 */
public class ProvinceActivity extends WapperActivity {

	protected static final String TAG = "ProvinceActivity";
	/**
	 * Message codes handled by mHandler; GET_PROVINCE_DONE carries the province list in obj.
	 */
	private static final int GET_PROVINCE_DONE = 0;
	protected static final int FAIL_TO_REFRESH = 2;
	private static final int NO_PROVINCE_DATA = 1;
	private ListView lv_province;
	private TextView tv_back;
	private List<String> province = new ArrayList<String>();
	private CityAdapter cityAdapter;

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
		setContentView(R.layout.activity_choose_province);
		lv_province = (ListView) findViewById(R.id.lv_province);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		initData();
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's items are the province strings, so the clicked item is the name
				// itself.
				String province = (String) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, CityActivity.class);
				intent.putExtra("province", province);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initData() {
		// The dialog is closed with CustomProgress.DisMiss on each handled outcome: success, an
		// empty or 503 response, or another error code.
		CustomProgress.getInstance(this);
		CustomProgress.show2(this, "加载中...", true, null);
		getProvince();
	}

	/**
	 * 获取省份的数据
	 */
	private void getProvince() {
		new Thread() {
			@Override
			public void run() {

				String data = loadData("https://api.coachapp.example/coach.php/getProvinces", null, null);
				// An empty or null body and a 503 code both end as NO_PROVINCE_DATA, which only
				// hides the dialog and leaves the list empty.
				if (!TextUtils.isEmpty(data)) {
					
					ResultInfo bean = GsonUtil.jsonToBean(data,
							ResultInfo.class);
					if (bean.code==0) {
						processData(data);
					}else if (503==bean.code) {
						mHandler.sendEmptyMessage(NO_PROVINCE_DATA);
					}else {
						// For other error codes the dialog is dismissed and the server's codeMsg
						// is shown directly from this thread rather than through mHandler.
						CustomProgress.DisMiss();
						Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
					}

				}else {
					mHandler.sendEmptyMessage(NO_PROVINCE_DATA);
				}
			};
		}.start();
	}
	
	protected void processData(String data) {
		try {
			JSONArray jsAr = new JSONObject(data).optJSONArray("data");
			List<String> myProvince = new ArrayList<String>();
			// Each array entry becomes a string through toString, so entries that are not strings
			// are kept as their JSON text.
			for (int i = 0; i < jsAr.length(); i++) {
				myProvince.add(jsAr.get(i).toString());
			}
			Message msg = Message.obtain(mHandler,
					GET_PROVINCE_DONE, myProvince);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_PROVINCE_DONE:
				CustomProgress.DisMiss();
				// Runs on the main thread; the new list replaces the field and a fresh adapter is
				// attached to the list view.
				province = (List<String>) msg.obj;
				cityAdapter = new CityAdapter(context, province);
				lv_province.setAdapter(cityAdapter);
				break;
			case NO_PROVINCE_DATA:
				CustomProgress.DisMiss();
				break;

			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		//使用百度移动统计
		StatService.onPageStart(this, "选择省份");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//使用百度移动统计
		StatService.onPageEnd(this, "选择省份");
	}
}
