/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: bitmap decoding and saving.
 */
package com.renrelix.android.fw2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** 图片工具 */
public class BitmapUtil {

	/** 字节数组转 Bitmap，无法解码时为 null */
	public static Bitmap bytes2Bitmap(byte[] data, BitmapFactory.Options options) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 保存 Bitmap 到文件，bitmap 为 null 时不做任何事 */
	public static void saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) throws IOException {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			bitmap.compress(format, 100, out);
		} finally {
			out.close();
		}
	}
}
