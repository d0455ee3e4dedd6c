/*
 * Second step of password recovery: takes a new password twice, checks it locally, then sends it
 * along with the phone number, verification code and uniqid that the first step put in the intent.
 * Two text watchers keep psw and repsw in step with the fields. onClick rejects empty input,
 * doneSubmit applies the remaining rules, and changePsw posts the request on a worker thread. On a
 * zero result code the handler clears saved login values and opens the success screen.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

public class ForgetPsw2Activity extends WapperActivity {
	private static final String TAG = "ForgetPsw2Activity";
	/**
	 * Filled from the "verify", "uniqid" and "phone" extras in initView; changePsw sends them back
	 * as old_verify, old_uniqid and mobile.
	 */
	private String comfirm_num;
	private String uniqid;
	private String phone;
	/**
	 * Start as empty strings rather than null, so the isEmpty checks and equals calls work before
	 * the user types anything.
	 */
	private String psw ="";
	private String repsw ="";
	protected static final int SUCCESS_CHANGE_PSW = 0;
	/**
	 * Created with the activity on the main thread, so the success steps that touch the UI run
	 * there and not on the worker thread of changePsw.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==SUCCESS_CHANGE_PSW){
				CustomProgress.DisMiss();
				// Null is written under the password, phone and TOKEN keys, each committed
				// separately, before the success screen opens.
				sp.edit().putString("password", null).commit();
				sp.edit().putString("phone", null).commit();
				sp.edit().putString("TOKEN", null).commit();
				startActivity(new Intent(context,SuccessChangePsw.class));	
			}
		};
	};		
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
        case R.id.tv_submit:
        	// The empty checks come first because doneSubmit reads the first character of both
        	// strings with substring(0, 1).
        	if(TextUtils.isEmpty(psw)){
        		Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	if(TextUtils.isEmpty(repsw)){
        		Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	doneSubmit();
			break;

		}
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_password2);
		EditText et_psw = (EditText) findViewById(R.id.et_psw);
		EditText et_repsw = (EditText) findViewById(R.id.et_repsw);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		comfirm_num = getIntent().getStringExtra("verify");
		uniqid = getIntent().getStringExtra("uniqid");
		phone = getIntent().getStringExtra("phone");
		// Both fields are switched to masked text input in code.
		et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_repsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the latest full text is kept; the other two watcher callbacks do nothing.
				psw = s.toString();
			}
		});
		
		et_repsw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				repsw = s.toString();
			}
		});
	}
	
	public void doneSubmit() {
		// Rules apply in order: both entries equal, neither starts with a space, and the trimmed
		// password has at least 6 characters. For example, " abc123" fails the space rule, while
		// "abc12 " passes it but trims to 5 characters and fails the length rule.
		if(!psw.equals(repsw)){
			Toast.makeText(context, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		}else if((" ").equals(psw.substring(0, 1))||(" ").equals(repsw.substring(0, 1))){
			Toast.makeText(context, "密码首位不能是空格", Toast.LENGTH_SHORT).show();
		}else{
			if(psw.trim().length()<6){
				Toast.makeText(context, "密码至少6位", Toast.LENGTH_SHORT).show();
			}else{
				if(psw.equals(repsw)){
					changePsw();
				}
			}
		}	
   }

	private void changePsw() {
		// The progress dialog opens before the thread starts. Each failure path below dismisses
		// it, and on success the handler does.
		CustomProgress.getInstance(ForgetPsw2Activity.this);
		CustomProgress.show2(this, "修改中...", true, null);
		new Thread(){
			@Override
			public void run() {
				String url = "https://api.coachapp.example/coach.php/forgetPassword2";
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// If any of the four values is empty, the map stays empty and the request is still
				// sent.
				if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(psw)&&!TextUtils.isEmpty(comfirm_num)&&!TextUtils.isEmpty(uniqid)){
					paramMap.put("mobile", phone);
					paramMap.put("old_uniqid", uniqid);
					paramMap.put("old_verify", comfirm_num);
					paramMap.put("new_password", psw);
				}
				String postData = loadData(url,paramMap,null);
				ResultInfo bean = GsonUtil.jsonToBean(postData, ResultInfo.class);
					// A null bean, when the response cannot be turned into ResultInfo, only closes
					// the dialog and shows the user no message.
					if(bean==null){
						CustomProgress.DisMiss();
					}else if(bean.code==0){
						// A zero code is the success case; the UI work is handed to handler.
						handler.sendEmptyMessage(SUCCESS_CHANGE_PSW);
					}else{
						CustomProgress.DisMiss();
						Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
					}
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Toast.makeText(context, "请输入您的新密码...", Toast.LENGTH_SHORT).show();
			break;
		}
		 
		 return true;
	}
}
