/*
 * Row type that holds all read article ids in a single comma-separated string, tagged by default
 * with the class's simple name.
 */
package com.renrelix.android.topent.entity.cache;

/**
 * 缓存实体--已读文章id，FinalDb 表
 */
public class ReadArticleCacheEntity {

    /**
     * 主键（FinalDb 自增）
     */
    private int id;

    /**
     * 标识，默认为类名（删除旧记录时按此查找）
     */
    private String tag = ReadArticleCacheEntity.class.getSimpleName();

    /**
     * 已读文章id，逗号分隔
     */
    private String articleIds;

    public String getArticleIds() {
        return articleIds;
    }

    public void setArticleIds(String articleIds) {
        this.articleIds = articleIds;
    }
}
