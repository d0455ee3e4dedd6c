/*
 * Shows the coach service agreement text. initView first looks for a cached server response stored
 * under "coach_protol". It parses that copy if there is one, and otherwise initData fetches the
 * agreement on a worker thread, using the inherited token. processData checks the response code.
 * On success it caches the raw response and hands its "data" object to mHandler, which writes the
 * "agreement" field into the text view on the main thread.
 */
package com.quavovik.coachcar.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProtolActivity extends WapperActivity {

	protected static final String TAG = "ServiceProtolActivity";
	private TextView tv_back;
	private static final int GET_PROTOL_DONE=0;
	private TextView service_protol;
	@Override
	public void initView() {
		setContentView(R.layout.activity_protol_serve);
		 service_protol = (TextView) findViewById(R.id.service_protol);
		tv_back = (TextView) findViewById(R.id.tv_back);
		TextView des = (TextView) findViewById(R.id.des);
		TextView bottom_des = (TextView) findViewById(R.id.bottom_des);
		des.setText("教练条款");
		bottom_des.setText("服务协议\t");
		tv_back.setOnClickListener(this);
		// Any non-empty cached copy is shown as is, so the network is only used when nothing has
		// been cached yet.
		String protolData = SpUtils.getStringData(context, "coach_protol", null);
		if (!TextUtils.isEmpty(protolData)) {
			processData(protolData);
		}else {
			initData();
		}
	}

	private void initData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Without a token no request is made, and the agreement view stays empty.
				if (!TextUtils.isEmpty(token)) {
					String data = ConnectNetUtils.postData("https://api.coachapp.example/coach.php/Handle/serviceAgreement", null, token);
					if (!TextUtils.isEmpty(data)) {
						processData(data);
					}
				}
			}
		}).start();
	}

	protected void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		// Only responses with code 0 are cached, so a failed fetch is retried the next time the
		// screen opens.
		if (bean.code==0) {
			try {
				SpUtils.saveStringData(context, "coach_protol", data);
				JSONObject object = new JSONObject(data);
				JSONObject optJSONObject = object.optJSONObject("data");
				// The view update goes through the handler because processData can run on the
				// worker thread started by initData, and views may only be touched on the main
				// thread.
				Message mMessage = Message.obtain(mHandler,GET_PROTOL_DONE, optJSONObject);
				mMessage.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Util.toast(context, "获取协议失败", Toast.LENGTH_SHORT);

		}
	}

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

private Handler mHandler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		if (msg.what==GET_PROTOL_DONE) {
			JSONObject jsOb = (JSONObject) msg.obj;
			// optString yields an empty string when "agreement" is absent, so the view is cleared
			// rather than left unchanged.
			service_protol.setText(jsOb.optString("agreement"));
		}
	}
};
}
