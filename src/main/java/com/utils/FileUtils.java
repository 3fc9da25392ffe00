package com.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and image helpers. Paths end with a slash so names can be appended directly.
 */
public class FileUtils {
	/**
	 * Read once, when the class loads; the storage path is not looked up again later.
	 */
	public static String basePath = Environment.getExternalStorageDirectory().getPath() + "/mua/";
	public static String downloadDir = basePath + "download/";

	/**
	 * Detaches the view's image and background before a new one is set. The bitmaps are not
	 * recycled: the image cache and the resources may still share them.
	 */
	public static void clearView(ImageView view) {
		if (view != null) {
			view.setImageDrawable(null);
			// The background is cleared as well, because some views show their picture as a
			// background.
			view.setBackgroundDrawable(null);
		}
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteFile(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
		// Children go first because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Only this last delete decides the result; failures on children are not reported on their
		// own.
		return file.delete();
	}

	/** Copies src to dest; false when either cannot be opened. */
	public static boolean copy(String dest, String src) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[4096];
					int n;
					// read returns -1 at the end of the file, which ends the loop.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					// The nested finally blocks close both streams even when reading or writing
					// throws.
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Re-encodes the JPEG at path, halving its size and lowering its quality, until it holds at
	 * most maxBytes; false when it cannot be read or written.
	 */
	public static boolean resizeToLimit(String path, long maxBytes) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		int quality = 90;
		byte[] data;
		while (true) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
			data = buffer.toByteArray();
			// Stopping below width 2 ends the loop even when the limit cannot be reached. Quality
			// goes 90, 80, 70, 60, then stays at 50.
			if (data.length <= maxBytes || bitmap.getWidth() < 2) {
				break;
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
			quality = Math.max(50, quality - 10);
		}
		try {
			// The file is overwritten even when the data is still over the limit; in that case the
			// method returns false.
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return data.length <= maxBytes;
	}

	/** The number of files in dir, or 0 when it does not exist. */
	public static int countFiles(String dir) {
		File[] files = new File(dir).listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					count++;
				}
			}
		}
		return count;
	}

	public static String buildFilePath(String dir, String fileName) {
		// Either form of dir works: "a/" or "a" with "b" both give "a/b".
		return dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
	}

	/** Creates the file and its folders when missing; null when that fails. */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				// The mkdirs result is ignored; if the folders are missing, createNewFile fails
				// and null is returned.
				file.getParentFile().mkdirs();
			}
			if (!file.exists() && !file.createNewFile()) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/** A viewer intent for the file, typed by its extension; null when the file is missing. */
	public static Intent openFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		// A name without a dot gives lastIndexOf -1, so the whole name is used as the extension.
		String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}
