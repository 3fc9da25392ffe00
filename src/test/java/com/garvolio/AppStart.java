package com.garvolio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.activity.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.MuaServer;

/**
 * The start command (see README): starts the server replacement and points the app at it, then
 * launches the app as the phone does, from the manifest's
 * launcher activity, follows the screens it opens until it settles, then prints the screen's
 * activity and texts and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server starts first, so the app's first request already reaches it.
		MuaServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cn.com.ralnetra.mua", BootActivity.class.getName());
		Activity top = Robolectric.buildActivity(BootActivity.class, launch).setup().get();
		// Stops after five turns in a row with no new screen. Each new screen resets the count, so
		// a chain of screens is followed to its end.
		for (int quiet = 0; quiet < 5; quiet++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(200);
			Intent next = Shadows.shadowOf(top).getNextStartedActivity();
			if (next != null) {
				// The next screen is built from the started intent's class and taken through its
				// full start-up, as the phone would.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				top = Robolectric.buildActivity(type, next).setup().get();
				quiet = 0;
			}
		}
		System.out.println("Screen: " + top.getClass().getSimpleName());
		View root = top.getWindow().getDecorView();
		printTexts(root);
		// Math.max keeps the bitmap at least 1x1, because createBitmap refuses a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// Hidden views are skipped with all their children. Empty texts are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
