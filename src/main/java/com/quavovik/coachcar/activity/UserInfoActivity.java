/*
 * Shows one user's avatar, name, mobile number and count, read from a JSON string stored in shared
 * preferences under "user_info", and lets the viewer call that number through a confirmation
 * dialog. The base class's onCreate calls initView, which sets the layout, reads the stored
 * string, binds the widgets and then runs initData to fill them. initData also stores the mobile
 * number in user_phone, which the dialog's call button later dials. Page start and end are
 * reported to StatService under a fixed label on each resume and pause.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.view.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户信息
 */
public class UserInfoActivity extends WapperActivity{

	private TextView tv_back;
	private String user_phone;
	private LinearLayout ll_call_user;
	private String userInfo;	
	private TextView user_phone_num;
	private TextView user_name;
	private TextView num;
	private CircularImage user_pic;
	/**
	 * Avatar sub-object of the stored user JSON; its "normal" field is the relative image path.
	 */
	private JSONObject uAObject;
	
	private ImageFetcher fetcher;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.call_user:
			// The dialog body is inflated without a parent and set with zero spacing on all four
			// sides, so the custom layout fills the whole dialog.
			View v1 = getLayoutInflater().inflate(R.layout.layout_call_dialog,null);
			AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
			final AlertDialog dialog = builder.create();
			dialog.setView(v1, 0, 0, 0, 0);
			dialog.show();
			
			TextView num = (TextView) v1.findViewById(R.id.tv_phone_num);
			// Copies the number from the field initData filled, which holds the same "mobile"
			// value that the call button dials.
			num.setText(user_phone_num.getText().toString().trim());
			
			TextView call = (TextView) v1.findViewById(R.id.call);
			TextView cancel = (TextView) v1.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {		//取消
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			call.setOnClickListener(new View.OnClickListener() {			//呼叫
				@Override
				public void onClick(View v) {
					// Dials the stored user_phone through a tel: URI; the dialog is not dismissed
					// here.
					startActivity(new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + user_phone)));
				}
			});
			break;

		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.user_detail);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.user_info_title_color);
		// Null when nothing was stored, in which case initData skips parsing and the views keep
		// their layout defaults.
		userInfo = sp.getString("user_info", null);
		// Widgets must be bound before the listener is attached and before initData writes to
		// them, and the fetcher must exist before initData loads the avatar.
		initWidget();
		ll_call_user.setOnClickListener(this);
		fetcher = new ImageFetcher(this, 100);
		initData();
	}

	private void initWidget() {
		user_pic = (CircularImage) findViewById(R.id.user_pic);
		user_phone_num = (TextView) findViewById(R.id.user_phone_num);
		user_name = (TextView) findViewById(R.id.user_name);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		num = (TextView) findViewById(R.id.num);
		ll_call_user = (LinearLayout) findViewById(R.id.call_user);
	}
	
	private void initData() {
		if (!TextUtils.isEmpty(userInfo)) {
			try {
				JSONObject jsOb = new JSONObject(userInfo);
				uAObject = jsOb.optJSONObject("avatar");
				// The avatar URL is the fixed base address followed by the avatar's "normal" path.
				fetcher.loadImage("https://api.lessons.example/" + uAObject.optString("normal"), user_pic);
				user_name.setText(jsOb.optString("name"));
				user_phone = jsOb.optString("mobile");
				user_phone_num.setText(user_phone);
				// optInt yields 0 when "num" is missing, so a count of 5 shows "5次" and a missing
				// one "0次".
				num.setText(jsOb.optInt("num")+"次");
			} catch (JSONException e) {
				// On malformed JSON, fields already set stay and the remaining views keep their
				// defaults.
				e.printStackTrace();
			}
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume, so the base class's StatService.onResume call also happens
		// for this page.
		StatService.onPageStart(this, "用户信息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "用户信息");
	}
}
