/*
 * Fills the rows that RowAdapter inflates from collect_list_item, setting the collection's title
 * and time strings as they are.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vi.node.CollectNode;

import java.util.ArrayList;

/**
 * Rows of the user's collections: title and time.
 */
public class CollectListAdapter extends RowAdapter {

	public CollectListAdapter(Context context, ArrayList list) {
		super(context, list, R.layout.collect_list_item);
	}

	@Override
	void bind(View v, Object row) {
		// Every item in the shared list must be a CollectNode, or this cast throws
		// ClassCastException.
		CollectNode node = (CollectNode) row;
		((TextView) v.findViewById(R.id.collect_list_item_title)).setText(node.collectionTitle);
		((TextView) v.findViewById(R.id.collect_list_item_time)).setText(node.collectionTime);
	}
}
