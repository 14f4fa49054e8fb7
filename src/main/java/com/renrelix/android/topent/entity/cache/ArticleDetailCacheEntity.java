/*
 * Row type for caching an article's detail response as JSON text keyed by article id, with an
 * auto-increment primary key that no shown method exposes.
 */
package com.renrelix.android.topent.entity.cache;

/**
 * 缓存实体--离线文章详情，FinalDb 表
 */
public class ArticleDetailCacheEntity {

    /**
     * 主键（FinalDb 自增）
     */
    private int id;

    /**
     * 文章id
     */
    private int articleId;

    /**
     * 文章详情应答内容（JSON）
     */
    private String articleContent;

    /**
     * The empty constructor allows an object to be created first and filled through the setters.
     */
    public ArticleDetailCacheEntity() {
    }

    public ArticleDetailCacheEntity(int articleId, String articleContent) {
        this.articleId = articleId;
        this.articleContent = articleContent;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }
}
