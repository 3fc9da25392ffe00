/*
 * Configures the Universal Image Loader singleton once, on the first getInstance call, and returns
 * a marker instance whose presence stops later calls from initialising it again.
 */
package com.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderManager {

	private static ImageLoaderManager instance;

	public static ImageLoaderManager getInstance(Context context) {

		if (instance != null)
			return instance;
		// Thread priority 3, one cached size per image in memory, MD5-named disk files, a 50 MiB
		// disk cache, and LIFO order so the newest requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(
						new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		instance = new ImageLoaderManager();
		return instance;

	}

}
