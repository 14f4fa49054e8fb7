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

	/** 字符串是否为 null 或长度为 0（不去空格） */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/** 集合是否为 null 或没有元素 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** 对象是否为空：字符串与集合按内容判断，其他对象为 null 即为空 */
	public static boolean isEmpty(Object obj) {
		if (obj instanceof CharSequence) {
			return isEmpty((CharSequence) obj);
		}
		if (obj instanceof Collection) {
			return isEmpty((Collection<?>) obj);
		}
		return obj == null;
	}

	/** 字符串是否不为空 */
	public static boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}

	/** 集合是否不为空 */
	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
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
