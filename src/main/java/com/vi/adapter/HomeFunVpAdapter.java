/*
 * Splits one flat list into pages. Page p holds items p*5 up to, but not including, min(size,
 * (p+1)*5), each inflated into a new horizontal LinearLayout. Pages are built on demand and
 * removed in destroyItem. The page view itself is the key object the pager keeps for each page.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.activity.WebviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.ActivityStarter;
import com.vi.node.AppInfo;
import com.vi.node.WebviewNode;

import java.util.ArrayList;

/**
 * Pages of the home function links, up to PAGE_SIZE a page. An AppInfo holds the link's name in
 * path, its icon address in type and its page address in extra; a tap opens that page.
 */
public class HomeFunVpAdapter extends PagerAdapter {
	public static final int PAGE_SIZE = 5;
	private final Context mContext;
	private final ArrayList mList;

	public HomeFunVpAdapter(Context context, ArrayList list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// Uses ceiling division: 12 items give (12+4)/5 = 3 pages, 10 items give 2, and an empty
		// list gives 0.
		return (mList.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int page) {
		LinearLayout pageView = new LinearLayout(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// On the last of 3 pages over 12 items, this loop runs only for i = 10 and 11.
		for (int i = page * PAGE_SIZE; i < Math.min(mList.size(), (page + 1) * PAGE_SIZE); i++) {
			// info is declared final so the click listener below can capture it.
			final AppInfo info = (AppInfo) mList.get(i);
			View item = inflater.inflate(R.layout.home_vp_item, pageView, false);
			((TextView) item.findViewById(R.id.home_vp_item_name)).setText(info.path);
			ImageLoader.getInstance().displayImage(info.type, (ImageView) item.findViewById(R.id.home_vp_item_icon));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebviewNode node = new WebviewNode();
					// The tap builds the parcel WebviewActivity reads: extra becomes the url to
					// load, and path becomes the title.
					node.url = info.extra;
					node.title = info.path;
					Bundle bundle = new Bundle();
					bundle.putParcelable(WebviewActivity.EXTRAS_WEBVIEW_NODE, node);
					ActivityStarter.startActivityWithExtras(mContext, WebviewActivity.class, bundle);
				}
			});
			pageView.addView(item);
		}
		container.addView(pageView);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int page, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
