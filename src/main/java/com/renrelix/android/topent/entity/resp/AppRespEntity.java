/*
 * Parsed favourite app entry with name, icon url, price and description, all read-only after
 * parsing.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--收藏的应用
 */
public class AppRespEntity extends BaseRespEntity {

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 应用图标地址
     */
    private String iconUrl;

    /**
     * 应用价格
     */
    private String price;

    /**
     * 应用简介
     */
    private String comment;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The price is a string, so whatever text the response gives is shown unchanged.
     */
    public String getPrice() {
        return price;
    }

    public String getComment() {
        return comment;
    }
}
