/*
 * Keeps the ids of read articles in a static in-memory list of strings. The list is loaded from
 * the first cached row, which holds the ids joined by commas, and is written back the same way.
 * isReadArticle and addReadArticle load the list on first use, and adding a new id also sends a
 * local ARTICLE_READ_STATE_CHANGE broadcast. Changes stay in memory until cacheReadArticles saves
 * them.
 */
package com.renrelix.android.topent.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.entity.cache.ReadArticleCacheEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 记录已读文章辅助类
 * 
 */
public class ReadArticleHelper {
	/**
	 * 文章读取状态变更的广播事件
	 */
	public final static String ARTICLE_READ_STATE_CHANGE = "ARTICLE_READ_STATE_CHANGE";
	
	/**
	 * Null until init runs. Ids are stored as decimal strings, so lookups convert the int with
	 * String.valueOf.
	 */
	private static List<String> sListArticleId;
	
	/**
	 * 初始化：从缓存中读取已读文章Id
	 */
	public static void init() {
		FinalDb db = FinalDb.create(TopEntApplication.getInstance());
		List<ReadArticleCacheEntity> readArticleCacheList = db.findAll(ReadArticleCacheEntity.class);
		if (Helper.isEmpty(readArticleCacheList)) {
			sListArticleId = new ArrayList<String>();
		} else {
			// Only the first row is read. For example, "12,40" gives the list ["12","40"].
			String articleIds = readArticleCacheList.get(0).getArticleIds();
			
			// 注意：判断非空的时候使用isEmpty方法，因为当字符串为“”的时候，isNull判别为非空，即返回false
			if (Helper.isEmpty(articleIds)) {
				sListArticleId = new ArrayList<String>();
			} else {
				String[] arrIds = articleIds.split(",");
				sListArticleId = new ArrayList<String>();
				// The ids are copied into an ArrayList because Arrays.asList is fixed-size, and a
				// later add on it would throw UnsupportedOperationException.
				sListArticleId.addAll(Arrays.asList(arrIds));
			}
		}
	}
	
	/**
	 * 判断是否已阅读
	 * @param articleId 文章Id
	 * 
	 * @return  true已阅读，false未阅读
	 */
	public static boolean isReadArticle(int articleId) {
		boolean isRead = false;

		if (Helper.isNull(sListArticleId)) {
			init();
		}
		
		if (!Helper.isEmpty(sListArticleId)) {
			try {
				isRead = sListArticleId.contains(String.valueOf(articleId));
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} 
		}
		return isRead;
	}
	
	/**
	 * 空实现，不做任何处理
	 * 
	 * @param articleId 文章Id
	 */
	public static void addReadArticle(int articleId) {
	}
	
	/**
	 * 添加已阅读的文章Id
	 * 
	 * @param articleId 文章Id
	 */
	public static void addReadArticle(Activity activity, int articleId) {
		if (Helper.isNull(sListArticleId)) {
			init();
		}
		try {
			
			// An id already recorded is skipped and sends no broadcast.
			if (!sListArticleId.contains(String.valueOf(articleId))) {
				sListArticleId.add(String.valueOf(articleId));
				
				if (Helper.isNotNull(activity)) {
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							new Intent(ReadArticleHelper.ARTICLE_READ_STATE_CHANGE));
				}
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 把已阅读文章 List 缓存
	 */
	public static void cacheReadArticles() {
		// An empty or null list writes nothing, so any stored row is left as it was.
		if (!Helper.isEmpty(sListArticleId)) {
			StringBuilder sb = new StringBuilder();
			// For example, ["12","40"] is joined as "12,40" with no trailing comma, the format
			// init splits.
			for (int i = 0; i < sListArticleId.size(); i++) {
				sb.append(sListArticleId.get(i));
				if (i != sListArticleId.size() - 1) {
					sb.append(",");
				}
			}
			 
			 ReadArticleCacheEntity entity = new ReadArticleCacheEntity();
			 entity.setArticleIds(sb.toString());
			 
			 FinalDb db = FinalDb.create(TopEntApplication.getInstance());
			 // Rows whose tag column equals the entity class's simple name are deleted before the
			 // new entity is saved.
			 db.deleteByWhere(ReadArticleCacheEntity.class, 
					 String.format("tag = '%s'", ReadArticleCacheEntity.class.getSimpleName()));
			 db.save(entity);
		}
		
	}
}
