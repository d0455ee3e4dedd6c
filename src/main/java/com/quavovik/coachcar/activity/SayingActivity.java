/*
 * Collects feedback text and posts it as "content" with the login token to the feedback endpoint
 * on a worker thread, closing the screen when the server answers with code 0. The text watcher
 * keeps content up to date, onClick refuses an empty value, and onResume and onPause mark the page
 * start and end for Baidu Mobstat under the same label.
 */
package com.quavovik.coachcar.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

public class SayingActivity extends WapperActivity {

	/**
	 * Holds the last non-empty text typed; the watcher skips empty text, so once set it never goes
	 * back to empty.
	 */
	private String content="";
	protected static final String TAG = "SayingActivity";

	@Override
	public void initView() {
		setContentView(R.layout.activity_saying);
		EditText et_saying =(EditText) findViewById(R.id.et_saying);
		et_saying.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&!"".equals(s.toString()))
				{
					content = s.toString();
				}
			}
			
		});
		
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_submit =(TextView) findViewById(R.id.tv_submit);
		tv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
	/**
	 * Without a token nothing is sent and the user is asked to log in; a null reply is dropped.
	 */
	public void submitSaying() {//网络数据，开启线程
			new Thread(new Runnable() {

				@Override
				public void run() {
				
						HashMap<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("content", content);
						
						if(!TextUtils.isEmpty(token)){
							
							String url = "https://api.drivingcoach.example/coach.php/Handle/feedback";
							String data = ConnectNetUtils.postData(url, paramMap, token);
							
							if (data != null) {
								processData(data);
							}
						}else {
							Util.toast(context, "请登录...", Toast.LENGTH_SHORT);
						}
					}
				
			}).start();
			
		}
	
	/**
	 * Runs on the worker thread. Only code 0 has an effect, closing the screen with a
	 * confirmation; any other code leaves the screen open with no message.
	 */
	protected void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean.code==0){
			finish();
			Util.toast(context, "吐槽成功，我们会继续努力改进的...", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_back:
		finish();
		break;
	case R.id.tv_submit:
		// Empty content is rejected before any thread starts.
		if(TextUtils.isEmpty(content)){
			Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			break;
		}
		submitSaying();
	default:
		break;
	}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visit is timed.
		StatService.onPageStart(this, "吐槽");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "吐槽");
	}
}
