/*
 * Keeps one cached response string per tag in a FinalDb table of ChannelListCacheEntity rows, and
 * can measure or wipe all cached data. Writes and reads both go through findByTag, which scans
 * every row. The size adds the files under the internal and external cache directories to the
 * UTF-8 bytes of every cached content. Cleaning empties those directories and deletes the rows.
 * For sizing and cleaning, the FinalDb is created from the context instead of being passed in.
 */
package com.renrelix.android.topent.helper;

import android.content.Context;

import com.renrelix.android.fw2.utils.Helper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 缓存辅助类
 * 频道列表的应答内容按标签（频道名等）存入数据库，供无网络时首屏显示；
 * 统计并清除缓存（应用缓存目录中的图片等文件与频道列表缓存）。
 */
public class CacheHelper {

	/**
	 * 缓存频道列表的应答内容，同一标签只保留最新一份
	 *
	 * @param db FinalDb
	 * @param tag 标签（频道名等）
	 * @param content 应答内容
	 */
	public static void cacheChannelCommonList(FinalDb db, String tag, String content) {
		// A null db or an empty tag makes the call a no-op.
		if (Helper.isNull(db) || Helper.isEmpty(tag)) {
			return;
		}

		ChannelListCacheEntity entity = findByTag(db, tag);
		// No row for this tag yet: insert one; otherwise overwrite the existing row's content, so
		// each tag keeps exactly one row. A null content is stored as given.
		if (Helper.isNull(entity)) {
			entity = new ChannelListCacheEntity();
			entity.setTag(tag);
			entity.setContent(content);
			db.save(entity);
		} else {
			entity.setContent(content);
			db.update(entity);
		}
	}

	/**
	 * 读取缓存的频道列表应答内容
	 *
	 * @param db FinalDb
	 * @param tag 标签（频道名等）
	 * @return 应答内容，没有缓存时为""
	 */
	public static String obtainChannelCommonList(FinalDb db, String tag) {
		// Every miss returns the empty string, never null: bad arguments, no row, or a row with
		// null content.
		if (Helper.isNull(db) || Helper.isEmpty(tag)) {
			return "";
		}

		ChannelListCacheEntity entity = findByTag(db, tag);
		if (Helper.isNull(entity) || Helper.isNull(entity.getContent())) {
			return "";
		}
		return entity.getContent();
	}

	/**
	 * 获取缓存大小
	 *
	 * @param context Context
	 * @return 便于阅读的大小，如 "1.2 MB"
	 */
	public static String getCacheSize(Context context) {
		// getExternalCacheDir can return null when external storage is unavailable; getFileSize
		// counts a null directory as 0.
		long size = getFileSize(context.getCacheDir()) + getFileSize(context.getExternalCacheDir());

		List<ChannelListCacheEntity> list = FinalDb.create(context).findAll(ChannelListCacheEntity.class);
		for (ChannelListCacheEntity entity : list) {
			if (Helper.isNotEmpty(entity.getContent())) {
				// Content is counted by its UTF-8 byte length; for example, a 3-character Chinese
				// string adds 9 bytes, not 3.
				size += entity.getContent().getBytes(Charset.forName("UTF-8")).length;
			}
		}
		return ProjectHelper.getFriendlySize(size, true);
	}

	/**
	 * 清除所有缓存（耗时操作，在工作线程调用）
	 *
	 * @param context Context
	 */
	public static void cleanAllCache(Context context) {
		// The cache directories themselves are kept; only their contents are removed, through
		// deleteChildren.
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
		FinalDb.create(context).deleteByWhere(ChannelListCacheEntity.class, null);
	}

	/**
	 * Returns the first row whose tag equals the given one exactly (case-sensitive), or null. tag
	 * must be non-null, which both callers check first.
	 */
	private static ChannelListCacheEntity findByTag(FinalDb db, String tag) {
		// 行数很少（每个频道一行），取出全部再按标签比较，不拼接SQL
		List<ChannelListCacheEntity> list = db.findAll(ChannelListCacheEntity.class);
		for (ChannelListCacheEntity entity : list) {
			if (tag.equals(entity.getTag())) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Recursive: a plain file adds its length, and a directory adds the sum of its children. A
	 * missing file, or a directory whose listFiles returns null, adds 0.
	 */
	private static long getFileSize(File file) {
		if (Helper.isNull(file) || !file.exists()) {
			return 0L;
		}
		if (file.isFile()) {
			return file.length();
		}

		long size = 0L;
		File[] children = file.listFiles();
		if (Helper.isNotNull(children)) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Depth-first: each subdirectory is emptied before its own delete call, because File.delete
	 * cannot remove a non-empty directory. Failed deletes are ignored.
	 */
	private static void deleteChildren(File dir) {
		if (Helper.isNull(dir) || !dir.isDirectory()) {
			return;
		}

		File[] children = dir.listFiles();
		if (Helper.isNull(children)) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteChildren(child);
			}
			child.delete();
		}
	}

	/**
	 * 缓存实体--频道列表应答内容
	 */
	public static class ChannelListCacheEntity {
		private int id;

		/** 标签（频道名等） */
		private String tag;

		/** 应答内容 */
		private String content;

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
