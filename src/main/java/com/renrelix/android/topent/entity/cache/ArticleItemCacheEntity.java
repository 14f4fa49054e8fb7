/*
 * Row type caching one article list item as JSON text against its id. Values come only from the
 * two-argument constructor, since there are no setters.
 */
package com.renrelix.android.topent.entity.cache;

/**
 * 缓存实体--离线文章列表项，FinalDb 表
 */
public class ArticleItemCacheEntity {

    /**
     * 主键（FinalDb 自增）
     */
    private int id;

    /**
     * 文章id
     */
    private int itemId;

    /**
     * 文章列表项内容（JSON）
     */
    private String itemContent;

    public ArticleItemCacheEntity() {
    }

    public ArticleItemCacheEntity(int itemId, String itemContent) {
        this.itemId = itemId;
        this.itemContent = itemContent;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemContent() {
        return itemContent;
    }
}
