/*
 * Keeps a View, its list position and an extras map that starts empty.
 */
package com.vi.node;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {

    public Map extras=new HashMap();
    public View view;

    public int position;

}
