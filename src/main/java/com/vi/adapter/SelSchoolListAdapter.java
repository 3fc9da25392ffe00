/*
 * Adapts a list of ItemGroup entries, each holding StatusItem children, to an expandable list.
 * getViewNode keeps one holder per group in mGroupView, with the group's inflated view in its view
 * field and each child's view in its extras map under the child position. Child rows show the
 * item's message and a mark that is visible when success is true, and group rows show the keyword.
 * The two icon getters read these cached views and return null for anything not yet rendered.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.FileUtils;
import com.utils.views.ExpandableAdapterBase;
import com.vi.node.ViewHolder;
import com.vi.node.ItemGroup;
import com.vi.node.StatusItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Expandable list of groups, each with child items. Group and child views are cached per group in
 * ViewHolder and reused in place of convertView, so the getters below can reach the icon views
 * directly.
 */
public class SelSchoolListAdapter extends ExpandableAdapterBase{
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList mList;
	private Map mGroupView = new HashMap();
	
	public SelSchoolListAdapter(Context context, ArrayList list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Assumes both positions are in range; the child comes from the group's children list.
	 */
	public StatusItem getChild(int groupPos, int childPos) {
		ItemGroup city = (ItemGroup)mList.get(groupPos);
		return (StatusItem)city.children.get(childPos);
	}

	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		StatusItem childNode = getChild(groupPosition, childPosition);
		ViewHolder gNode = getViewNode(groupPosition);
		// Child views are looked up in the group's extras map by child position; a miss inflates
		// cell_school against the parent without attaching it.
		View v = (View)gNode.extras.get(childPosition);
		ChildHolder holder;
		
		if (v == null) {
			holder = new ChildHolder();
			
			v = inflater.inflate(R.layout.cell_school, parent, false);
			holder.schoolView = (TextView)v.findViewById(R.id.schoolName);
			holder.selView = (ImageView)v.findViewById(R.id.schoolSelImgView);
			
			v.setTag(holder);
			gNode.extras.put(childPosition, v);
		}else{
			holder = (ChildHolder)v.getTag();
		}
		
		holder.schoolView.setText(childNode.message);
		if (childNode.success) {
			holder.selView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the mark's space in the layout, so the row does not shift when
			// selection changes.
			holder.selView.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

	@Override
	public int getRealChildrenCount(int groupPos) {
		// The child count is read directly from the group's children list on each call.
		ItemGroup city = (ItemGroup)mList.get(groupPos);
		return city.children.size();
	}

	public ItemGroup getGroup(int pos) {
		return (ItemGroup)mList.get(pos);
	}

	public int getGroupCount() {
		return mList.size();
	}

	public long getGroupId(int pos) {
		return pos;
	}

	public View getGroupView(int pos, boolean isExpanded, View v, ViewGroup parent) {
		ItemGroup city = (ItemGroup)getGroup(pos);
		ViewHolder cViewNode;
		GroupHolder holder;
		
		cViewNode = (ViewHolder)getViewNode(pos);
		// The group view is inflated only once per group, and its position is recorded at that
		// time.
		if (cViewNode.view == null) {
			holder = new GroupHolder();
			
			cViewNode.view = inflater.inflate(R.layout.cell_school_group, parent, false);
			holder.cityView = (TextView)cViewNode.view.findViewById(R.id.cityNameView);
			holder.iconView = (ImageView)cViewNode.view.findViewById(R.id.indicatorImgView);
			
			cViewNode.view.setTag(holder);
			cViewNode.position = pos;
		}else{
			holder = (GroupHolder)cViewNode.view.getTag();
		}
		
		holder.cityView.setText(city.keyword);
		// The icon is cleared only for a group with no children that is not selected; otherwise
		// its current image is left unchanged.
		if (city.children.size() == 0 && !city.selected) {
			FileUtils.clearView(holder.iconView);
		}
		
		return cViewNode.view;
	}

	public boolean hasStableIds() {
		// Ids are the positions themselves, reported as stable.
		return true;
	}

	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}
	
	/**
	 * Creates and stores a holder the first time a group is asked for, so the view builders always
	 * get a non-null holder.
	 */
	private ViewHolder getViewNode(int groupPos){
		ViewHolder node = (ViewHolder)mGroupView.get(groupPos);
		if (node == null) {
			node = new ViewHolder();
			mGroupView.put(groupPos, node);
		}
		return node;
	}
	
	/**
	 * Returns null when the group has no holder yet or that child has never been rendered.
	 */
	public ImageView getChildIconViewByIndex(int groupIndex, int childIndex){
		ViewHolder gNode;
		View v;
		ImageView itemView = null;
		gNode = (ViewHolder)mGroupView.get(groupIndex);
		if (gNode != null) {
			v = (View)gNode.extras.get(childIndex);
			
			if (v != null) {
				itemView = (ImageView)v.findViewById(R.id.schoolSelImgView);
			}
		}
		return itemView;
	}
	
	/**
	 * Returns null when the group has no holder or its view has not been inflated yet.
	 */
	public ImageView getGroupIconViewByIndex(int groupIndex){
		ViewHolder gNode;
		View v;
		ImageView itemView = null;
		gNode = (ViewHolder)mGroupView.get(groupIndex);
		if (gNode != null) {
			v = gNode.view;
			
			if (v != null) {
				itemView = (ImageView)v.findViewById(R.id.indicatorImgView);
			}
		}
		return itemView;
	}

	class ChildHolder{
		public TextView schoolView;
		public ImageView selView;
	}

	class GroupHolder{
		public TextView cityView;
		public ImageView iconView;
	}

}
