package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.view.View;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.utils.ExitAPPUtils;

/** Tells that the password was changed and leads back to LogInActivity. */
public class SuccessChangePsw extends WapperActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_success_change_psw);
		findViewById(R.id.tv_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_login) {
			// closes the password screens below, as the logout in loadData does
			ExitAPPUtils.getInstance().exit();
			startActivity(new Intent(context, LogInActivity.class));
			finish();
		}
	}
}
