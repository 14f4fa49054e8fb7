/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: null and empty checks.
 */
package com.renrelix.android.fw2.utils;

import java.util.Collection;
import java.util.Random;

/** 空值判断等通用方法 */
public class Helper {

	private static final Random RANDOM = new Random();

	/** 是否为 null */
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/** 是否不为 null */
	public static boolean isNotNull(Object obj) {
		return obj != null;
	}

	/** 对象是否为空：字符串长度为 0（不去空格）、集合没有元素，其他对象为 null 即为空 */
	public static boolean isEmpty(Object obj) {
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		return obj == null;
	}

	/** 对象是否不为空 */
	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** 随机数，范围 [0, n) */
	public static int getRandomNum(int n) {
		return RANDOM.nextInt(n);
	}
}
