/*
 * Shows the coach user agreement from a bundled string resource. It reuses the service-agreement
 * layout with its own heading and footer text, and the back button finishes the screen. Page start
 * and end events for the stats service are paired in onResume and onPause.
 */
package com.quavovik.coachcar.activity;

import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;

public class UseProtolActivity extends WapperActivity {

	private TextView use_protol;
	private TextView tv_back;
	private TextView des;
	private TextView bottom_des;
	@Override
	public void initView() {
		setContentView(R.layout.activity_protol_serve);
		 use_protol = (TextView) findViewById(R.id.service_protol);
		 des = (TextView) findViewById(R.id.des);
		 des.setText("《教练用户使用协议》");
			bottom_des = (TextView) findViewById(R.id.bottom_des);
			bottom_des.setText("服务协议");
			tv_back = (TextView) findViewById(R.id.tv_back);
		 // The text comes from app resources, so no network request or cache is involved, unlike
		 // the service agreement screen.
		 use_protol.setText(getString(R.string.coach_protal));
		 tv_back.setOnClickListener(this);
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
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(UseProtolActivity.this, "使用协议");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(UseProtolActivity.this, "使用协议");
	}
}
