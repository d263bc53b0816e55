package com.emo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Utils {

	public static boolean sdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Writes bitmap to folder/fileName, as JPEG for a .jpg or .jpeg name and as PNG otherwise.
	 * Returns false when the folder can't be made or the file can't be written.
	 */
	public static boolean storeInSD(Bitmap bitmap, String folder, String fileName) {
		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		String name = fileName.toLowerCase();
		Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
