/*
 * Abstract base for pager screens. The constructor stores the context and opens the private
 * "QUAVOVIK_AXC" preferences. It then calls the subclass's initView and keeps the returned view
 * for getRootView. Subclasses load their content in initData and can fetch server data through
 * loadData.
 */
package com.quavovik.coachcar.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

/**
 * 基类
 * 
 */
public abstract class BasePager {

	public Context context;// 上下文对象

	public SharedPreferences sp;// 配置文件

	public View view;// 视图

	public BasePager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("QUAVOVIK_AXC", Context.MODE_PRIVATE);
		// initView runs inside this constructor, before the subclass's own field initializers and
		// constructor body, so it can only rely on context and sp.
		view = initView();
	}

	public abstract View initView();// 初始化视图

	public abstract void initData();// 加载数据时调用

	public View getRootView() {
		return view;

	}

	// 基类中的连接网络加载数据

	public String loadData(String url, HashMap<String, Object> paramsData,
			String token) {
		String data=null;
		if (NetUtils.isConnect(context)) {
			data = ConnectNetUtils.postData(url, paramsData, token);
			ResultInfo result = GsonUtil.jsonToBean(data,ResultInfo.class);
			// Code 10018 shows codeMsg, opens LogInActivity and returns null, the same as having
			// no network; if result is null, the posted data is returned unchanged.
			if(result!=null&&10018==result.code){
				// The toast is shown on the main thread, so this may run on a worker thread.
				Util.toast(context, result.codeMsg, Toast.LENGTH_SHORT);
				Intent intent = new Intent(context, LogInActivity.class);
				context.startActivity(intent);
				data=null;	
			}
		} else {
			Util.toast(context, "请检查网络", Toast.LENGTH_SHORT);
			data=null;
		}
		return data;
	}

}
