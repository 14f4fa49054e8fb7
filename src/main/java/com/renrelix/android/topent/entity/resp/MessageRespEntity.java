/*
 * Parsed system message with a thumbnail, a digest and a publish time.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--系统消息
 */
public class MessageRespEntity extends BaseRespEntity {

    /**
     * 缩略图地址
     */
    private String thumbnails;

    /**
     * 消息摘要
     */
    private String digest;

    /**
     * 发布时间
     */
    @SerializedName("ptime")
    private String pTime;

    public String getThumbnails() {
        return thumbnails;
    }

    public String getDigest() {
        return digest;
    }

    /**
     * Gson reads this from the JSON key ptime through the field's SerializedName; the getter name
     * follows the field as written.
     */
    public String getpTime() {
        return pTime;
    }
}
