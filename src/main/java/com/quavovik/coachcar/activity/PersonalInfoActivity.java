/*
 * Shows and edits a coach's profile: name, sex, phone, service concept, a registration summary and
 * the avatar. initView fills the widgets and then renders profile JSON. It takes that JSON from
 * the "person_info" preference cache, or, when the cache is empty, fetches it on a worker thread.
 * In both cases processData hands the "data" object to mHandler, so the views are always updated
 * on the main thread. Row clicks open sub-screens whose results return through onActivityResult by
 * request code, and an avatar change runs pick or capture, then crop, then upload, then an
 * editInfo call.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.SpUtils;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CircularImage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends WapperActivity {

	/**
	 * Message code mHandler checks for before treating msg.obj as the profile "data" JSONObject.
	 */
	private static final int GET_PERSONAL_INFO_SUCCESS = 0;
	private RelativeLayout rl1;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private RelativeLayout rl5;
	protected static final String TAG = "PersonalInfoActivity";
	private TextView tv_name;
	private TextView info;
	private String name;
	private TextView tv_sex;
	private Uri uri;
	private CircularImage iv_coach_pic;
	private TextView tv_back;
	/**
	 * Camera output file name; showCamera sets it before launching the camera and onActivityResult
	 * case 14 rebuilds the same path from it, so it must not change in between.
	 */
	String IMAGE_FILE_NAME;
	private ImageFetcher fetcher;
	private TextView idea;
	private TextView tv_phone;
	/**
	 * Bound to the main thread, so processData can be called from a worker thread and all view
	 * updates still happen here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == GET_PERSONAL_INFO_SUCCESS){
				final JSONObject jsOb = (JSONObject) msg.obj;
				String name = jsOb.optString("name");
				tv_name.setText(name);
				int sex = jsOb.optInt("sex");
				// Sex codes 0 and 1 both display 男 and store 1 under "sex"; 2 displays 女 and
				// stores 2; any other value leaves tv_sex and the stored value as they were.
				switch (sex) {
				case 0:
					sp.edit().putInt("sex", 1).commit();
					tv_sex.setText("男");
					break;
				case 1:
					sp.edit().putInt("sex", 1).commit();
					tv_sex.setText("男");
					break;
				case 2:
					sp.edit().putInt("sex", 2).commit();
					tv_sex.setText("女");
					break;
				}
				// The avatar download is network I/O, so it runs on its own thread; post hands the
				// bitmap back so setImageBitmap runs on the UI thread. The URL is the service base
				// plus the avatar's "normal" path.
				new Thread(){
					public void run() {
						final Bitmap bitmap = NetUtils.getBitmap("https://api.service.example/" + jsOb.optJSONObject("avatar").optString("normal"));
						iv_coach_pic.post(new Runnable() {
							@Override
							public void run() {
								iv_coach_pic.setImageBitmap(bitmap);
							}
						});
					}
				}.start();
				String ideaStr = jsOb.optString("idea");
				idea.setText(ideaStr);
				// "datetime" is read as an int and formatted by DateFormatUtil; "num" fills the
				// service count, so a num of 5 ends the text with 已服务了5次.
				int createtime = jsOb.optInt("datetime");
				String ymd = DateFormatUtil.formatYMD(createtime);
				info.setText("本帐号注册于"+ymd+",已服务了"+jsOb.optInt("num")+"次");
			}
		};
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_personal_info);
		initWidget();
		String mobile = sp.getString("mobile", null);
		if(!TextUtils.isEmpty(mobile)){
			tv_phone.setText(mobile);
		}
		
		iv_coach_pic = (CircularImage) findViewById(R.id.iv_coach_pic);
		rl1.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		fetcher = new ImageFetcher(PersonalInfoActivity.this, 100);
		// A cached response is rendered without any network call; only an empty or missing cache
		// triggers initData.
		String personInfo = SpUtils.getStringData(context, "person_info", null);
		if(!TextUtils.isEmpty(personInfo)){
			processData(personInfo);
		}else{			
			initData();
		}
	}
	
	private void initWidget() {
		tv_name = (TextView) findViewById(R.id.name);
		info = (TextView) findViewById(R.id.info);
		rl1 = (RelativeLayout) findViewById(R.id.info_rl1);
		rl3 = (RelativeLayout) findViewById(R.id.info_rl3);
		rl4 = (RelativeLayout) findViewById(R.id.info_rl4);
		rl5 = (RelativeLayout) findViewById(R.id.info_rl5);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		idea = (TextView) findViewById(R.id.idea);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_back = (TextView) findViewById(R.id.tv_back);
	}
	/**
	 * Needs a login token; without one it only shows a toast. The raw response is cached before
	 * parsing, and processData then runs on this worker thread, which is why it reports through
	 * mHandler.
	 */
	private void initData(){
		if(!TextUtils.isEmpty(token)){
			new Thread() {
				public void run() {
					String data = loadData("https://api.service.example/coach.php/Coach/info", null, token);
					SpUtils.saveStringData(context, "person_info", data);
					if(!TextUtils.isEmpty(data)){
						processData(data);
					}
				};
			}.start();
		}else{
			Toast.makeText(context, "请登录...", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Only a response whose status code parses to 0 is shown; a JSON error while extracting "data"
	 * is printed and the views stay unchanged.
	 */
	private void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean.code == 0){
			try {
				JSONObject object = new JSONObject(data).optJSONObject("data");
				Message msg = Message.obtain(mHandler, GET_PERSONAL_INFO_SUCCESS, object);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.info_rl1:
			showOperaOptions();
			break;
		case R.id.info_rl3:
			Intent intent3 = new Intent(context, ChangeSexActivity.class);
			// Request code 11; the chosen sex text returns as the "sex" extra and is written
			// straight into tv_sex.
			startActivityForResult(intent3, 11);
			break;
		case R.id.info_rl4:
			startActivity(new Intent(context, ChangePhoneActivity.class));
			break;
		case R.id.info_rl5:
			Intent conIntent = new Intent(context, ServiceConceptActivity.class);
			// Sends the current concept text so the editor starts from it; the edited text returns
			// as "concept" under request code 13.
			conIntent.putExtra("conceptto", idea.getText().toString());
			startActivityForResult(conIntent , 13);
			break;
	   }
	}
	
	/**
	 * Shows a choice dialog built from its own layout; each button dismisses it, and the gallery
	 * or camera buttons start the avatar flow first.
	 */
	private void showOperaOptions() {
		View dialogView = getLayoutInflater().inflate(R.layout.layout_change_img_choice, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PersonalInfoActivity.this);
		final AlertDialog dialog = builder.create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
		
		Button from_local = (Button) dialogView.findViewById(R.id.from_local);
		Button from_camera = (Button) dialogView.findViewById(R.id.from_camera);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		
		from_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageView();
					dialog.dismiss();
				}
		});
		from_camera .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCamera();
					dialog.dismiss();
				}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode only: 9 gallery pick and 14 camera capture both go to cropping,
		// 15 is the cropped image, and 11 and 13 carry edited text back into the views.
		switch (requestCode) {
			case 9:
				if(data != null){
					//从图库选择照片
					startPhotoZoom(data.getData());
				}
			break;
			case 15:{
				if(data != null){
					getImageToView(data);
				}
			}
			break;
			case 14:{
				if(Util.hasSdcard()){
					// Rebuilds the path showCamera gave the camera through EXTRA_OUTPUT, since the
					// captured photo is read from that file.
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					uri = Uri.fromFile(tempFile);
					//裁剪拍摄的照片
					startPhotoZoom(uri);
				}else{
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
			}
			break;
			case 11:
				if(data != null){
					String sex = data.getStringExtra("sex");
					tv_sex.setText(sex);
				}
				break;
			case 13:
				if(data !=null ){
					String concept = data.getStringExtra("concept");
					idea.setText(concept);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	protected void showImageView() {
		// 本地加载图像视图.
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_PICK);
		startActivityForResult(intentFromGallery, 9);
	}
	
	protected void showCamera() {
		// 拍照加载图像视图.
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is created up front and passed as EXTRA_OUTPUT only when storage is present;
		// without storage the camera starts with no output file set.
		if (Util.hasSdcard()) {
			IMAGE_FILE_NAME = getPhotoFile();
			File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		// 向系统获取图像.
		startActivityForResult(intentFromCapture, 14);
	}
	
	/**
	 * Names files by the current millisecond time, so a time of 1234 ms gives "1234.jpg".
	 */
	private String getPhotoFile() {
		// 照片的文件命名.
		return System.currentTimeMillis() + ".jpg";
	}
	
	/**
	 * Asks the crop screen for a 1:1 area scaled to 320×320. With "return-data" set, the bitmap
	 * comes back in the result extras under "data", which getImageToView reads under request code
	 * 15.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 15);
	}

	/**
	 * Does nothing when the result has no extras; otherwise it starts the upload and shows the
	 * cropped bitmap at once, without waiting for the server.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			uploadImg(photo);
			iv_coach_pic.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Runs off the UI thread because uploadFile does network I/O. Without a token nothing is sent,
	 * and any exception is printed.
	 */
	private void uploadImg(final Bitmap photo) {
		new Thread(){
			public void run() {
				try {
					if(!TextUtils.isEmpty(token)){
						String uploadFile = ConnectNetUtils.uploadFile("https://api.service.example/coach.php/Handle/upload", photo, token);
						processUpBackData(uploadFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Two steps: the upload response must have code 0 and supply data.filename, which is then
	 * saved as "avatar" through editInfo. Success clears the cache so the next load fetches the
	 * new avatar.
	 */
	protected void processUpBackData(String data) {
		try {
			JSONObject jsOb = new JSONObject(data);
			int code = jsOb.optInt("code");
			if(code == 0){
				String fileStr = jsOb.optJSONObject("data").optString("filename");
				HashMap<String, Object> parmas = new HashMap<String, Object>();
				parmas.put("avatar", fileStr);
				String cavatar = loadData("https://api.service.example/coach.php/Coach/editInfo", parmas, token);
				ResultInfo bean = GsonUtil.jsonToBean(cavatar, ResultInfo.class);
				if(bean.code == 0){
					Util.toast(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
					SpUtils.clearStringData(context, "person_info");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void loadData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("name", name);
		String postData = ConnectNetUtils.postData("https://api.service.example/coach.php/Coach/editInfo", paramMap, token);
		ResultInfo bean = GsonUtil.jsonToBean(postData, ResultInfo.class);
		if(bean.code == 0){
			Util.toast(context, "修改成功", Toast.LENGTH_SHORT);
		}else{
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the cache here makes the next opening of this screen fetch fresh profile data.
		SpUtils.clearStringData(context, "person_info");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page statistics under the same label that onPause ends, so the two calls stay
		// paired.
		StatService.onPageStart(this, "个人资料");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"个人资料");
	}
		

}
