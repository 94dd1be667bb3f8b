/*
 * Saves a bitmap as a PNG file and reports the file's path.
 */
package com.az.newelblock.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
	// 保存图片为 PNG，返回文件路径
	public static String savePhoto(Bitmap photo, String dir, String name) {
		File file = new File(dir, name + ".png");
		try {
			// Missing parent folders are created first, and any write failure is logged and
			// returns null; name "head" in directory d gives d/head.png.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
