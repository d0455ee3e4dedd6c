/*
 * Base for the app's fragments. On creation it keeps the hosting activity as context and opens the
 * private preferences store, asks the subclass for its view through initView, and asks for its
 * data through initData once the activity exists. loadData wraps a network POST: it parses each
 * reply into a ResultInfo and handles two response codes here before the raw string reaches the
 * caller.
 */
package com.quavovik.coachcar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

/**
 * fragment的基类
 */

public abstract  class BaseFragment extends Fragment {
	public View view;
	public Context context;
    public SharedPreferences sp;

    //当fragment被创建的时候回调这个方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // context and sp are set here, before onCreateView, so initView implementations may
        // already read preferences, as MyOrderFragment does with TOKEN.
        context = getActivity();
         sp = context.getSharedPreferences("QUAVOVIK_AXC", Context.MODE_PRIVATE);
	}
	// 返回的view就是fragment所展示的视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is stored in the public field as well as returned, so subclasses and callers
		// can reach it later.
		view = initView(inflater);
		return view;
	}

	public abstract View initView(LayoutInflater inflater);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 当activity创建完成的时候,回调这个方法
		initData(savedInstanceState);
		// initData runs before the superclass call, and it always runs after onCreateView, so
		// subclasses can rely on the views found in initView.
		super.onActivityCreated(savedInstanceState);
	}

	public abstract void initData(Bundle savedInstanceState);

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// 当fragment被切换的时候会调用这个方法
		// 当调用getView()的时候回拿到当前fragment的基类的视图,此时可以根据这个view判断当前是否获得焦点
		if (getView() != null) {
			// Hides the root view whenever the fragment's menu is marked invisible and shows it
			// again when visible; the null check skips this before the view exists.
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}

		super.setMenuVisibility(menuVisible);
	}
	protected final static int LOGIN_OTHER_WHERE = 0;
	// 加载数据
			public String loadData(String url, HashMap<String, Object> paramsData ,String token) {
				// 网络连接
				String result = null;
				// Returns null when there is no connection or the reply carries code 10018 or -1;
				// otherwise it returns whatever postData gave, so callers treat an empty result as
				// failure.
				if (NetUtils.isConnect(context)) {
					// 请求数据
					result = ConnectNetUtils.postData(url, paramsData,token);
					// jsonString → 对象
					ResultInfo bean = GsonUtil.jsonToBean(result,ResultInfo.class);
					// Code 10018 wipes the saved TOKEN, password and phone, clears the push alias,
					// shows the server message and opens the login screen.
					if (bean != null && 10018 == bean.code) {
                        sp.edit().putString("TOKEN",null).commit();
                        sp.edit().putString("password",null).commit();
                        sp.edit().putString("phone",null).commit();
                        JPushInterface.setAlias(context, "logout_identifier", null);
                        Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
						Intent i = new Intent(context, LogInActivity.class);
						startActivity(i);
                        result = null;
					} else if (bean != null && -1 == bean.code) {
						// Code -1 only shows the server message before the result is dropped.
						Util.toast(getActivity(), bean.codeMsg,
								Toast.LENGTH_SHORT);
                        result = null;
					}
				} else {
					Util.toast(getActivity(), "请检查网络",
							Toast.LENGTH_SHORT);
                    result = null;
				}
				return result;
			}
}
