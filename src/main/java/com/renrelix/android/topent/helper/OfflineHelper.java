/*
 * Starts and stops OfflineService and reads and writes the offline caches of article list items
 * and article details, all through one lazily created FinalDb. Rows are looked up by numeric id.
 * getOfflineArticleItem joins the cached list items into an articlelist JSON string and returns
 * the ids it could not find, so the caller can fetch only those. Both save methods delete any row
 * with the same id before saving, so they keep one row per id.
 */
package com.renrelix.android.topent.helper;

import android.content.Intent;
import android.util.Log;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.cache.ArticleItemCacheEntity;
import com.renrelix.android.topent.entity.req.ArticleDetailReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ResourceOfflineRespEntity;
import com.renrelix.android.topent.service.OfflineService;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 离线辅助类
 *
 */
public class OfflineHelper {

	public static final String TAG = OfflineHelper.class.getSimpleName();
	
	/**
	 * 更新 离线状态的广播Action
	 */
	public static final String ACTION_UPDATE_OFFLINE_STATUS = "com.renrelix.android.topent.intent.UPDATE_OFFLINE_STATUS";
	
	/**
	 * 离线完成Action
	 */
	public static final String ACTION_OFFLINE_FINISH = "com.renrelix.android.topent.intent.OFFLINE_FINISH";
		
	/**
	 * 参数：离线状态
	 */
	public static final String EXTRA_OFFLINE_STATUS = "EXTRA_OFFLINE_STATUS";
	
	/**
	 * Intent extra key under which startOffline passes the channel list to the service.
	 */
	public static final String EXTRA_OFFLINE_CHANNELS = "EXTRA_OFFLINE_CHANNELS";
	
	/**
	 * Created on first use by getFinalDb and shared by every method here.
	 */
	private static FinalDb sDb;
	/**
	 * 启动离线服务
	 */
	public static void startOffline() {
		Intent toOffline = new Intent(TopEntApplication.getInstance(), OfflineService.class);
		// The offline channels from remote config are passed to the service as a Parcelable
		// ArrayList, the type OfflineService reads back with getParcelableArrayListExtra.
		toOffline.putParcelableArrayListExtra(EXTRA_OFFLINE_CHANNELS,
				new ArrayList<ResourceOfflineRespEntity>(RemoteConfigHelper.getOfflineChannels()));
		TopEntApplication.getInstance().startService(toOffline);
	}
	
	/**
	 * 停止离线服务
	 */
	public static void stopOffline() {
		Intent toOffline = new Intent(TopEntApplication.getInstance(), OfflineService.class);
		TopEntApplication.getInstance().stopService(toOffline);
	}
	
	/**
	 * 获取离线的文章详细内容
	 * 
	 * @param reqEntity
	 * @return
	 */
	public static String getOfflineArticleDetail(ArticleDetailReqEntity reqEntity) {
		// Returns "" for a null request or when nothing is cached. When rows exist, only the first
		// row's content is used.
		String articleDetail = "";
		if (Helper.isNull(reqEntity)) {
			return articleDetail;
		}
		
		List<ArticleDetailCacheEntity> ls = getFinalDb().findAllByWhere(ArticleDetailCacheEntity.class, 
				String.format("articleId=%d", reqEntity.getArticleId()));
		if (Helper.isNotEmpty(ls)) {
			articleDetail = ls.get(0).getArticleContent();
		}
		
		return articleDetail;
	}
	
	/**
	 * 获取离线的文章列表项
	 * 
	 * @param reqEntity
	 * @return
	 */
	public static MoreListCache getOfflineArticleItem(CommonMoreListReqEntity reqEntity)  {
		MoreListCache cache = null;
		
		if (Helper.isNull(reqEntity)) {
			return cache;
		}
		
		cache = new MoreListCache();
		// The ids are expected as comma-separated integers. A non-numeric or blank entry makes
		// Integer.valueOf throw NumberFormatException, which is not caught in this method.
		String remainderIdsStr = reqEntity.getiDs();
		StringBuilder cachedListSB = new StringBuilder("{\"articlelist\":[");
		int initLength = cachedListSB.length();
		
		/*
		 * 在缓存中把请求中IDs找到的文章列表项保存下来，并把请求中剩下的未保存Id返回给调用处
		 */
		String[] ids = remainderIdsStr.split(",");
		int size = ids.length;
		List<ArticleItemCacheEntity> ls = null;
		// E.g. ids "3,7,9" with 3 and 9 cached: the remainder goes ",3,7,9," to ",7,9," to ",7,",
		// then "7", and the list becomes "[A3,A9]". The commas around each id keep 3 from
		// matching inside 13.
		remainderIdsStr = ",".concat(remainderIdsStr).concat(",");
		for (int i = 0; i < size; i++) {
			ls = getFinalDb().findAllByWhere(ArticleItemCacheEntity.class, 
					String.format("itemId=%d", Integer.valueOf(ids[i])));
			if (Helper.isNotEmpty(ls)) {
				String item = ls.get(0).getItemContent();
				if (Helper.isNotEmpty(item)) {
					cachedListSB.append(item);

					// A comma follows every found item except the last id's. If the last id is not
					// cached, the trailing comma is left in place and removed below.
					if (i != size - 1) {
						cachedListSB.append(",");
					}
					remainderIdsStr = remainderIdsStr.replace(",".concat(ids[i]).concat(","), ",");
				}
			}
		}
		
		// If nothing was found, cachedList stays null rather than becoming an empty list string.
		if (cachedListSB.length() > initLength) {
			String cachedListStr = cachedListSB.toString();
			if (cachedListStr.endsWith(",")) {
				cachedListStr = cachedListStr.substring(0, cachedListStr.length() - 1);
			}
			
			cache.cachedList = cachedListStr.concat("]}");
		}
		
		// Example: with ids "3,9" both cached, the remainder goes from ",3,9," to ",9," to ",",
		// and stripping the commas leaves "", so a fully cached request returns an empty
		// remainder.
		cache.remainderIds = remainderIdsStr.replaceAll("^,+|,+$", "");
		
		return cache;
	}
	
	/**
	 * 保存到文章项缓存数据库
	 * 
	 * @param entity 文章项缓存实体类
	 */
	public static void saveToArticleItemDb(ArticleItemCacheEntity entity) {
		// The delete runs before the save so the new row is not removed along with the old one for
		// the same itemId.
		getFinalDb().deleteByWhere(ArticleItemCacheEntity.class, String.format("itemId=%d", entity.getItemId()));
		getFinalDb().save(entity);
	}
	
	/**
	 * 保存到文章详细缓存数据库
	 * 
	 * @param entity 文章详细缓存实体类
	 */
	public static void saveToArticleDetailDb(ArticleDetailCacheEntity entity) {
    	getFinalDb().deleteByWhere(ArticleDetailCacheEntity.class, String.format("articleId=%d", entity.getArticleId()));
		getFinalDb().save(entity);
	}
	
	/**
	 * 判断文章是否存在于文章项缓存数据库
	 * 
	 * @param id 文章id
	 * @return
	 */
	public static boolean isExistInArticleItemDb(String id) {
		boolean isExist = false;
		
    	try {
    		// Integer.valueOf throws NumberFormatException on null or non-numeric text. That case
    		// is logged and reported as not existing rather than thrown to the caller.
    		isExist = Helper.isNotEmpty(getFinalDb().findAllByWhere(ArticleItemCacheEntity.class, 
    				String.format("itemId=%d", Integer.valueOf(id))));
    	} catch (NumberFormatException e) {
			Log.e(TAG, "isExistInArticleItemDb() -- 文章id转换为int出错，id为：" + id);
    	}
		
		return isExist;
	}
	
	/**
	 * 判断文章是否存在于文章详细缓存数据库
	 * 
	 * @param id 文章id
	 * @return
	 */
	public static boolean isExistInArticleDetailDb(String id) {
		boolean isExist = false;
		
    	try {
    		// Same handling as isExistInArticleItemDb, but the query runs against the article
    		// detail table by articleId.
    		isExist = Helper.isNotEmpty(getFinalDb().findAllByWhere(ArticleDetailCacheEntity.class, 
    				String.format("articleId=%d", Integer.valueOf(id))));
    	} catch (NumberFormatException e) {
			Log.e(TAG, "isExistInArticleDetailDb() -- 文章id转换为int出错，id为：" + id);
    	}
		
		return isExist;
	}
	
	/**
	 * 
	 * 更多列表缓存类
	 *
	 */
	public static class MoreListCache {
		/**
		 * 缓存的列表
		 */
		public String cachedList = null;
		/**
		 * 剩下后，未被缓存的列表对应的Ids
		 */
		public String remainderIds;
	}
	
	/**
	 * The database is created lazily from the application instance, so callers need no Context.
	 */
	private static FinalDb getFinalDb() {
		if (Helper.isNull(sDb)) {
			sDb = FinalDb.create(TopEntApplication.getInstance());
		}
		return sDb;
	}
}
