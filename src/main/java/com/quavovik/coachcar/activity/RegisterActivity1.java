/*
 * Runs the first registration step: text watchers copy the phone number, verification code and
 * both passwords into fields, and button clicks act on those fields. Requesting a code posts the
 * number to sendCode on a worker thread, while mHandler counts the button down and stores the
 * uniqid the server returns. Tapping next checks the fields locally, then posts number, code and
 * uniqid to register1 on another thread. A zero result code comes back through mHandler, which
 * opens Register2Activity with the collected values, so a code must be requested first or uniqid
 * is still null.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity1 extends WapperActivity {

	/**
	 * These fields mirror the inputs: the text watchers write them on the UI thread and worker
	 * threads read them when building requests. They start empty, so the length checks in onClick
	 * never meet null.
	 */
	private String register_phone_num = "";
	private String register_verifi_num = "";
	private String register_psw = "";
	private String register_repsw = "";
	/**
	 * Token from the sendCode reply, set in mHandler and sent back with register1 and passed on to
	 * the next screen.
	 */
	private String uniqid;
	private Button bt_getnum;
	private static final int GET_VERIFY_DONE = 1;
	private static final int CONFRIM_DONE = 2;
	/**
	 * Seconds left in the resend countdown; it is set back to 60 each time the countdown reaches
	 * zero.
	 */
	private int time = 60;

	/**
	 * Message that drives one tick of the resend countdown.
	 */
	protected static final int WAIT_ONE_MINUTE = 0;
	protected static final String TAG = "RegisterActivity";

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.bt_getnum:
			// Only the length is checked, so any 11-character entry passes here.
			if (register_phone_num.length() != 11) {
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG)
						.show();
				return;
			}
			getVerify();
			// The request runs on its own thread, so the countdown starts at once, whether or not
			// a code is later sent.
			mHandler.sendEmptyMessage(WAIT_ONE_MINUTE);
			break;
		case R.id.tv_agree_concept://进入协议界面
			startActivity(new Intent(this, UseProtolActivity.class));
			break;
		case R.id.register_next:
			// Checks run in order and the first failing one shows its toast and stops: matching
			// passwords, at least 6 characters, a code of 4 or more characters, then an
			// 11-character number after trimming.
			if (!register_psw.equals(register_repsw)) {
				Toast.makeText(context, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT)
					.show();
				break;
			}
			if (!(register_psw.length() >= 6 && register_repsw.length() >=6)) {
				Toast.makeText(context, "密码长度至少为6位", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			//确认验证码
			if (register_verifi_num.length() < 4) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}

			if (register_phone_num.trim().length() != 11) {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
				break;

			}
			// The network call cannot run on the UI thread, so confirmation runs on a separate
			// thread and reports back through mHandler.
			new Thread() {
				public void run()
				{
					confirmVerify();	
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread: posts mobile, verify and uniqid through loadData and passes any
	 * non-empty reply on; an empty or null reply ends silently.
	 */
	protected void confirmVerify() {
		HashMap<String, Object> confirmVerifyData = new HashMap<String, Object>();
		confirmVerifyData.put("mobile", register_phone_num);
		confirmVerifyData.put("verify", register_verifi_num);
		confirmVerifyData.put("uniqid", uniqid);
		String url = "https://api.drivingcoach.example/coach.php/register1";
		String data = loadData(url, confirmVerifyData, null);
		Log.i(TAG, data+"2222222222");
		
		if (!TextUtils.isEmpty(data)) {
			confrimData(data);
		}
	}

	/**
	 * Parses the reply into ResultInfo; code 0 means the code was accepted, and any other code
	 * shows the server's codeMsg.
	 */
	private void confrimData(String data) {
		ResultInfo bean_new = GsonUtil.jsonToBean(data, ResultInfo.class);
	
		if(bean_new.code==0){
			// Opening the next screen has to happen on the UI thread, so only a message is posted
			// from here.
			mHandler.sendEmptyMessage(CONFRIM_DONE);
		}else{
			// This is a worker thread, so the Toast is shown on the main thread.
			Util.toast(this.context, bean_new.codeMsg, Toast.LENGTH_SHORT);
		}
	}

	//获取验证码
	protected void getVerify() {
		// Posts the number to sendCode in the background; an empty reply is dropped and no uniqid
		// is stored.
		new Thread() {
			public void run() {
				HashMap<String, Object> getVerifyData = new HashMap<String, Object>();
				getVerifyData.put("mobile", register_phone_num);

				String url = "https://api.drivingcoach.example/coach.php/sendCode";
				String data = loadData(url, getVerifyData, null);
				if (!TextUtils.isEmpty(data)) {
					processData(data);
				}

			};

		}.start();

	}

	/**
	 * On code 0 the "data" object of the reply goes to mHandler, which reads uniqid from it on the
	 * UI thread; a reply that is not valid JSON is only logged.
	 */
	protected void processData(String data) {
		ResultInfo bean_new = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean_new.code==0){
			try {
				JSONObject vObject = new JSONObject(data).optJSONObject("data");
				Message msg = Message.obtain(mHandler, GET_VERIFY_DONE, vObject);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Util.toast(this.context, bean_new.codeMsg, Toast.LENGTH_SHORT);
		}
	
	}

	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and can touch
	 * views; worker threads only post messages to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WAIT_ONE_MINUTE:
				// Example: time starts at 60, so the first tick shows 59s and posts itself again
				// one second later. The tick that finds 0 restores the button and sets time back
				// to 60, about 60 seconds after the click.
				if (time > 0) {
					time--;
					bt_getnum.setText(time + "s后重新获取");
					bt_getnum.setBackgroundResource(R.drawable.bt_wait_one_minute);
					bt_getnum.setClickable(false);
					sendEmptyMessageDelayed(WAIT_ONE_MINUTE, 1000);
				} else {
					time = 60;
					bt_getnum.setClickable(true);
					bt_getnum.setText("点击获取验证码");
					bt_getnum.setBackgroundResource(R.drawable.bt_click_one_minute);
				}
				break;
			case GET_VERIFY_DONE:
				JSONObject jsOb = (JSONObject) msg.obj;
				// Kept for the confirm request and for Register2Activity.
				uniqid = jsOb.optString("uniqid");
				break;
			case CONFRIM_DONE:
				if (TextUtils.isEmpty(register_verifi_num)) {
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				// Hands phone, code, uniqid and password to the second step under these extra
				// keys. It then finishes, so going back does not return here.
				Intent register_intent = new Intent();
				register_intent.setClass(context, Register2Activity.class);
				register_intent.putExtra("old_uniqie", uniqid);
				register_intent.putExtra("old_verify", register_verifi_num);
				register_intent.putExtra("mobile", register_phone_num);
				register_intent.putExtra("password", register_psw);
				startActivity(register_intent);
				finish();
			}
		};
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_register_one);

		final EditText et_num = (EditText) findViewById(R.id.et_num);
		//增加返回键
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		
		bt_getnum = (Button) findViewById(R.id.bt_getnum);
		final EditText et_verifi = (EditText) findViewById(R.id.et_verifi);
		final EditText et_psw = (EditText) findViewById(R.id.et_psw);
		EditText et_repsw = (EditText) findViewById(R.id.et_repsw);
		final CheckBox cb_argee = (CheckBox) findViewById(R.id.cb_argee);
		TextView tv_agree = (TextView) findViewById(R.id.tv_agree_concept);
		tv_agree.setOnClickListener(this);

		final TextView next = (TextView) findViewById(R.id.register_next);

		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so clearing the field leaves its last non-empty value in
				// place.
				if (s.toString() != null && !"".equals(s.toString())) {
					register_phone_num = s.toString().trim();
				}
			}
		});

		et_verifi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() != null && !"".equals(s.toString())) {
					register_verifi_num = s.toString().trim();
				}
			}
		});

		et_psw.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_psw.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Passwords are stored untrimmed, unlike the number and code, so spaces count
				// toward the 6-character minimum.
				if (s.toString() != null && !s.toString().equals("")) {
					register_psw = s.toString();
				}
			}
		});

		et_repsw.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_repsw.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.toString() != null && !"".equals(s.toString())) {
					register_repsw = s.toString();
				}
			}
		});

		// The next button gets its listener only once agreement is checked, either here or in the
		// listener below.
		if (cb_argee.isChecked()) {
			next.setOnClickListener(this);
		}
		
		cb_argee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cb_argee.isChecked()) {
					// setOnClickListener also makes the view clickable again after the unchecked
					// branch turned that off.
					next.setOnClickListener(RegisterActivity1.this);
					next.setBackgroundResource(R.drawable.app_color_bg_no_radio);
				} else {
					next.setBackgroundResource(R.drawable.register_next_silver);
					next.setClickable(false);
				}
			}
		});

		bt_getnum.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes to the front, the code button is shown as ready and
		// clickable.
		bt_getnum.setClickable(true);
		bt_getnum.setText("点击获取验证码");
		bt_getnum.setBackgroundResource(R.drawable.bt_click_one_minute);
	}
}
