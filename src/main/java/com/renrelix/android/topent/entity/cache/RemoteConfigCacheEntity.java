/*
 * Row type that holds the remote configuration response as raw JSON text in content.
 */
package com.renrelix.android.topent.entity.cache;

/**
 * 缓存实体--远程配置，FinalDb 表
 */
public class RemoteConfigCacheEntity {

    /**
     * 主键（FinalDb 自增）
     */
    private int id;

    /**
     * 远程配置应答内容（JSON）
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
