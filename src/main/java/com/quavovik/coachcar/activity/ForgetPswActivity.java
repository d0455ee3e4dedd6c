/*
 * First step of password recovery: the user enters a phone number, requests an SMS code, then
 * submits the code. Text watchers mirror the two fields into phone and comfirm_num. Requesting a
 * code starts a worker thread for sendCode and a 60-second button countdown on mHandler; a zero
 * result stores the returned uniqid. doneNext requires that uniqid, posts phone, code and uniqid
 * to forgetPassword1 and, on success, opens ForgetPsw2Activity with all three as extras.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswActivity extends WapperActivity {
	private static final String TAG = "ForgetPswActivity";
	private Button bt_verify;

	private String phone = "";
	private String comfirm_num = "";

	protected static final int WAIT_GET_VERIFY = 0;
	
	protected static final int CONFRIM_NEXT = 1;

	private static final int GET_VERFIRY_SUCCESS = 2;
	
	/**
	 * Seconds left in the resend countdown; reset to 60 once it reaches zero.
	 */
	private int time = 60;

	/**
	 * Created on the main thread, so worker threads post here to change views or start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case WAIT_GET_VERIFY:
				// Each message lowers time by one and schedules the next one a second later while
				// the button stays disabled. From 60 the button first shows 59s and counts down to
				// 0s; the next tick finds 0, resets time to 60 and re-enables the button.
				if (time > 0) {
					--time;
					bt_verify.setText(time + "s后重新获取");
					bt_verify.setBackgroundResource(R.drawable.bt_wait_one_minute);
					bt_verify.setClickable(false);
					// 延时发送一个信息
					sendEmptyMessageDelayed(WAIT_GET_VERIFY, 1000);
				} else {
					time = 60;
					bt_verify.setClickable(true);
					bt_verify.setText("点击获取验证码");
					bt_verify.setBackgroundResource(R.drawable.bt_click_one_minute);
				}
				break;
			case CONFRIM_NEXT:
				// The three values go under the keys that ForgetPsw2Activity reads back in its
				// initView.
				Intent intent = new Intent();
				intent.setClass(ForgetPswActivity.this, ForgetPsw2Activity.class);
				intent.putExtra("uniqid", uniqid);
				intent.putExtra("verify", comfirm_num);
				intent.putExtra("phone", phone);
				startActivity(intent);
				break;

			case GET_VERFIRY_SUCCESS:
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				JSONObject jsOb = (JSONObject) msg.obj;
				// uniqid stays empty until this runs, and until then doneNext stops with the wait
				// prompt.
				uniqid = jsOb.optString("uniqid");
				break;
			}
		};
	};

	/**
	 * Declared after the handler but initialized with the instance, so it is never null.
	 */
	private String uniqid = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();

			break;
		case R.id.tv_next:
			doneNext();

			break;

		case R.id.bt_verify:

			// Only a length of exactly 11 that is not all blanks is accepted; a 10-character
			// entry, for example, gets the invalid-number toast.
			if (phone.length() >= 11 && !phone.trim().equals("") && phone.length() <= 11) {
					// 发送验证码请求
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("mobile", phone);
					getData(paramMap);
					// The countdown starts at once, without waiting for the request result.
					mHandler.sendEmptyMessage(WAIT_GET_VERIFY);
			} else {
				Toast.makeText(context, "手机号码不合法", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	private void getData(final HashMap<String, Object> paramMap) {
		new Thread() {
			@Override
			public void run() {
				String url = "https://api.coachapp.example/coach.php/sendCode";
				String data = loadData(url, paramMap, null);
				if (!TextUtils.isEmpty(data)) {
					processData(data);
				}
			}

		}.start();
	}

	/**
	 * Runs on the worker thread. A zero code hands the "data" object to the handler; any other
	 * code shows the server message.
	 */
	protected void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			try {
				JSONObject object = new JSONObject(data);
				JSONObject jsOb = object.optJSONObject("data");
				Message msg = Message.obtain(mHandler, GET_VERFIRY_SUCCESS, jsOb);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_password1);
		bt_verify = (Button) findViewById(R.id.bt_verify);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_next = (TextView) findViewById(R.id.tv_next);

		EditText et_num = (EditText) findViewById(R.id.et_num);
		EditText et_confirm_num = (EditText) findViewById(R.id.et_confirm_num);
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				phone = s.toString();
			}
		});

		et_confirm_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				comfirm_num = s.toString();
			}
		});

		bt_verify.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	private void doneNext() {
		// Checks run in order: code present, phone 11 characters and not blank, code exactly 4
		// characters, then uniqid received.
		if (comfirm_num.equals("")) {
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (!"".equals(phone.trim())&&phone.length()==11) {
			// comfirm_num is never null here, so this rejects any length other than 4.
			if (comfirm_num != null && comfirm_num.length() < 4 ||comfirm_num.length()>4) {
				Toast.makeText(context, "验证码有误，请重新输入", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(uniqid)){
				Toast.makeText(context, "请等待验证码发送", Toast.LENGTH_SHORT).show();
			}else{
				new Thread() {
					@Override
					public void run() {
						String url = "https://api.coachapp.example/coach.php/forgetPassword1";
						HashMap<String, Object> paramMap = new HashMap<String, Object>();						
						paramMap.put("mobile", phone);
						paramMap.put("verify", comfirm_num);
						paramMap.put("uniqid", uniqid);
						String postData = loadData(url,paramMap,null);
						ResultInfo bean = GsonUtil.jsonToBean(postData, ResultInfo.class);
						// A response that cannot be parsed ends the thread with no message.
						if(bean==null) return;
						if(bean.code==0){
							mHandler.sendEmptyMessage(CONFRIM_NEXT);
						}else{
							Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
						}
					}
				}.start();	
			}
		}else{
			Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the same label in onResume and onPause.
		StatService.onPageStart(this, "忘记密码");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "忘记密码");
	}
}
