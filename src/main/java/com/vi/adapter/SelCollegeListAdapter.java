/*
 * Shows a single-choice list of TaskInfo entries, each row with its name and a radio image that is
 * set when the entry's enabled flag is true. Row views are inflated once per position and cached
 * in mViews, and getItemViewByIndex reaches a cached row's image so callers can change its mark
 * directly.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.FileUtils;
import com.utils.StringUtils;
import com.vi.node.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelCollegeListAdapter extends BaseAdapter{
	private Map mViews = new HashMap();
	private ArrayList mList;
	private Context mContext;
	
	public SelCollegeListAdapter(Context context, ArrayList list){
		mContext = context;
		mList = list;
	}
	
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int pos) {
		return mList == null? null: mList.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View v, ViewGroup parent) {
		TaskInfo item = (TaskInfo)getItem(pos);
		if (item == null) {
			return v;
		}
		
		// The cached view for this position stands in for convertView; a position not yet seen
		// inflates cell_grade and stores it.
		View vv = (View)mViews.get(pos);
		ViewHolder h;
		if (vv == null) {
			h = new ViewHolder();
			
			vv = LayoutInflater.from(mContext).inflate(R.layout.cell_grade, null);
			h.mTelView = (TextView)vv.findViewById(R.id.telView);
			h.mSelView = (ImageView)vv.findViewById(R.id.selImgView);
			
			vv.setTag(h);
			mViews.put(pos, vv);
		}else{
			h = (ViewHolder)vv.getTag();
		}
		
		// A blank name is not written, so the row keeps whatever text it already had.
		if (!StringUtils.isBlank(item.name)) {
			h.mTelView.setText(item.name);
		}
		
		if (item.enabled) {
			h.mSelView.setBackgroundResource(R.drawable.radiobox_sel);
		}else{
			FileUtils.clearView(h.mSelView);
		}
		
		return vv;
	}
	
	/**
	 * Description: 通过index获取对应的item view
	 * @param index
	 * @return ImageView
	 */
	public ImageView getItemViewByIndex(int index){
		View conView;
		ImageView itemView = null;
		// Comparing with the cache size only bounds the lookup; a position never rendered, or a
		// negative index, still yields null through the check below.
		if(index < mViews.size()){
			conView = (View)mViews.get(index);
			if (conView != null) {
				itemView = (ImageView)conView.findViewById(R.id.selImgView);
			}
		}
		return itemView;
	}
	
	/**
	 * Clears the flag on every entry and sets it only at pos, so a pos outside the list leaves
	 * none selected; views change only on the next getView.
	 */
	private void setSel(int pos){
		if (mList == null || mList.size() == 0) {
			return;
		}
		
		int index = 0;
		for (Iterator it = mList.iterator(); it.hasNext(); index ++) {
			TaskInfo item = (TaskInfo)it.next();
			item.enabled = false;
			
			if (pos == index) {
				item.enabled = true;
			}
		}
	}

	public class ViewHolder {
		public TextView mTelView;
		public ImageView mSelView;
	}
}
