/*
 * Writes the bitmap as a JPEG at quality 100 under jpgPath, creating missing directories first,
 * then broadcasts a media-scan intent for the new file. A null bitmap does nothing, and any
 * exception is only printed.
 */
package org.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片：以 JPEG 写入 jpgPath 目录下的 fileName，并通知相册
 */
public class ImageSaver {

	public static void save(Context context, String fileName, Bitmap bitmap, String jpgPath) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(jpgPath);
		File file = new File(dir, fileName);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
