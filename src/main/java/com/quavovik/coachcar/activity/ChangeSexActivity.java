/*
 * Lets the user pick one of two sex options, marks the pick with an icon, saves it locally, posts
 * it to the coach profile endpoint and returns it to the caller. initView reads the stored value
 * (1 or 2) to set the icons. A row tap in onClick updates the icons, the preference, the request
 * map and the result intent, then starts the upload on a background thread and finishes.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

public class ChangeSexActivity extends WapperActivity {

	private ImageView iv_man;
	private ImageView iv_woman;
	protected static final int DONE_MAN = 0;
	protected static final String TAG = "ChangeSexActivity";
	/**
	 * Request body for loadData; it is created in initView, so onClick relies on initView having
	 * run first.
	 */
	HashMap<String, Object> paramMap;
	private String sex="";
	private Intent intent=new Intent();
	protected static final int DONE_WOMAN = 1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			back();
			break;
		case R.id.rl_man:
			sex="男";
			// Cleared first so the request carries only the "sex" key: the man row sends 1 and the
			// woman row sends 2.
			paramMap.clear();
			iv_man.setVisibility(View.VISIBLE);
			iv_woman.setVisibility(View.INVISIBLE);
			paramMap.put("sex", 1);
			// commit() writes synchronously, so the next initView reads this value even while the
			// upload below is still running.
			sp.edit().putInt("sex", 1).commit();
			loadData();
			intent.putExtra("sex", sex);
			// The caller tells the two choices apart by result code: 8 for this row and 2 for the
			// woman row, with the label in the "sex" extra.
			setResult(8,intent);
			finish();
			break;
		case R.id.rl_woman:
			sex="女";
			paramMap.clear();
			iv_man.setVisibility(View.INVISIBLE);
			iv_woman.setVisibility(View.VISIBLE);
			paramMap.put("sex", 2);
			sp.edit().putInt("sex", 2).commit();
			loadData();
			intent.putExtra("sex", sex);
			setResult(2,intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_choice_sex);
		RelativeLayout rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		RelativeLayout rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		TextView tv_back= (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		
		paramMap=new HashMap<String, Object>();
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		// Defaults to 1 when nothing is stored; any value other than 1 or 2 leaves both icons as
		// the layout sets them.
		int sex=sp.getInt("sex", 1);
		if(1== sex){
			iv_man.setVisibility(View.VISIBLE);
			iv_woman.setVisibility(View.INVISIBLE);
		}else if (2== sex) {
			iv_man.setVisibility(View.INVISIBLE);
			iv_woman.setVisibility(View.VISIBLE);
		}
		rl_man.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
	}
	
	private void back() {
		finish();
	}
	private void loadData(){
		CustomProgress.getInstance(this);
		CustomProgress.show2(this, "修改中...", true, null);
		// Runs off the main thread, and nothing is sent when the token is empty. On a reply, code
		// 0 gives a success toast and any other code shows the server's codeMsg.
		new Thread(){
			public void run() {					
				if(paramMap!=null&&!TextUtils.isEmpty(token)){
					String data=loadData("https://api.drivingcoach.example/coach.php/Coach/editInfo", paramMap, token);
					if(data!=null){
						ResultInfo bean=GsonUtil.jsonToBean(data, ResultInfo.class);
						if(bean.code==0){
							CustomProgress.DisMiss();
							Util.toast(context, "修改成功", Toast.LENGTH_SHORT);
						}else {
							CustomProgress.DisMiss();
							Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
						}
					}
				}
			};
		}.start();
	}
	 @Override
		protected void onResume() {
			super.onResume();
			StatService.onPageStart(ChangeSexActivity.this, "修改性别");
		}

		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPageEnd(ChangeSexActivity.this, "修改性别");
		}
}
