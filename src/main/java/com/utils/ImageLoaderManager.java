package com.utils;

import android.content.Context;

import com.a.a.b.g_2;

public class ImageLoaderManager {

	private static ImageLoaderManager instance;

	public static ImageLoaderManager getInstance(Context context) {

		if (instance != null)
			return instance;
		com.a.a.b.h config = new com.a.a.b.j(context)
				.a(3)
				.a()
				.a(
						new com.a.a.a.a.b.c())
				.b(50 * 1024 * 1024).a(com.a.a.b.a.h.LIFO).b();
		g_2.a().a(config);
		instance = new ImageLoaderManager();
		return instance;

	}

}
