/*
 * The surface callback is the entry point. surfaceCreated opens the default camera, rotates the
 * preview and registers this activity for frames, and onPreviewFrame then tries a QR decode on
 * every frame until one succeeds. The camera field is shared by the callbacks and releaseCamera.
 * Because releaseCamera nulls the field, repeated calls from surfaceDestroyed, onPause and
 * onDestroy do nothing after the first. If the camera fails to open, the screen ends with a toast
 * and no result.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavovik.coachcar.R;

/**
 * QR scanner: once the preview surface exists it opens the camera and decodes each preview frame
 * (NV21) with zxing; the first code read is returned as RESULT_OK with the String extra "result".
 */
public class MipcaActivityCapture extends WapperActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;

	@Override
	public void initView() {
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Only the on-screen preview is rotated; the frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			releaseCamera();
			Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// In an NV21 frame the first width*height bytes are the luminance plane, for example
		// 307200 bytes at 640x480. The crop covers the whole frame, and false means it is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The camera is released before finishing so that no later frame is delivered and
			// decoded a second time.
			releaseCamera();
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame; wait for the next one
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}
}
