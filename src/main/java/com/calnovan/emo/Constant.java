/*
 * Holds shared settings: the wallpaper save folder under external storage, status codes, and the
 * banner ad unit id.
 */
package com.calnovan.emo;

import android.os.Environment;

import java.io.File;

public class Constant {
	public static final String SAVE_FOLDER = "wallpapers";
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory()+File.separator+SAVE_FOLDER;
	public static final int SAVING = 1000, SAVE_SUCCESSFUL = 1001, SAVE_FAILED = 1002, SHARING_ERROR = 1003;
	public static String key = "ca-app-pub-0000000000000000/0000000000";
}
