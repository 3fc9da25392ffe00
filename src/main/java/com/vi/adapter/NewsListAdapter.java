/*
 * Binds campus news items to list rows that show a title, source, time and picture. getView takes
 * the View cached in mViews for a position and inflates and caches one only for a position it has
 * not seen before. It then rebinds the texts and starts an asynchronous image load. When the item
 * is null, getView returns the View that was passed in unchanged.
 */
package com.vi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvolio.R;
import com.utils.FileUtils;
import com.utils.StringUtils;
import com.vi.node.CampusNewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 校园新闻Adapter
 */
public class NewsListAdapter extends BaseAdapter {
	private ArrayList mList;
	private Context mContext;
	/**
	 * Row Views keyed by Integer position, used in place of the ListView's convertView whenever
	 * the item exists.
	 */
	private Map mViews = new HashMap();
	public static Bitmap mCurBitmap;
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	public NewsListAdapter(Context context, ArrayList list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
		// Image options: the view is reset before loading, images are cached on disk, scaled
		// exactly, decoded as RGB_565 with EXIF applied, and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null, which getView treats as nothing to bind.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CampusNewsItem node = (CampusNewsItem) getItem(position);
		if (node != null) {
			ViewHolder holder = null;
			// The passed convertView is replaced by the cached row for this position.
			convertView = (View) mViews.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.newsactivity_ly_item, null);
				holder.mMsg = (TextView) convertView
						.findViewById(R.id.newsactivity_item_tv_msg);
				holder.mDate = (TextView) convertView
						.findViewById(R.id.newsactivity_item_tv_date);
				holder.mOrigin = (TextView) convertView
						.findViewById(R.id.newsactivity_item_tv_origin);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.newsactivity_item_iv_icon);
				convertView.setTag(holder);
				mViews.put(position, convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A blank field is skipped, so a reused row keeps its earlier text for it.
			if (!StringUtils.isBlank(node.newsTitle)) {
				holder.mMsg.setText(node.newsTitle);
			}
			if (!StringUtils.isBlank(node.newsFrom)) {
				holder.mOrigin.setText(node.newsFrom);
			}
			if (!StringUtils.isBlank(node.newsTime)) {
				holder.mDate.setText(node.newsTime);
			}
			if (!StringUtils.isBlank(node.newsPicture)) {
				// The image is loaded only when a picture URL is present; otherwise the icon keeps
				// its current image.
				ImageLoader.getInstance().displayImage(
						node.newsPicture,
						holder.mIcon,
						options,
						new simpleImageLoadingListener(position) {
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
								// A loaded bitmap replaces the icon after FileUtils.clearView; a
								// null bitmap leaves it unchanged.
								ImageView imageView = (ImageView) view;
								if (bitmap != null) {
									FileUtils.clearView(imageView);
									imageView.setImageBitmap(bitmap);
								}
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			}
		}
		return convertView;
	}

	/**
	 * 创建一个ViewHolder类，用于布局时候查找出要的控件
	 */
	public class ViewHolder {
		/**
		 * mMsg shows newsTitle, mOrigin newsFrom, mDate newsTime and mIcon the picture.
		 */
		public TextView mMsg;
		public TextView mOrigin;
		public TextView mDate;
		public ImageView mIcon;
	}

	/**
	 * 记录条目位置的图片加载监听器
	 */
	private class simpleImageLoadingListener extends SimpleImageLoadingListener {
		/**
		 * Row position passed in by getView when the load starts.
		 */
		private int mIndex;

		public simpleImageLoadingListener(int index) {
			mIndex = index;
		}
	}
}
