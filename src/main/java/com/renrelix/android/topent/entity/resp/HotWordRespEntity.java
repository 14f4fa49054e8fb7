/*
 * Parsed hot search word with a flag code for its badge, a type code that chooses an article, an
 * in-app page or the browser, and the target url.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--热词
 */
public class HotWordRespEntity extends BaseRespEntity {

    /**
     * 热词
     */
    private String word;

    /**
     * 标识：1 热，2 新，其他为普通
     */
    private int flag;

    /**
     * 类型：1 应用内文章，2 应用内网页，3 浏览器打开
     */
    private int type;

    /**
     * 链接地址
     */
    private String url;

    public String getWord() {
        return word;
    }

    public int getFlag() {
        return flag;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
