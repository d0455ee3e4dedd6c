/*
 * Abstract base for the app's activities that sets up shared window, SDK and preference state
 * before a subclass builds its screen. onCreate removes the title bar, initializes the Baidu map
 * SDK, registers the activity with ExitAPPUtils, makes the status bar translucent on API 19 and
 * up, opens the "QUAVOVIK_AXC" preferences, reads the token and resolves the colour fields. Only
 * then does it call the subclass's initView, and after it applies dark status-bar mode. loadData
 * posts a request and turns offline, expired-login (10018) and error (-1) outcomes into a null
 * result after notifying the user.
 */
package com.quavovik.coachcar.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.SystemBarTintManager;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.fragment.HomeFragment;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.utils.ExitAPPUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

/**
 * Implementing OnClickListener lets subclasses pass this as the listener and handle clicks in one
 * onClick.
 */
public abstract  class WapperActivity extends Activity implements View.OnClickListener{
	public SharedPreferences sp;
	/**
	 * Read once in onCreate; loadData clearing the stored token does not change this field.
	 */
	public String token;
	public Context context;
	//控件文本颜色
	public int color_white;
	public int color_black;
	public int color_red;
	public int color_app;
	public int color_subject_2;
	public int color_subject_3;
	public int color_gray;
	
	public SystemBarTintManager mTintManager;
	
	HomeFragment homeFragment;
	
	
	public abstract void initView();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, which here happens
		// inside initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		SDKInitializer.initialize(context);//初始化百度Sdk		
		ExitAPPUtils.getInstance().addActivity(this);//将Activty加入管理的集合
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		sp = this.getSharedPreferences("QUAVOVIK_AXC", Context.MODE_PRIVATE);
		token = sp.getString("TOKEN", null);
		
		color_white = context.getResources().getColor(R.color.white);
		color_black = context.getResources().getColor(R.color.textview_black);
		color_app = context.getResources().getColor(R.color.app_bg);
		color_red = context.getResources().getColor(R.color.red_bg);
		color_subject_2 = context.getResources().getColor(R.color.order_money_org);
		color_subject_3 = context.getResources().getColor(R.color.subject3_blue);
		
		color_gray = context.getResources().getColor(R.color.tv_more_gray);
		
		// Created before initView because subclasses configure the status bar tint through
		// mTintManager inside initView.
		mTintManager = new SystemBarTintManager(this);		
		initView();	
		mTintManager.setStatusBarDarkMode(true, this);
	}
	
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Turning the flag on ORs the bit in; turning it off clears only that bit and keeps the
		// other window flags.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * 加载网络数据
	 * @param url 网络地址
	 * @param paramsData 请求参数
	 * @param const_token 必选参数 token（用户登录校验令牌）
	 */
	public String loadData(String url,HashMap<String, Object> paramsData,String const_token){
		String result = null;
		// Without a connection the user sees a toast and null is returned without any request.
		if (NetUtils.isConnect(context)){
			result = ConnectNetUtils.postData(url, paramsData, const_token);
			// The response is also parsed into ResultInfo only to read its code; if parsing yields
			// null, the raw response is returned unchanged.
			ResultInfo bean = GsonUtil.jsonToBean(result, ResultInfo.class);
			// Expired login: clears TOKEN, password and phone (each committed on its own), sets
			// the push alias to a fixed value, shows the server message, closes tracked
			// activities, opens the login screen and returns null.
			if(bean!=null&&10018==bean.code){ //登录失效
				sp.edit().putString("TOKEN", null).commit();
				sp.edit().putString("password", null).commit();
				sp.edit().putString("phone", null).commit();
				JPushInterface.setAlias(context,"logout_identifier", null);
				Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
				ExitAPPUtils.getInstance().exit();
				startActivity(new Intent(context, LogInActivity.class));
				return null;
			}else if(bean!=null&&-1==bean.code){
				Util.toast(this, bean.codeMsg, Toast.LENGTH_SHORT);
				return null;
			}
		}else {
			Util.toast(this, "请检查网络", Toast.LENGTH_SHORT);
			return null;
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// StatService.onResume and onPause are paired here for every subclass.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
