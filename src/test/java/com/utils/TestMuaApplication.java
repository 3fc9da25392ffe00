package com.utils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The app under Robolectric, which gives each test a fresh application in the same process.
 * After each test the app's per-process state is reset, as a new process would have it:
 * DatabaseHelper's static list of CREATE statements (a real process fills it once), the download
 * engine, the data access and local broadcast singletons, the session and the list of open
 * activities.
 */
public class TestMuaApplication extends MuaApplication implements TestLifecycleApplication {

	/**
	 * A process creates its providers on start, before any screen; Robolectric creates them on
	 * first use, which may be on a worker thread while the other one's database is being made.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		for (String authority : new String[] { "com.vi.database.provider.DownLoadProvider",
				"com.vi.database.provider.SearchHistoryProvider" }) {
			// Acquiring forces the provider to be created now, and releasing the client at once
			// keeps it from leaking.
			getContentResolver().acquireContentProviderClient(authority).release();
		}
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			((List<?>) field("com.vi.database.DatabaseHelper", "createStatements").get(null)).clear();
			field("com.garvolio.download.DownloadManager", "instance").set(null, null);
			field("com.vi.database.DataAccess", "instance").set(null, null);
			// Without this, receivers registered in one test would hear the broadcasts of the
			// next.
			field("android.support.v4.content.LocalBroadcastManager", "mInstance").set(null, null);
			field("com.utils.MuaApplication", "activities").set(null, null);
			// All four static fields of the session, so the next test starts logged out.
			for (String name : new String[] { "instance", "node", "primaryNode", "secondaryNode" }) {
				field("com.garvolio.common.Session", name).set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A failed reset fails the run, rather than letting the next test start with stale
			// state.
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String type, String name) throws ReflectiveOperationException {
		Field field = Class.forName(type).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
