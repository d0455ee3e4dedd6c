package com.quavovik.coachcar.activity;

import android.view.View;

import com.quavovik.coachcar.R;

/** The page a "text" message opens; it gets no extras, so it shows a title and a back button. */
public class TestActivity extends WapperActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_test);
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}
}
