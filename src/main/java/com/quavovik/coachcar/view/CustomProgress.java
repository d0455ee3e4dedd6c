/*
 * Keeps at most one ProgressDialog in a static field. getInstance replaces it, show2 creates one
 * when none is held, and DisMiss dismisses it and forgets it.
 */
package com.quavovik.coachcar.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

/**
 * 全局唯一的进度对话框：getInstance 为当前页面创建，show/show2 显示，DisMiss 关闭（任何线程均可调用）
 */
public class CustomProgress {
	private static ProgressDialog dialog;

	public static ProgressDialog getInstance(Context context) {
		// The old dialog is dismissed first, so a new screen never leaves an earlier one showing.
		DisMiss();
		dialog = new ProgressDialog(context);
		return dialog;
	}

	public static void show(Context context, boolean cancelable, OnCancelListener cancelListener) {
		show2(context, null, cancelable, cancelListener);
	}

	public static void show2(Context context, String message, boolean cancelable, OnCancelListener cancelListener) {
		if (dialog == null) {
			getInstance(context);
		}
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	public static void DisMiss() {
		ProgressDialog current = dialog;
		// The field is cleared before dismissing, so a second call finds null and does nothing.
		dialog = null;
		if (current != null) {
			current.dismiss();
		}
	}
}
