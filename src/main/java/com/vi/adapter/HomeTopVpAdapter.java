/*
 * Feeds a ViewPager of top campus items: each page shows a node's cover image and title plus an
 * "n/total" counter, and tapping it opens the news viewer. instantiateItem builds a page the first
 * time a position is shown and keeps it in mViews keyed by position. Later calls for that position
 * reuse the View and only rebind the text and image. destroyItem detaches the View from the pager
 * but leaves it in the map. Pages are matched to their key objects by identity, because
 * instantiateItem returns the View itself.
 */
package com.vi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvolio.R;
import com.garvolio.activity.ViewNewsActivity;
import com.utils.ActivityStarter;
import com.utils.FileUtils;
import com.utils.StringUtils;
import com.vi.node.CampusTopNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeTopVpAdapter extends PagerAdapter {
	Context mContext;
	/**
	 * Page Views keyed by their Integer position. Entries are added in instantiateItem and are not
	 * removed anywhere here, so a page View lives as long as the adapter.
	 */
	private Map mViews = new HashMap();
	private ArrayList mList;
	private DisplayImageOptions options;

	public HomeTopVpAdapter(Context context, ArrayList list) {
		mContext = context;
		mList = list;
		// Display options for every cover: the view is reset before loading, images are cached on
		// disk, scaled exactly to the view, decoded as RGB_565 with EXIF orientation applied, and
		// faded in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (mViews != null) {
			((ViewPager) container).removeView((View) mViews.get(position));
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View view = null;
		// The node is read before the cache lookup; a null node adds no page and returns null.
		final CampusTopNode node = (CampusTopNode) mList.get(position);
		if (node != null) {
			ViewHolder holder = null;
			// The cached page for this position is reused if one exists, and its holder then comes
			// from the view tag set below.
			view = (View) mViews.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.homeactivity_ly_item, null);
				RelativeLayout contentLy = (RelativeLayout) view
						.findViewById(R.id.homeactivity_ly_item_ly);
				contentLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener keeps the node seen when the page was first built, and
						// rebinding the cached View does not replace it. A blank link URL makes
						// the tap do nothing.
						if (StringUtils.isBlank(node.linkUrl)) {
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString(ViewNewsActivity.EXTRA_TITLE, node.title);
						bundle.putString(ViewNewsActivity.EXTRA_LINKURL, node.linkUrl);
						bundle.putString(ViewNewsActivity.EXTRA_NEWID, node.id);
						bundle.putString(ViewNewsActivity.EXTRA_SHAREURL,
								node.shareUrl);
						bundle.putString(ViewNewsActivity.EXTRA_NEWTYPE,
								"campusTop");
						ActivityStarter.startActivityWithExtras(mContext,
								ViewNewsActivity.class, bundle);
					}
				});
				holder.mLyBgView = (ImageView) view
						.findViewById(R.id.homeactivity_ly_item_bg);
				holder.mLyBgTitleView = (TextView) view
						.findViewById(R.id.homeactivity_ly_item_tv);
				view.setTag(holder);
				mViews.put(position, view);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A blank title or cover URL leaves whatever the reused page already shows.
			if (!StringUtils.isBlank(node.title)) {
				holder.mLyBgTitleView.setText(node.title);
			}
			if (!StringUtils.isBlank(node.coverUrl)) {
				ImageLoader.getInstance().displayImage(node.coverUrl, holder.mLyBgView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// The view is cleared through FileUtils.clearView before the new
								// bitmap is set; a null bitmap leaves the view unchanged.
								ImageView imageView = (ImageView) view;
								if (bitmap != null) {
									FileUtils.clearView(imageView);
									imageView.setImageBitmap(bitmap);
								}
							}
						},
						new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			}
			((TextView) view.findViewById(R.id.homeactivity_ly_item_countnum))
					.setText((position + 1) + "/" + mList.size());
			((ViewPager) container).addView(view);
		}
		// Before returning, the page gets a 1-based counter, for example "3/5" for position 2 in a
		// list of five, and is added to the pager. The returned View is the key object that
		// isViewFromObject compares.
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 
	 * 创建一个ViewHolder类，用于布局时候查找出要的控件
	 */
	public class ViewHolder {
		/**
		 * Cover image and title view of one page, stored as the page View's tag.
		 */
		public ImageView mLyBgView;
		public TextView mLyBgTitleView;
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
