/*
 * Handles pushed custom messages by fetching messages on a new thread. It also offers two methods
 * that broadcast the unread-badge refresh actions of the main screen and of the personal tab.
 */
package com.quavovik.coachcar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.fragment.MyPersonalFragment;
import com.quavovik.coachcar.utils.GetMsgUtil;

/**
 * 推送接收：收到推送消息后从后台取最新消息存到本地，再通知未读数刷新。
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other push action is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// The worker keeps the application context, not the receiver's, and onReceive returns
			// at once while the fetch runs.
			final Context appContext = context.getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					new GetMsgUtil(appContext).getMessage();
				}
			}.start();
		}
	}

	/**
	 * Tells MainActivity3 to refresh its unread badge.
	 */
	public void processCustomMessage(Context context) {
		context.sendBroadcast(new Intent(MainActivity3.MESSAGE_RECEIVED_ACTION));
	}

	/**
	 * Tells the personal centre to refresh its unread badge.
	 */
	public void processMsg(Context context) {
		context.sendBroadcast(new Intent(MyPersonalFragment.MESSAGE_RECEIVED_ACTION_PERSONAL));
	}
}
