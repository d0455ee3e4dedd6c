/*
 * Shows the share-gift layout and registers no click listeners; onClick does nothing.
 */
package com.quavovik.coachcar.activity;

import android.view.View;

import com.quavovik.coachcar.R;

public class ShareActivity extends WapperActivity{

	@Override
	public void initView() {
		setContentView(R.layout.activity_share_gift);
	}

	@Override
	public void onClick(View v) {
		
	}

}
