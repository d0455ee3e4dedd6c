/*
 * Collects a coach's province and city, name, school and four photos, uploads each photo to a
 * server, then submits the form and opens Register3Activity on success. Tapping a photo slot
 * records the slot in index and offers gallery or camera. The returned image is downsampled,
 * compressed and stored in that slot's Bitmap field. registerBefore validates the form and starts
 * one upload at a time on a worker thread. The handler stores each returned filename and calls
 * registerBefore again until all four are set, and then getData posts the form; upload, index and
 * the filename fields are the shared state tying these steps together.
 */
package com.quavovik.coachcar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.upload.ImageUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.SpUtils;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * context and loadData used below are not declared here, so they come from WapperActivity, which
 * also routes view clicks to onClick.
 */
@SuppressLint("NewApi")
public class Register2Activity extends WapperActivity {

	protected static final String TAG = "Register2Activity";
	/**
	 * Read from the launching intent in initView and forwarded unchanged in the register2 request.
	 */
	private String old_uniqie;
	private String old_verify;
	private String mobile;
	private TextView next;
	private EditText et_name;
	private EditText et_school;
	private TextView tv_province;
	private ImageView iv_certificate_front;
	private ImageView iv_certificate_back;
	private ImageView iv_idcard_front;
	private ImageView iv_idcard_back;
	/**
	 * One bitmap per photo slot; null means the slot has no image yet, which registerBefore
	 * reports before any upload starts.
	 */
	private Bitmap certificateF;
	private Bitmap certificateB;
	private Bitmap idcardF;
	private Bitmap idcardB;
	/**
	 * Name of the file under the external storage root that the camera writes to; it is saved in
	 * instance state so the path can be rebuilt when the result arrives.
	 */
	String IMAGE_FILE_NAME;

	// 使用照相机拍照获取图片
	private static final int CAMERA_REQUEST_CODE = 0;
	// 使用相册中的图片
	private static final int IMAGE_REQUEST_CODE = 1;
	// 裁剪图片
	private static final int RESULT_REQUEST_CODE = 2;
	// 省份
	private static final int CHOOSE_PROVINCE = 10;
	// 图片上传完毕
	private static final int UPLOAD_IMG_DONE1 = 3;
	private static final int SUCCESS_TO_NEXT = 4;
	/**
	 * Slot (1 to 4) that the next chosen or captured image fills; it is set in onClick and read
	 * only when the image comes back.
	 */
	private int index;
	/**
	 * Slot whose upload is in flight, so the handler knows which filename field the server reply
	 * belongs to.
	 */
	private int upload;

	/**
	 * Built during construction on the main thread, so messages sent from the upload and submit
	 * threads are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMG_DONE1:
				JSONObject jsOb = (JSONObject) msg.obj;
				// Example: with upload 2 the reply fills cb, and the next registerBefore pass
				// finds cf and cb set and starts slot 3.
				if (upload == 1){
					cf = jsOb.optString("filename");
				}else if (upload == 2){
					cb = jsOb.optString("filename");
				}else if (upload == 3){
					idf = jsOb.optString("filename");
				}else if (upload == 4){
					idb = jsOb.optString("filename");
				}
				// Re-entering starts the next missing upload or, when all four names are set, the
				// final submit.
				registerBefore();
				break;
			case SUCCESS_TO_NEXT:
				CustomProgress.DisMiss();
				startActivity(new Intent(context,Register3Activity.class));
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_rl1:
			startActivity(new Intent(this,ProvinceActivity.class));
			break;
		case R.id.register_next:
			registerBefore();
			break;
		case R.id.choose_certificate_front:
			index = 1;
			showOperaOptions();
			break;
		case R.id.choose_certificate_back:
			index = 2;
			showOperaOptions();
			break;
		case R.id.choose_idcard_front:
			index = 3;
			showOperaOptions();
			break;
		case R.id.choose_idcard_back:
			index = 4;
			showOperaOptions();
			break;
		// This button leaves index unchanged, so the image fills whichever slot was chosen last.
		case R.id.choose_idcard:
			showOperaOptions();
			break;
		}
	}

	/**
	 * Validates the form, then uploads the four images one at a time. It returns after each start,
	 * and the handler calls back in here when the upload finishes. The first incomplete check shows
	 * its message and stops, so the user fixes one field at a time in on-screen order.
	 */
	private void registerBefore() {
		// The checks run top to bottom, and only the first failing one shows a message.
		if (tv_province.getText().toString().contains("请选择")) {
			Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
		}else if (certificateF==null){
			Toast.makeText(this, "请选择教练证正面照片", Toast.LENGTH_SHORT).show();
		}else if (certificateB==null){
			Toast.makeText(this, "请选择教练证反面照片", Toast.LENGTH_SHORT).show();
		}else if (idcardF==null){
			Toast.makeText(this, "请选择身份证正面照片", Toast.LENGTH_SHORT).show();
		}else if (idcardB==null){
			Toast.makeText(this, "请选择身份证反面照片", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_name.getText().toString())) {
			Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_school.getText().toString())) {
			Toast.makeText(this, "请输入您所在驾校", Toast.LENGTH_SHORT).show();
		}else{
			// Re-entry from the handler happens up to four times; the flag keeps the progress
			// dialog from being shown again.
			if (isRegister) {
				isRegister = false;
				CustomProgress.getInstance(this);
				CustomProgress.show2(this, "提交资料中...", true, null);
			}
			// Each block starts one upload and returns. A filename that is already set is skipped,
			// so a later tap does not resend images that are already uploaded.
			if (TextUtils.isEmpty(cf)) {
				upload = 1;
				uploadImg(certificateF); // 上传图片
				return;
			}
			if (TextUtils.isEmpty(cb)) {
				upload = 2;
				uploadImg(certificateB); // 上传图片
				return;
			}
			if (TextUtils.isEmpty(idf)) {
				upload = 3;
				uploadImg(idcardF); // 上传图片
				return;
			}
			if (TextUtils.isEmpty(idb)) {
				upload = 4;
				uploadImg(idcardB); // 上传图片
				return;
			}
			getData();
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_register_two);
		old_uniqie = getIntent().getStringExtra("old_uniqie");
		old_verify = getIntent().getStringExtra("old_verify");
		mobile = getIntent().getStringExtra("mobile");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initWidget();
		next.setOnClickListener(this);
	}
	
	private void initWidget() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_school = (EditText) findViewById(R.id.et_school);
		tv_province = (TextView) findViewById(R.id.add_province);
		View rl_choose_province = findViewById(R.id.add_rl1);
		View rl_choose_certificate1 = findViewById(R.id.choose_certificate_front);
		View rl_choose_certificate2 = findViewById(R.id.choose_certificate_back);
		View rl_choose_idcard1 = findViewById(R.id.choose_idcard_front);
		View rl_choose_idcard2 = findViewById(R.id.choose_idcard_back);
		rl_choose_certificate1.setOnClickListener(this);
		rl_choose_certificate2.setOnClickListener(this);
		rl_choose_idcard1.setOnClickListener(this);
		rl_choose_idcard2.setOnClickListener(this);
		rl_choose_province.setOnClickListener(this);

		iv_certificate_front = (ImageView) findViewById(R.id.certificate_pic);
		iv_certificate_back = (ImageView) findViewById(R.id.certificate_back);
		iv_idcard_front = (ImageView) findViewById(R.id.idcard_pic_front);
		iv_idcard_back = (ImageView) findViewById(R.id.idcard_pic_back);
		next = (TextView) findViewById(R.id.register_next);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Whatever is stored under provincecity replaces the label each time the screen resumes; a
		// missing or empty value keeps the current text.
		String stringData = SpUtils.getStringData(context, "provincecity", null);
		if (!TextUtils.isEmpty(stringData)) {
			tv_province.setText(stringData);
		}
	}

	// The camera app may outlive this screen: the photo's file name and slot come back with it.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_FILE_NAME", IMAGE_FILE_NAME);
		outState.putInt("index", index);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		IMAGE_FILE_NAME = savedInstanceState.getString("IMAGE_FILE_NAME");
		index = savedInstanceState.getInt("index");
	}

	/**
	 * 获取选择之后的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// The camera was given this file as its output, so the photo is read back from the
			// same path, rebuilt from the saved name.
			if (Util.hasSdcard()) {
				// 固定的拍照图片路径
				File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				Uri uri = Uri.fromFile(tempFile);
				getViewFromUri(uri);
			} else {
				Toast.makeText(Register2Activity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				// 获取到原始画面
				Uri data2 = data.getData();
				getViewFromUri(data2);
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				// Results with request code 2 come from the crop screen started by startPhotoZoom,
				// and the cropped bitmap travels in the intent extras.
				getImageToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片转换成控件,控制图片的像素
	 * 
	 * @param uriData
	 */
	private void getViewFromUri(Uri uriData) {
		// Two passes: the first reads only the dimensions, the second decodes with a sample size
		// chosen from them, which keeps large photos from being fully loaded.
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		Bitmap bitmap;
		try {
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getContentResolver().openInputStream(uriData), null, bitmapOptions);
			// Example: a 4000x3000 photo gives heightRatio round(7.5)=8 and widthRatio 10, so
			// sample size 8 decodes about 500x375.
			bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, 400, 400);
			bitmapOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriData), null, bitmapOptions);
			if (bitmap != null) {
				// The output of ImageUtils.comp is decoded again, and that bitmap, not the sampled
				// one, is stored and later uploaded.
				InputStream comp = ImageUtils.comp(bitmap);
				Bitmap bit = BitmapFactory.decodeStream(comp);
				// An index outside 1 to 4 stores nothing and shows nothing.
				switch (index) {
				case 1:
					certificateF = bit;
					iv_certificate_front.setBackgroundColor(getResources().getColor(R.color.transparent));
					iv_certificate_front.setImageBitmap(bit);
					break;
				case 2:
					certificateB = bit;
					iv_certificate_back.setBackgroundColor(getResources().getColor(R.color.transparent));
					iv_certificate_back.setImageBitmap(bit);
					break;
				case 3:
					idcardF = bit;
					iv_idcard_front.setBackgroundColor(getResources().getColor(R.color.transparent));
					iv_idcard_front.setImageBitmap(bit);
					break;
				case 4:
					idcardB = bit;
					iv_idcard_back.setBackgroundColor(getResources().getColor(R.color.transparent));
					iv_idcard_back.setImageBitmap(bit);
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 控制图片的宽和高
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (width > reqWidth || height > reqHeight) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	private void showOperaOptions() {
		// Each of the dialog's three buttons dismisses it after acting, so only one of gallery,
		// camera or cancel takes effect.
		View v = getLayoutInflater().inflate(R.layout.layout_change_img_choice, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();
		Button from_local = (Button) v.findViewById(R.id.from_local);
		Button from_camera = (Button) v.findViewById(R.id.from_camera);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		from_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageView();
				dialog.dismiss();
			}
		});
		from_camera.setOnClickListener(new View.OnClickListener() {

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

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is a literal, not a pattern letter.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd_HH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void showImageView() {
		// setAction replaces ACTION_PICK, so the intent sent is ACTION_GET_CONTENT for any image
		// type.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	protected void showCamera() {
		// 调用照相机
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断内存卡是否可用，可用的话就进行存储
		if (Util.hasSdcard()) {
			// 获取图片命名
			IMAGE_FILE_NAME = getPhotoFile();
			// The empty file is created beforehand and passed as the camera's output. Without
			// external storage no output is set, and the camera result path then shows a storage
			// error instead.
			File f = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	private String getPhotoFile() {
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Requests a square crop scaled to 350x350, returned inline in the result's data extra.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Reads the bitmap from the data extra; with no extras the slot is left as it was.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			switch (index) {
			case 1:
				certificateF = photo;
				iv_certificate_front.setImageBitmap(photo);
				break;
			case 2:
				certificateB = photo;
				iv_certificate_back.setImageBitmap(photo);
				break;
			case 3:
				idcardF = photo;
				iv_idcard_front.setImageBitmap(photo);
				break;
			case 4:
				idcardB = photo;
				iv_idcard_back.setImageBitmap(photo);
				break;
			}
		}
	}

	/**
	 * The upload runs off the main thread, and its reply is parsed on that same worker thread.
	 */
	private void uploadImg(final Bitmap photo) {
		new Thread() {
			public void run() {
				try {
					String result = ConnectNetUtils.uploadFile("https://api.coachapp.example/coach.php/Handle/upload", photo, null);
					processUpBackData(result);
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgress.DisMiss();
				}
			}
		}.start();
	}
	
	/**
	 * Code 0 passes the reply's data object to the handler to record the filename. Any other code
	 * dismisses progress and shows the server's codeMsg.
	 */
	protected void processUpBackData(String data) {
		try {
			JSONObject jsOb = new JSONObject(data);
			int code = jsOb.optInt("code");
			if (code == 0) {
				JSONObject obj = jsOb.optJSONObject("data");
				Message msg = Message.obtain(handler, UPLOAD_IMG_DONE1, obj);
				msg.sendToTarget();
			} else {
				CustomProgress.DisMiss();
				Util.toast(context, jsOb.optString("codeMsg"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CustomProgress.DisMiss();
		}
	}

	/**
	 * Sends the form fields and the four uploaded filenames; the request and its reply handling
	 * run on a new thread.
	 */
	protected void getData() {
		new Thread() {
			public void run() {
				HashMap<String, Object> coachData = new HashMap<String, Object>();
				coachData.put("mobile",mobile);
				coachData.put("old_uniqid",old_uniqie);
				coachData.put("old_verify",old_verify);
				coachData.put("name",et_name.getText().toString());
				coachData.put("school",et_school.getText().toString());
				coachData.put("certificate_front",cf);
				coachData.put("certificate_back",cb);
				coachData.put("idcard_front", idf);
				coachData.put("idcard_back", idb);
				// The label is expected as province and city joined by a dash; for example "A-B"
				// sends province A and city B.
				String[] split = tv_province.getText().toString().split("-");
				coachData.put("province", split[0]);
				coachData.put("city",split[1]);
				// An empty reply dismisses progress and leaves the user on this screen.
				String data = loadData("https://api.coachapp.example/coach.php/register2", coachData, null);
				if (!TextUtils.isEmpty(data)) {
					processData(data);
				} else {
					CustomProgress.DisMiss();
				}
			};
		}.start();
	}

	/**
	 * Starts true so the first complete pass through registerBefore shows the progress dialog.
	 */
	boolean isRegister = true;
	/**
	 * An empty string means that slot's image has not been uploaded yet; the handler fills it with
	 * the server filename.
	 */
	private String cf = "";
	private String cb = "";
	private String idf = "";
	private String idb = "";
	
	private void processData(String data) {
		// Code 0 posts SUCCESS_TO_NEXT, so dismissing progress and starting Register3Activity
		// happen on the main thread.
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			handler.sendEmptyMessage(SUCCESS_TO_NEXT);
		}else{
			// This runs on the worker thread from getData; Util.toast shows the Toast on the main
			// thread.
			CustomProgress.DisMiss();
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}

}
