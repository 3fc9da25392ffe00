/*
 * Lists ConfigItem entries as single-choice rows with a label and a radio image drawn when checked
 * is true. Each position's row is inflated once into mViews and rebound on later calls, and
 * getItemViewByIndex exposes a cached row's image.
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
import com.vi.node.ConfigItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelGradeListAdapter extends BaseAdapter{
	private Map mViews = new HashMap();
	private ArrayList mList;
	private Context mContext;
	
	public SelGradeListAdapter(Context context, ArrayList list){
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
		ConfigItem item = (ConfigItem)getItem(pos);
		if (item == null) {
			return v;
		}
		
		// Position-keyed cache: the first request for a position inflates cell_grade, and later
		// ones reuse it along with its ViewHolder tag.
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
		
		// A blank label is skipped, leaving the row's previous text in place.
		if (!StringUtils.isBlank(item.label)) {
			h.mTelView.setText(item.label);
		}
		
		if (item.checked) {
			h.mSelView.setBackgroundResource(R.drawable.radiobox_sel);
		}else{
			FileUtils.clearView(h.mSelView);
		}
		
		return vv;
	}
	
	public ImageView getItemViewByIndex(int index){
		View conView;
		ImageView itemView = null;
		// Returns null for any index with no cached row, including one below the cache size that
		// was never rendered.
		if(index < mViews.size()){
			conView = (View)mViews.get(index);
			if (conView != null) {
				itemView = (ImageView)conView.findViewById(R.id.selImgView);
			}
		}
		return itemView;
	}
	
	/**
	 * Unchecks every item, then checks the one at pos; for example, pos 2 in a list of four leaves
	 * only the third checked, and an out-of-range pos checks nothing.
	 */
	private void setSel(int pos){
		if (mList == null || mList.size() == 0) {
			return;
		}
		
		int index = 0;
		for (Iterator it = mList.iterator(); it.hasNext(); index ++) {
			ConfigItem item = (ConfigItem)it.next();
			item.checked = false;
			
			if (pos == index) {
				item.checked = true;
			}
		}
	}

	public class ViewHolder {
		public TextView mTelView;
		public ImageView mSelView;
	}
}
