package com.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Publishes itself in static fields at startup. It also keeps a static list of activities,
 * maintained by addActivity and removeActivity, whose last entry is the top context and which
 * finishAll closes and empties.
 */
public class MuaApplication extends Application {
	public static MuaApplication instance;
	public static Context appContext;

	/**
	 * The list is created lazily on the first addActivity, so it is null until then.
	 */
	private static List activities;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		ImageLoaderManager.getInstance(appContext);
	}

	public static MuaApplication getInstance() {
		return (MuaApplication) instance;
	}

	public Context getTopContext() {
		if (activities != null && activities.size() > 0) {
			// Returns the most recently added activity still in the list.
			return (Context) activities.get(activities.size() - 1);
		}

		return null;
	}

	public static void addActivity(Activity activity) {
		if (activities == null) {
			activities = new ArrayList();
		}
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		if (activities != null) {
			activities.remove(activity);
		}
	}

	public static void finishAll() {
		if (activities != null) {
			Iterator iterator = activities.iterator();
			while (iterator.hasNext()) {
				Activity temp = (Activity) iterator.next();
				if (temp != null && !temp.isFinishing()) {
					temp.finish();
				}
			}
			// Clearing after the loop also drops activities that were skipped as already
			// finishing.
			activities.clear();
		}
	}
}
