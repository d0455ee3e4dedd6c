/*
 * Shows that the registration has been submitted. Both the on-screen back link and the hardware
 * back key call back(), which opens LogInActivity and closes this screen.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavovik.coachcar.R;

/**
 * 
 * 审核提交页面
 * 
 * 
 */
public class Register3Activity extends WapperActivity {

	public void onClick(View v) {

	}

	public void initView() {
		setContentView(R.layout.activity_register_three);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	public void back() {
		// 去登陆页面
		Intent intent = new Intent(context, LogInActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 监测返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() runs first, and then the key event still goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
