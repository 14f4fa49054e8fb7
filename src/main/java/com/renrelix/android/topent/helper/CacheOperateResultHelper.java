/*
 * Stores and looks up operation-result records in the local FinalDb database, matched by targetId.
 * saveOperateResult first queries by the entity's targetId through findOperateResultCache and
 * saves only when nothing is found, so it adds no second row for a targetId it can find. Deletes
 * take a caller-supplied where clause with bound arguments.
 */
package com.renrelix.android.topent.helper;

import android.app.Activity;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.entity.resp.OperateResultCacheEntity;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 缓存操作结果值辅助类
 * 
 */
public class CacheOperateResultHelper {

	/**
	 * 记录操作结果（已缓存时不重复保存）
	 * 
	 * @param activity
	 * @param entity
	 * @return
	 */
	public static boolean saveOperateResult(Activity activity, OperateResultCacheEntity entity) {
		if (Helper.isNull(activity) || Helper.isNull(entity)) {
			// Only null input gives false. The method returns true even when a matching row
			// already existed and nothing was saved.
			return false;
		}
		List<OperateResultCacheEntity> ls = findOperateResultCache(activity, entity);
		if (!Helper.isNotEmpty(ls)) {
			FinalDb db = FinalDb.create(activity);
			db.save(entity);
		} 

		return true;
	}

	/**
	 * 删除缓存的操作结果
	 * 
	 * @param clazz
	 * @param strWhere
	 * @param bindArgs 条件中 ? 的值
	 */
	public static void deleteOperateResultByWhere(Activity activity,
			Class<OperateResultCacheEntity> clazz, String strWhere, Object... bindArgs) {
		// An empty where clause returns without deleting, so this method never issues an
		// unconditional delete.
		if (Helper.isNull(activity) || Helper.isEmpty(strWhere)) {
			return;
		}
		FinalDb.create(activity).deleteByWhere(clazz, strWhere, bindArgs);
	}

	/**
	 * 按目标Id查询操作结果缓存
	 * 
	 * @param activity
	 * @param targetId
	 */
	public static List<OperateResultCacheEntity> findOperateResultCache(Activity activity, int targetId) {
		OperateResultCacheEntity entity = new OperateResultCacheEntity();
		entity.setTargetId(targetId);
		return findOperateResultCache(activity, entity);
	}

	/**
	 * 缓存是否存在
	 *
	 */
	public static List<OperateResultCacheEntity> findOperateResultCache(Activity activity, OperateResultCacheEntity entity) {
		List<OperateResultCacheEntity> ls = null;
		// On null input this returns null, not an empty list. Only the entity's targetId takes
		// part in the query; its other fields are ignored.
		if (Helper.isNull(activity) || Helper.isNull(entity)) {
			return ls;
		} else {
			FinalDb db = FinalDb.create(activity);
			ls = db.findAllByWhere(OperateResultCacheEntity.class, String.format("targetId = %d", entity.getTargetId()));
		}
		return ls;
	}
		

}
