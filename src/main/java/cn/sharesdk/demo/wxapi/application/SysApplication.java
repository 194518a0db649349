/*
 * Keeps one lazily created SysApplication whose list collects the Activity references handed to
 * addActivity. getInstance is synchronized, so concurrent first calls still create only one
 * instance.
 */
package cn.sharesdk.demo.wxapi.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的Activity的容器
 */
public class SysApplication {
	private List<Activity> mList = new LinkedList<Activity>();
	private static SysApplication instance;

	private SysApplication() {
	}

	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}
}
