package com.handmark.pulltorefresh.library.b;

import com.garvolio.R;

/**
 * Contains mapping to <code>R.anim.*</code> for the Pull-to-Refresh library
 * 
 */
public final class b_2 {

	/**
	 * Slide in from bottom
	 */
	public static final int slide_in_from_bottom = 0x7f040007;
	/**
	 * Slide in from top
	 */
	public static final int slide_in_from_top = 0x7f040008;
	/**
	 * Slide out to bottom
	 */
	public static final int slide_out_to_bottom = 0x7f040009;
	/**
	 * Slide out to top
	 */
	public static final int slide_out_to_top = 0x7f04000a;
}
