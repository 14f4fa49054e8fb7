/*
 * Parsed related news link with its title and url, both read-only after parsing.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--相关新闻
 */
public class RelateNewsRespEntity extends BaseRespEntity {

    /**
     * 新闻标题
     */
    private String title;

    /**
     * 新闻地址
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
