/*
 * Writes a Bitmap as a quality-100 JPEG into a PlayCamera folder under external storage and
 * returns the file path. The folder path is built, and the folder created, on the first call only,
 * then kept in a static field.
 */
package com.dalsatra.hymusicsdk.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	private static final File externalStorageDir;
	private static String photoDirPath = "";

	static {
		externalStorageDir = Environment.getExternalStorageDirectory();
	}

	public static String saveBitmap(Bitmap b) {

		// The empty string marks that the folder is not set up yet; later calls reuse the cached
		// path and skip the mkdir.
		if (photoDirPath.equals("")) {
			photoDirPath = externalStorageDir.getAbsolutePath()
					+ "/PlayCamera";
			File path = new File(photoDirPath);
			if (!path.exists()) {
				path.mkdir();
			}
		}

		long now = System.currentTimeMillis();
		String jpegName = photoDirPath + "/" + now + ".jpg";

		Log.i("EMOKITSDK", "saveBitmap:jpegName = " + jpegName);

		try {
			FileOutputStream fout = new FileOutputStream(jpegName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			Log.i("EMOKITSDK", "saveBitmap OK");
		} catch (IOException e) {
			Log.i("EMOKITSDK", "saveBitmap:");
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded, since an IOException is only
		// logged.
		return jpegName;
	}
}
