/*
 * Checks the first launch with no login. The boot screen writes default connection preferences,
 * waits, opens the startup screen and finishes. The startup screen's two buttons then lead to
 * school selection and to login.
 */
package com.garvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garvolio.R;
import com.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void launchWithoutLoginWritesDefaultsAndOpensStartup() {
		BootActivity boot = Robolectric.setupActivity(BootActivity.class);
		// Advances the main looper by 1.5 seconds so boot's pending work runs; before that, no
		// next activity has been started.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		PrefsHelper prefs = PrefsHelper.getInstance(boot);
		assertEquals(2, prefs.getInt("autoWifi"));
		assertEquals(1, prefs.getInt("autoGprs"));
		Intent next = Shadows.shadowOf(boot).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(boot.isFinishing());

		// The startup screen is built from the intent boot started, so it sees the same extras.
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, next).setup().get();
		startup.findViewById(R.id.register_btn).performClick();
		Intent register = Shadows.shadowOf(startup).getNextStartedActivity();
		assertEquals(SelSchoolActivity.class.getName(), register.getComponent().getClassName());
		// A default of -1 makes the check fail when the entry-mode extra is absent.
		assertEquals(SelSchoolActivity.ENTRY_MODE_FORM_STARTUP,
				register.getIntExtra(SelSchoolActivity.EXTRA_ENTRY_MODE, -1));

		startup.findViewById(R.id.quick_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
	}
}
