/*
 * Fills the screen with the application label and the installed versionName from the package
 * manager, and closes on the back button.
 */
package com.quavovik.coachcar.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.quavovik.coachcar.R;

/** Shows the app's name and version. */
public class AboutUsActivity extends WapperActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_about_us);
		TextView tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		PackageManager pm = getPackageManager();
		tv_app_name.setText(getApplicationInfo().loadLabel(pm));
		try {
			// If the package lookup throws, the version view keeps whatever the layout gave it and
			// only a stack trace is printed.
			tv_version.setText("版本 " + pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}
}
