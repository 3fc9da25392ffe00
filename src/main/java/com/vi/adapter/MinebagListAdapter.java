/*
 * Shows the bag's files as rows of up to three file cells, each with an icon, name, size and check
 * box. Row p shows files 3p to 3p+2 of mList. getView caches row Views by position in mViews and
 * rebinds them on every call through initViewsData. initViewsData also records each cell's
 * CheckBox in mCbList under its file index. setAllCbChecked and delSelCb act on those recorded
 * boxes. delSelCb removes checked files from mList without notifying the list itself.
 */
package com.vi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garvolio.R;
import com.utils.SizeFormatter;
import com.utils.StringUtils;
import com.vi.node.BagNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 我的书包文件列表适配器
 */
public class MinebagListAdapter extends BaseAdapter {
	/**
	 * Flat list of BagNode files; three consecutive entries make one row.
	 */
	private ArrayList mList;
	/**
	 * Row Views keyed by row position, used in place of the convertView passed in.
	 */
	private Map mViews = new HashMap();
	/**
	 * Cell check boxes keyed by the file's index in mList, filled as cells are bound and cleared
	 * by delSelCb.
	 */
	private Map mCbList = new HashMap();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Told with false whenever the user unchecks a cell.
	 */
	OnCheckBoxListener mOnCheckBoxListener;

	/**
	 * 复选框取消选中时的回调
	 */
	public static interface OnCheckBoxListener {
		/**
		 * The only call in this adapter passes false.
		 */
		public void onCbClick(boolean issdcard);
	}

	/**
	 * The listener is passed as Object and cast, so an object that does not implement
	 * OnCheckBoxListener throws ClassCastException here; null is accepted.
	 */
	public MinebagListAdapter(Context context, Object onCheckBoxListener,
			ArrayList list) {
		mContext = context;
		mOnCheckBoxListener = (OnCheckBoxListener) onCheckBoxListener;
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Rows needed at three files each, rounded up: 7 files give 7/3 = 2 rows plus 1 for the
		// remainder, so 3 rows, while 6 files give exactly 2.
		return mList == null ? 0 : mList.size() / 3
				+ ((mList.size() % 3 > 0) ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are bound straight from mList by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The passed convertView is replaced by this adapter's own cache, so a row position keeps
		// the View it was first given.
		convertView = (View) mViews.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.minebaglistitem_ly_item, null);
			holder.subViewList.get(0).coverLy = (RelativeLayout) convertView
					.findViewById(R.id.minebagitem_ly_cover_0);
			holder.subViewList.get(0).contentLy = (RelativeLayout) convertView
					.findViewById(R.id.minebagitem_ly_content_0);
			holder.subViewList.get(0).title = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_icon_0);
			holder.subViewList.get(0).msg = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_msg_0);
			holder.subViewList.get(0).name = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_name_0);
			holder.subViewList.get(0).size = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_size_0);
			holder.subViewList.get(0).cb = (CheckBox) convertView
					.findViewById(R.id.minebagitem_ly_cb_0);
			// All three cells start hidden, and initViewsData reveals only those that hold a file.
			holder.subViewList.get(0).coverLy.setVisibility(View.INVISIBLE);

			holder.subViewList.get(1).coverLy = (RelativeLayout) convertView
					.findViewById(R.id.minebagitem_ly_cover_1);
			holder.subViewList.get(1).contentLy = (RelativeLayout) convertView
					.findViewById(R.id.minebagitem_ly_content_1);
			holder.subViewList.get(1).title = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_icon_1);
			holder.subViewList.get(1).msg = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_msg_1);
			holder.subViewList.get(1).name = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_name_1);
			holder.subViewList.get(1).size = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_size_1);
			holder.subViewList.get(1).cb = (CheckBox) convertView
					.findViewById(R.id.minebagitem_ly_cb_1);
			holder.subViewList.get(1).coverLy.setVisibility(View.INVISIBLE);

			holder.subViewList.get(2).coverLy = (RelativeLayout) convertView
					.findViewById(R.id.minebagitem_ly_cover_2);
			holder.subViewList.get(2).contentLy = (RelativeLayout) convertView
					.findViewById(R.id.minebagitem_ly_content_2);
			holder.subViewList.get(2).title = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_icon_2);
			holder.subViewList.get(2).msg = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_msg_2);
			holder.subViewList.get(2).name = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_name_2);
			holder.subViewList.get(2).size = (TextView) convertView
					.findViewById(R.id.minebagitem_ly_size_2);
			holder.subViewList.get(2).cb = (CheckBox) convertView
					.findViewById(R.id.minebagitem_ly_cb_2);
			holder.subViewList.get(2).coverLy.setVisibility(View.INVISIBLE);

			convertView.setTag(holder);
			mViews.put(position, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Data is rebound on every call, whether the row View is new or cached.
		initViewsData(position, holder);

		return convertView;
	}

	private void initViewsData(int position, ViewHolder holder) {
		// Cell i of a row shows file position*3+i, so row 2 holds files 6, 7 and 8; the loop stops
		// at the first index past the end of mList.
		for (int i = 0; i < 3; i++) {
			int index = position * 3 + i;
			if (index > mList.size() - 1) {
				break;
			}
			BagNode node = (BagNode) mList.get(index);
			SubHolder subHolder = holder.subViewList.get(i);

			// Each pass shows this cell and hides the ones after it, and the next pass shows its
			// own cell again if a file exists, so only cells past the last file stay hidden.
			subHolder.coverLy.setVisibility(View.VISIBLE);
			for (int j = i + 1; j < 3; j++) {
				holder.subViewList.get(j).coverLy.setVisibility(View.INVISIBLE);
			}
			// 其他类型文件使用的默认图标
			int resId = 2130837644;
			// The first matching substring in this order picks the icon, so "docx" gets the doc
			// icon; a type that matches none keeps the default.
			if (node.fileType.contains("txt")) {
				resId = R.drawable.icon_list_txt;
			} else if (node.fileType.contains("ppt")) {
				resId = R.drawable.icon_list_ppt;
			} else if (node.fileType.contains("doc")) {
				resId = R.drawable.icon_list_doc;
			} else if (node.fileType.contains("xls")) {
				resId = R.drawable.icon_list_xls;
			} else if (node.fileType.contains("pdf")) {
				resId = R.drawable.icon_list_pdf;
			} else if (node.fileType.contains("zip") || node.fileType.contains("rar")
					|| node.fileType.contains("7z")) {
				resId = R.drawable.icon_list_zip;
			}
			subHolder.contentLy.setBackgroundResource(resId);

			// A blank name leaves the text from an earlier binding of this cell.
			if (!StringUtils.isBlank(node.materialName)) {
				subHolder.title.setText(node.materialName);
				subHolder.name.setText(node.materialName);
			}

			// materialSize has to be a decimal integer string, because Integer.valueOf throws
			// NumberFormatException for anything else.
			subHolder.size.setText(SizeFormatter.formatSize(Integer
					.valueOf(node.materialSize)));

			// The cell's old listener is dropped first, so it does not see the new node's state.
			subHolder.cb.setOnCheckedChangeListener(null);
			// A checked value of 1 means checked; any other value leaves the box unchecked.
			if (1 == node.checked) {
				subHolder.cb.setChecked(true);
			} else {
				subHolder.cb.setChecked(false);
			}

			// The new listener writes the box state back into its node and, when a listener is
			// set, reports each uncheck to mOnCheckBoxListener.
			subHolder.cb
					.setOnCheckedChangeListener(new onCheckedChangeListener(
							node) {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mNode.checked = (isChecked) ? 1 : 0;

							if (!isChecked && mOnCheckBoxListener != null) {
								mOnCheckBoxListener.onCbClick(false);
							}
						}
					});

			// Keyed by file index, so only files whose rows have been bound have an entry.
			mCbList.put(index, subHolder.cb);

			// The message text is always cleared.
			subHolder.msg.setText(null);
		}
	}

	/**
	 * 设置所有复选框选中状态
	 */
	public void setAllCbChecked() {
		// Checking each recorded box fires its listener, which sets that node's checked to 1.
		// Files whose rows were never bound have no entry and stay unchanged.
		for (Iterator it = mCbList.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, CheckBox> item = (Map.Entry<Integer, CheckBox>) it
					.next();
			CheckBox cb = item.getValue();
			if (cb != null) {
				cb.setChecked(true);
			}
		}
	}

	/**
	 * 删除所有选中item
	 */
	public void delSelCb() {
		// Each checked box marks the file at its index as deleted and unchecked. The index still
		// matches here because mList does not change until the second pass.
		for (Iterator it = mCbList.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, CheckBox> item = (Map.Entry<Integer, CheckBox>) it
					.next();
			int position = item.getKey();
			CheckBox cb = item.getValue();
			if (cb.isChecked()) {
				((BagNode) mList.get(position)).deleted = 1;
				((BagNode) mList.get(position)).checked = 0;
				it.remove();
			}
		}
		// Removing items shifts the indexes of later files, so the keys held in mCbList are
		// dropped; binding the rows again puts them back under the new indexes.
		for (Iterator it = mList.iterator(); it.hasNext();) {
			// The second pass removes every file marked deleted, including any that was marked
			// before this call.
			BagNode node = (BagNode) it.next();
			if (1 == node.deleted) {
				it.remove();
			}
		}
		mCbList.clear();
	}

	/**
	 * <p>
	 * 文件列表每条目赋值
	 * <p>
	 * 
	 */
	public class ViewHolder {
		/**
		 * Exactly three SubHolders, one per cell, created in the constructor and filled in
		 * getView.
		 */
		public ArrayList<SubHolder> subViewList;

		public ViewHolder() {
			subViewList = new ArrayList<SubHolder>();
			subViewList.add(new SubHolder());
			subViewList.add(new SubHolder());
			subViewList.add(new SubHolder());
		}
	}

	/**
	 * Views of one file cell within a row.
	 */
	public class SubHolder {
		public TextView title;
		public TextView msg;
		public TextView name;
		public TextView size;
		public CheckBox cb;
		public RelativeLayout contentLy;
		public RelativeLayout coverLy;
	}

	/**
	 * 复选框点击监听器
	 * <p>
	 * 
	 */
	private class onCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		/**
		 * Node bound when the listener was created; toggling the box updates this node.
		 */
		public BagNode mNode;

		public onCheckedChangeListener(BagNode node) {
			mNode = node;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	}

	/**
	 * 记录条目位置的图片加载监听器
	 */
	private class simpleImageLoadingListener extends SimpleImageLoadingListener {
		/**
		 * Position given by the constructor.
		 */
		private int mIndex;

		public simpleImageLoadingListener(int index) {
			mIndex = index;
		}

	}
}
