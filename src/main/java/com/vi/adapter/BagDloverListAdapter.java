package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vi.node.TextBundle;

import java.util.ArrayList;

/**
 * Rows of the downloaded files: name, date, size and folder.
 */
public class BagDloverListAdapter extends RowAdapter {

	public BagDloverListAdapter(Context context, ArrayList list) {
		super(context, list, R.layout.bag_dlover_item);
	}

	@Override
	void bind(View v, Object row) {
		// Every row must be a TextBundle; any other item throws ClassCastException here. The
		// fields are shown as given, without formatting.
		TextBundle file = (TextBundle) row;
				// title is the file name, summary its date, imageUrl its size and url its folder.
		((TextView) v.findViewById(R.id.bag_dlover_item_title)).setText(file.title);
		((TextView) v.findViewById(R.id.bag_dlover_item_date)).setText(file.summary);
		((TextView) v.findViewById(R.id.bag_dlover_item_size)).setText(file.imageUrl);
		((TextView) v.findViewById(R.id.bag_dlover_item_path)).setText(file.url);
	}
}
