package com.utils;

import android.view.View;

/**
 * a click listener with data tag.
 * 
 */
public abstract class DataClickListener implements View.OnClickListener {
    /**
     * Payload read by the subclass's onClick. It may be null.
     */
    public Object data;

    public DataClickListener(Object data) {
        this.data = data;
    }
}
