package com.handmark.pulltorefresh.library.b;

import com.garvolio.R;

/**
 * Contains mapping to <code>R.layout.*</code> for the Pull-to-Refresh library
 * 
 */
public final class f {

    /**
     * Each value must equal the app's current R.layout id.
     */
    public static final int pull_to_refresh_header_horizontal = 0x7f03004c;
    public static final int pull_to_refresh_header_vertical = 0x7f03004d;
}
