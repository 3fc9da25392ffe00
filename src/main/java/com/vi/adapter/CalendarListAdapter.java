package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vi.node.LinkInfo;

import java.util.ArrayList;

/**
 * Rows of the campus calendar: date and title of each entry.
 */
public class CalendarListAdapter extends RowAdapter {

	public CalendarListAdapter(Context context, ArrayList list) {
		super(context, list, R.layout.calendar_list_item);
	}

	@Override
	void bind(View v, Object row) {
		// Items must be LinkInfo. Keep the crossed mapping below, or the date and title columns
		// swap.
		LinkInfo info = (LinkInfo) row;
				// A calendar entry keeps its date in title and its title in linkUrl.
		((TextView) v.findViewById(R.id.caldendar_list_item_date)).setText(info.title);
		((TextView) v.findViewById(R.id.caldendar_list_item_title)).setText(info.linkUrl);
	}
}
