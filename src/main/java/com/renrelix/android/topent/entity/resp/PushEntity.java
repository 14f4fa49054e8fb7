/*
 * Parsed extra data of a push message. tp chooses between opening an article by id, an in-app
 * page, an app url or a browser page, and webTitle is used for the notification.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 推送实体--推送消息附加数据
 */
public class PushEntity extends BaseRespEntity {

    /**
     * 类型：0 文章，1 应用内网页，2 打开应用地址，3 浏览器打开网页
     */
    private int tp;

    /**
     * 文章id
     */
    @SerializedName("articleid")
    private int articleId;

    /**
     * 应用地址
     */
    private String appUrl;

    /**
     * 网页地址
     */
    private String webUrl;

    /**
     * 通知标题
     */
    private String webTitle;

    public int getTp() {
        return tp;
    }

    /**
     * Read from the JSON key articleid through SerializedName.
     */
    public int getArticleId() {
        return articleId;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }
}
