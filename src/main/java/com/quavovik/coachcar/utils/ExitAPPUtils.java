/*
 * Keeps one shared list of registered activities so that exit can finish them all; both methods
 * lock the instance.
 */
package com.quavovik.coachcar.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的 Activity，exit() 时全部关闭
 */
public class ExitAPPUtils {
	private static final ExitAPPUtils instance = new ExitAPPUtils();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ExitAPPUtils getInstance() {
		return instance;
	}

	/** 已经关闭的 Activity 不再保留 */
	public synchronized void addActivity(Activity activity) {
		// Pruning finishing activities on each add keeps closed screens from piling up in the
		// list.
		activities.removeIf(Activity::isFinishing);
		activities.add(activity);
	}

	public synchronized void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
