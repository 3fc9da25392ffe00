/*
 * Wires a screen's title bar: the cancel area gets a CancelClickListener, and the title is set
 * only for a non-blank value; otherwise the layout's text stays.
 */
package com.garvolio.common;

import com.garvolio.R;
import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.StringUtils;

public class TitleBar {
	public static void initTitleBar(Activity context, String title) {
		RelativeLayout cancel = (RelativeLayout) context
				.findViewById(R.id.title_bar_cancel);
		cancel.setOnClickListener(new CancelClickListener(context));
		TextView titleView = (TextView) context
				.findViewById(R.id.title_bar_title);
		if (!StringUtils.isBlank(title)) {
			titleView.setText(title);
		}
	}

}
