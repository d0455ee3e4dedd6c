/*
 * Signs a coach in with phone number and password and opens the main screen on success. One
 * HashMap, paramMap, collects the request body from three sources. The text watchers supply mobile
 * and password, getLogInData supplies version code, device model, phone type and device id, and
 * the location listener adds latitude and longitude on each fix. logIn posts that map on a
 * background thread and either toasts an error or hands the raw JSON to handler, which saves the
 * session in sp, registers a push alias and switches to MainActivity3. A second back press within
 * two seconds exits the app.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.ExitAPPUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.SpUtils;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//登录界面
	public class LogInActivity extends WapperActivity {
		private EditText et_register_num, et_confirm_num;
		/**
		 * Current field text, kept in step by the text watchers. The login button proceeds only
		 * when both values are non-empty.
		 */
		private String  phone = "", psw = "";
		/**
		 * Request parameters shared by the main-thread text watchers, the location callback and
		 * the login thread that sends them.
		 */
		private HashMap<String, Object> paramMap;
		private int ver;
		private String phoneModel;
		private String deviceId;
		private LocationClient mLocClient;
		private MyLocationListenner myLocationListenner;
		private boolean isExit = false;
		/**
		 * Last fix. paramMap gets latitude and longitude keys only once the first fix arrives, so
		 * a login sent before that carries neither key.
		 */
		private double latitude = 0;
		private double longitude = 0;
		protected static final int LOG_IN_SUCCESS = 0;
		String url = "https://api.coach-service.example/coach.php/login";
		protected static final String TAG = "LogInActivity";
		
		/**
		 * Created on the main thread, so handleMessage runs there after the network thread posts a
		 * result and can safely start activities.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOG_IN_SUCCESS:
					try {
						String str = (String) msg.obj;
						JSONObject jsOb = new JSONObject(str).optJSONObject("data");
						// Storing password as null removes that key, so the next initView finds no
						// saved password and refills only the phone.
						sp.edit().putString("phone", phone).commit();
						sp.edit().putString("TOKEN", jsOb.optString("token")).commit();
						sp.edit().putString("mobile", jsOb.optString("mobile")).commit();
						sp.edit().putString("password", null).commit();
						sp.edit().putBoolean("isAuto", true).commit();
						// cid is stored as text, so 42 becomes "42", and the same number forms the
						// push alias coach_42 below.
						sp.edit().putString("cid", jsOb.optInt("cid") + "").commit();
						
						// 设置别名
						JPushInterface.setAlias(context, "coach_"+jsOb.optInt("cid"), null);
						
						startActivity(new Intent(context, MainActivity3.class));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			};
		};
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.log_in: // 登录
				// A blank phone or password only shows a hint, and nothing is sent.
				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(psw))
					logIn();
				else
					Toast.makeText(context, "请输入手机号与密码...", Toast.LENGTH_SHORT)
							.show();
				break;
			case R.id.register: // 注册
				startActivity(new Intent(context, RegisterActivity.class));
				break;
			case R.id.forgetpsw: // 忘记密码
				startActivity(new Intent(context, ForgetPswActivity.class));
				break;
			}
		}

		private void logIn() {
			CustomProgress.getInstance(this);
			CustomProgress.show2(this, "登陆中...", true, null);
			new Thread() {
				@Override
				public void run() {
					// Runs off the main thread and sends whatever paramMap holds at this moment as
					// the request body.
					String backData = loadData("https://api.coach-service.example/coach.php/login", paramMap, null);
					if (!TextUtils.isEmpty(backData)) {
						sp.edit().putString("logIn_back", backData).commit();
						ResultInfo bean = GsonUtil.jsonToBean(backData,
								ResultInfo.class);
						// Code 0 forwards the raw response to handler. Code 502 gets a generic
						// retry message, and any other code shows the server's codeMsg. An empty
						// response only closes the progress dialog, with no message.
						if (bean.code == 0) { // 返回结果为成功
							CustomProgress.DisMiss();
							Message msg = Message.obtain(handler, LOG_IN_SUCCESS,
									backData);
							msg.sendToTarget();
						}else if (502 == bean.code) {
							CustomProgress.DisMiss();
							Util.toast(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT);
						} else {  //提示错误信息
							CustomProgress.DisMiss();
							Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
						}
					} else {
						CustomProgress.DisMiss();
					}
				}
			}.start();
		}

		@Override
		public void initView() {
			setContentView(R.layout.activity_log_in);
			paramMap = new HashMap<>();
			myLocationListenner = new MyLocationListenner();
			// 账号密码
			et_register_num = (EditText) findViewById(R.id.et_register_num);
			et_confirm_num = (EditText) findViewById(R.id.et_confirm_num);
			// 获得定位的两个参数
			mLocClient = new LocationClient(this);

			Button log_in = (Button) findViewById(R.id.log_in);
			Button forgetpsw = (Button) findViewById(R.id.forgetpsw);
			Button register = (Button) findViewById(R.id.register);

			// 如果记住密码：取出保存到sharedpreferences 中的 账号密码。
			String history_phone = sp.getString("phone", null);
			String history_password = sp.getString("password", null);
			// A saved phone is restored into the field and into paramMap before the watcher is
			// attached, so the watcher sees only later edits.
			if (history_phone != null) {
				et_register_num.setText(history_phone);
				et_register_num.setSelection(history_phone.length());
				phone = history_phone.trim().toString();
				paramMap.put("mobile", phone);
			}
				et_register_num.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						phone = s.toString();
						paramMap.put("mobile", phone);
					}
				});

			// 输入框输入内容为密码类型
			et_confirm_num.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// 设置光标所在位置
			et_confirm_num.setSelection(et_confirm_num.getText().length());
			// A stored password is restored the same way, but it is normally absent because a
			// successful login clears it.
			if (history_password != null) {
				et_confirm_num.setText(history_password);
				et_confirm_num.setSelection(history_password.length());
				psw = history_password.trim().toString();
				paramMap.put("password", psw);
			}
				et_confirm_num.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						psw = s.toString();
						paramMap.put("password", psw);
					}
				});

			// Runs after the watchers are attached. It writes mobile again with the current phone,
			// which stays empty when nothing was saved until the user types.
			getLogInData();
			// 初始化事件
			log_in.setOnClickListener(this);
			forgetpsw.setOnClickListener(this);
			register.setOnClickListener(this);
		}

		private void getLogInData() {
			// 获取手机的相关信息----------------------------------------
			// 获取版本号
			PackageManager pm = getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
				ver = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 获取手机型号
			phoneModel = Build.MODEL;
			// 返回唯一的用户ID;就是这部机的ID
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			// Sent as the unique field of the login request.
			deviceId = tm.getDeviceId();

			// 注册定位相关
			mLocClient.registerLocationListener(myLocationListenner);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
			// Fixes repeat every 5000 ms while the client runs, and each one overwrites latitude
			// and longitude in paramMap.
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocClient.setLocOption(option);
			mLocClient.start();

			paramMap.put("mobile", phone);
			paramMap.put("ver", ver); // 返回版本号
			paramMap.put("phonemodel", phoneModel); // 返回手机型号
			paramMap.put("phonetype", 1); // 返回手机类型 : 1:安卓
			paramMap.put("unique", deviceId);
		}

		public class MyLocationListenner implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					paramMap.put("longitude", longitude);
					paramMap.put("latitude", latitude);
				}
			}
		}
		
		
		@Override
		protected void onDestroy() {
			myLocationListenner = null;
			// Stops the periodic fixes started in getLogInData.
			mLocClient.stop();
			super.onDestroy();
		}

		// 退出程序
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				exitBy2Click();
			return false;
		}

		// 再按一次退出程序
		private void exitBy2Click() {
			// The first press sets isExit and schedules a timer that clears it after 2000 ms. A
			// second press before then clears the saved provincecity value and exits through
			// ExitAPPUtils.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				}, 2000);
			} else {
				SpUtils.clearStringData(context, "provincecity");
				ExitAPPUtils.getInstance().exit();
			}
		}
		
		// 生命周期*******************************************
		@Override
		protected void onResume() {
			super.onResume();
			// 数据统计
			StatService.onPageStart(this, "登录");
		}

		@Override
		protected void onPause() {
			super.onPause();
			// 数据统计
			myLocationListenner = null;
			StatService.onPageEnd(this, "登录");
		}
	}
