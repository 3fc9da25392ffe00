/*
 * Holds padding and corner-radius values for indicator and header or footer views as static final
 * ints, so the compiler inlines them wherever read.
 */
package com.handmark.pulltorefresh.library.b;

import com.garvolio.R;

/**
 * Contains mapping to <code>R.dimen.*</code> for the Pull-to-Refresh library
 * 
 */
public final class c {

    public static final int indicator_right_padding = 0x7f070000;
    public static final int indicator_internal_padding = 0x7f070002;
    public static final int indicator_corner_radius = 0x7f070001;
    public static final int header_footer_left_right_padding = 0x7f070003;
    public static final int header_footer_top_bottom_padding = 0x7f070004;
}
