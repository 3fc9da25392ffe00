/*
 * Fills the recycled comment rows that RowAdapter inflates. The text fields are set straight from
 * the CommentItem, and the avatar is handed to the image loader.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.StringUtils;
import com.vi.node.CommentItem;

import java.util.ArrayList;

/**
 * Rows of the comments: avatar, name, time and text.
 */
public class CommentListAdapter extends RowAdapter {

	public CommentListAdapter(Context context, ArrayList list) {
		super(context, list, R.layout.comment_list_item);
	}

	@Override
	void bind(View v, Object row) {
		CommentItem item = (CommentItem) row;
		((TextView) v.findViewById(R.id.comment_list_item_name)).setText(item.userName);
		((TextView) v.findViewById(R.id.comment_list_item_date)).setText(item.time);
		((TextView) v.findViewById(R.id.comment_list_item_msg)).setText(item.content);
		ImageView head = (ImageView) v.findViewById(R.id.comment_list_item_head);
		// Resets the row to the default head first. Otherwise a recycled row would keep the
		// previous comment's avatar when this comment has none, and while the new avatar loads.
		head.setImageResource(R.drawable.mr_head);
		if (!StringUtils.isBlank(item.userPhoto)) {
			ImageLoader.getInstance().displayImage(item.userPhoto, head);
		}
	}
}
