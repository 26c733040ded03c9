/*
 * Returns a Bitmap from either a local path, decoded directly, or an address starting with "http".
 * An address is fetched on a separate thread while the caller blocks in join. Any failure to
 * connect, read or decode yields null.
 */
package org.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读取图片：本地文件路径或 http 地址
 */
public class ImageLoader {

	public static Bitmap load(Context context, final String imageUrl) {
		if (!imageUrl.startsWith("http")) {
			return BitmapFactory.decodeFile(imageUrl);
		}
		// The network may not be used on the UI thread: read on a worker and wait for it.
		final Bitmap[] bitmap = new Bitmap[1];
		Thread thread = new Thread(() -> bitmap[0] = download(imageUrl));
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bitmap[0];
	}

	private static Bitmap download(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Waits up to 10 seconds to connect and 20 seconds per read before the exception path
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
