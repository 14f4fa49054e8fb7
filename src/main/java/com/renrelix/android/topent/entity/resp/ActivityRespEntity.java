/*
 * Parsed activity advertisement carrying an image, a target url and a type code that selects how
 * the url is opened.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--活动广告
 */
public class ActivityRespEntity extends BaseRespEntity {

    /**
     * 广告图片地址
     */
    private String image;

    /**
     * 活动地址
     */
    private String url;

    /**
     * 类型：0 应用内网页，1 浏览器打开（下载），2/3 活动页
     */
    private int type;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
