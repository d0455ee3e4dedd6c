/*
 * Lets the user pick subject 2 or subject 3 and returns the choice to the calling screen. Each
 * click first sets result code 200 on a fresh intent. Clicking a row marks its icon, puts
 * "subject_choice" (2 or 3) on that intent and finishes. Back finishes without adding the extra.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;

public class SubjectActivity extends WapperActivity {
	private RelativeLayout subject2;
	private RelativeLayout subject3;
	private ImageView iv2;
	private ImageView iv3;
	
	/**
	 * Stays -1 until a row is clicked, then becomes 2 or 3.
	 */
	private int choice = -1;
	

	@Override
	public void initView() {
		setContentView(R.layout.activity_choice_subject);
		subject2 = (RelativeLayout) findViewById(R.id.rl_2);
		subject3 = (RelativeLayout) findViewById(R.id.rl_3);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		

		subject2.setOnClickListener(this);
		subject3.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The result is set before the switch, so every click, including back, reports code 200.
		setResult(200, intent);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.rl_2:
			iv2.setBackgroundResource(R.drawable.is_choosed);
			iv3.setBackgroundResource(R.drawable.is_default);
			choice = 2;
			intent.putExtra("subject_choice", choice);
			finish();
			break;
		case R.id.rl_3:
			iv3.setBackgroundResource(R.drawable.is_choosed);
			iv2.setBackgroundResource(R.drawable.is_default);
			choice = 3;
			intent.putExtra("subject_choice", choice);
			finish();
			break;

		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end events for the stats service are paired in onResume and onPause.
		StatService.onPageStart(SubjectActivity.this, "科目选择");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(SubjectActivity.this, "科目选择");
	}

}
