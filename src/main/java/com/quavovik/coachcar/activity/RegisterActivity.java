/*
 * First registration step, which verifies a mobile number by SMS code. Tapping the get-code button
 * checks the number, sends it to sendCode and starts a 60-second countdown. The uniqid returned by
 * sendCode is kept, and "next" sends mobile, code and uniqid to register1. On code 0, the handler
 * opens Register2Activity with those three values and closes this screen. The next button works
 * only while the agreement box is checked.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 注册页面
 * 
 */
public class RegisterActivity extends WapperActivity {

	protected static final String TAG = "RegisterActivity";
	private static final int GET_VERIFY_DONE = 1;
	private static final int CONFRIM_DONE = 2;
	protected static final int WAIT_ONE_MINUTE = 0;
	/**
	 * Filled by the TextWatchers. Empty text is ignored, so clearing a field keeps the last
	 * non-empty value.
	 */
	private String register_phone_num = "";
	private String register_verifi_num = "";
	private Button bt_getnum;
	/**
	 * Seconds left before a new code can be requested. It is reset to 60 when the countdown ends.
	 */
	private int time = 60;
	/**
	 * Taken from the sendCode response in the handler. It stays null if no response has arrived
	 * and is sent as-is to register1.
	 */
	private String uniqid;
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		// 获取验证码
		case R.id.bt_getnum:	
			// The number must be exactly 11 characters long.
			if (register_phone_num.length() != 11) {
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			} else {
				//获取验证码，发送
				getVerify();
				// The countdown starts at once, whether or not the send later succeeds.
				mHandler.sendEmptyMessage(WAIT_ONE_MINUTE);//1分钟后能获取
			}
			break;		
		case R.id.tv_agree_concept:
			startActivity(new Intent(RegisterActivity.this, UseProtolActivity.class));
			break;
		case R.id.register_next:	
			//下一步
			if(register_verifi_num.length()<4){
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else if (register_phone_num.trim().length() != 11) {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}else{
				confirmVerify();
			}					
			break;
		default:
			break;
		}
	}

	protected void confirmVerify() {
		CustomProgress.getInstance(this);
		CustomProgress.show(this, true, null);
		new Thread(){
			public void run() {
				HashMap<String, Object> confirmVerifyData = new HashMap<String, Object>();
				confirmVerifyData.put("mobile", register_phone_num);
				confirmVerifyData.put("verify", register_verifi_num);
				confirmVerifyData.put("uniqid", uniqid);
				String data = loadData("https://api.coachapp.example/coach.php/register1", confirmVerifyData, null);
				if(!TextUtils.isEmpty(data)){
					confrimData(data);
				}else{
					CustomProgress.DisMiss();
				}
			}			
		}.start();
	}
	private void confrimData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean.code == 0){			
			mHandler.sendEmptyMessage(CONFRIM_DONE);
		}else if(502 == bean.code){
			CustomProgress.DisMiss();
			Util.toast(context, "请重新获取验证码", Toast.LENGTH_SHORT);
		}else{
			CustomProgress.DisMiss();
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}
	protected void getVerify() {
		new Thread(){
			public void run() {
				HashMap<String, Object> getVerifyData = new HashMap<String, Object>();
				getVerifyData.put("mobile", register_phone_num);
				String data = loadData("https://api.coachapp.example/coach.php/sendCode", getVerifyData, null);
				if(!TextUtils.isEmpty(data)){
					// An empty response is dropped without any message.
					processData(data);
				}
			}			
		}.start();		
	}
	protected void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		// The response is parsed twice: by Gson for the code and by JSONObject to get the "data"
		// object for the handler.
		if(bean.code == 0){
			//获取验证码
			try {
				JSONObject vObject = new JSONObject(data);
				JSONObject jsData = vObject.optJSONObject("data");
				 Message msg = Message.obtain(mHandler, GET_VERIFY_DONE, jsData);  
				 msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// This branch runs on the worker thread; Util.toast shows the Toast on the main thread.
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAIT_ONE_MINUTE:
				// Each tick takes one second off, updates the button and posts the next tick one
				// second later. Starting from 60, the button reaches 0 after 60 ticks, and the
				// following tick restores the button and resets time.
				if (time > 0) {// 大于0秒
					time--;	
					bt_getnum.setText(time + "s后重新获取");
					bt_getnum.setBackgroundResource(R.drawable.bt_wait_one_minute);
					bt_getnum.setClickable(false);
					mHandler.sendEmptyMessageDelayed(WAIT_ONE_MINUTE, 1000);
				} else {
					time = 60;
					bt_getnum.setClickable(true);
					bt_getnum.setText("点击获取验证码");
					bt_getnum.setBackgroundResource(R.drawable.bt_click_one_minute);
				}
				break;
			case GET_VERIFY_DONE:
				JSONObject jsOb = (JSONObject) msg.obj;
				uniqid = jsOb.optString("uniqid");
				break;
			case CONFRIM_DONE:
				CustomProgress.DisMiss();
				// The code is checked again before the next screen opens.
				if(TextUtils.isEmpty(register_verifi_num)){
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else{
					Intent register_intent = new Intent();
					// These extra keys are the ones the next step reads with getStringExtra.
					register_intent.setClass(context, Register2Activity.class);
					register_intent.putExtra("old_uniqie", uniqid);
					register_intent.putExtra("old_verify", register_verifi_num);
					register_intent.putExtra("mobile", register_phone_num);
					startActivity(register_intent);
					finish();
				}			
				break;

			default:
				break;
			}

		}
	};

	public void initView() {
		setContentView(R.layout.activity_register_one);
		EditText et_num = (EditText) findViewById(R.id.et_num);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		bt_getnum = (Button) findViewById(R.id.bt_getnum);
		EditText et_verifi = (EditText) findViewById(R.id.et_verifi);
		final CheckBox cb_argee = (CheckBox) findViewById(R.id.cb_argee);
		TextView tv_agree = (TextView) findViewById(R.id.tv_agree_concept);
		tv_agree.setOnClickListener(this);
		final TextView next = (TextView) findViewById(R.id.register_next);
		
		// 获取用户输入的手机号
		et_num.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				if (s.toString() != null && !"".equals(s.toString())) {
					register_phone_num = s.toString().trim();			
				}

			}
		});
		//获取验证码输入
		et_verifi.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				if (s.toString() != null && !"".equals(s.toString())) {
					register_verifi_num = s.toString().trim();				
				}
				
			}
		});
		//是否同意条款
		if(cb_argee.isChecked()){
			next.setOnClickListener(this);
		}
		cb_argee.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_argee.isChecked()){
					// setOnClickListener also makes the view clickable again after the unchecked
					// branch turned that off.
					next.setOnClickListener(RegisterActivity.this);
					next.setBackgroundResource(R.drawable.exit_selector);
				}else{
					next.setBackgroundResource(R.drawable.register_next_silver);
					next.setClickable(false);
				}		
			}
		});
		bt_getnum.setOnClickListener(this);
	}
	protected void onResume() {
		super.onResume();
		// Starts the page-time record for "注册" in StatService. onPause ends it.
		StatService.onPageStart(this, "注册");
	}
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "注册");
	}
}
