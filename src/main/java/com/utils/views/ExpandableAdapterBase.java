/*
 * Routes the framework's two child callbacks to abstract methods, and makes the originals final so
 * a subclass cannot go around that routing.
 */
package com.utils.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter whose subclasses give their children through getRealChildView and
 * getRealChildrenCount.
 */
public abstract class ExpandableAdapterBase extends BaseExpandableListAdapter {

	/**
	 * Gets the framework's arguments unchanged, including convertView, which is null when there is
	 * no row to recycle.
	 */
	public abstract View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	public abstract int getRealChildrenCount(int groupPosition);

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return getRealChildrenCount(groupPosition);
	}
}
