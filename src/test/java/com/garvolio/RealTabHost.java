package com.garvolio;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's default shadow keeps tabs in a list and adds no tab
 * views, which MainActivity's tab bar needs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets TabSpec keep its own indicator too. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
