/*
 * Fills the rows that RowAdapter inflates from search_history_item. The shared list must hold
 * Strings, because each item is cast to String and shown as the row text.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the search history: one keyword each.
 */
public class SearchHistoryListAdapter extends RowAdapter {

	public SearchHistoryListAdapter(Context context, ArrayList list) {
		super(context, list, R.layout.search_history_item);
	}

	@Override
	void bind(View v, Object item) {
		((TextView) v.findViewById(R.id.search_history_list_item_text)).setText((String) item);
	}
}
