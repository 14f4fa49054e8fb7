package com.android.volley.toolbox;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class Stack {
	public static final String GZIP_HEADER_KEY = "post-gzip";
	public static final String GZIP_HEADER_VALUE = "gzip";
	/**
	 * 通过 post 请求的参数中的 key 定位到数据从而进行压缩
	 */
	public static byte[] gzipWrapPostData(final String key, byte[] bytes) {
		String preGzip = new String(bytes);
		// Parse the post body as a query string to look up the parameter by key; getQueryParameter
		// decodes the value once
		Uri uri = Uri.parse(String.format("http://a.b.c/d.e?%s", preGzip));
		// Null when the key is absent; the exception from write is then caught and an empty array
		// is returned.
		final String result = uri.getQueryParameter(key);
		ByteArrayOutputStream byteArrayOutputStream = null;
		GZIPOutputStream gzip = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(byteArrayOutputStream);
			gzip.write(result.getBytes());
			gzip.flush();
			// finish writes the gzip trailer, so it must come before toByteArray or the returned
			// bytes are incomplete.
			gzip.finish();
			return byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				gzip.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "".getBytes();
	}
}
