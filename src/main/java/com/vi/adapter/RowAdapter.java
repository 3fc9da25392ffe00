package com.vi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over a shared list, one row layout per item; subclasses fill a row in bind.
 */
abstract class RowAdapter extends BaseAdapter {
	final ArrayList mList;
	final Context mContext;
	private final int mLayout;

	RowAdapter(Context context, ArrayList list, int layout) {
		mContext = context;
		mList = list;
		mLayout = layout;
	}

	abstract void bind(View row, Object item);

	public int getCount() {
		// A null list shows as empty.
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int pos) {
		return mList.get(pos);
	}

	/** The id is the position, so list clicks can index the data through it. */
	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View v, ViewGroup parent) {
		if (v == null) {
			// Inflated against parent for its layout params but not attached, because the list
			// adds the row itself.
			v = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		// bind runs for new and recycled rows alike, so it must set every field it shows.
		bind(v, getItem(pos));
		return v;
	}
}
