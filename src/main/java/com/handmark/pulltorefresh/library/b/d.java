/*
 * Holds named constants for the indicator arrow, its top and bottom backgrounds, and rotate and
 * flip images, inlined at each use.
 */
package com.handmark.pulltorefresh.library.b;

import com.garvolio.R;

/**
 * Contains mapping to <code>R.drawable.*</code> for the Pull-to-Refresh library
 * 
 */
public final class d {

    public static final int indicator_arrow = 0x7f0200c3;
    public static final int indicator_bg_top = 0x7f0200c5;
    public static final int indicator_bg_bottom = 0x7f0200c4;
    public static final int default_ptr_rotate = 0x7f020075;
    public static final int default_ptr_flip = 0x7f020074;
}
