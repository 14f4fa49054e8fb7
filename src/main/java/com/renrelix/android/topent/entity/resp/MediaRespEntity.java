/*
 * Parsed detail-page media item: an image when url is set, otherwise a video described by a
 * thumbnail, a play url, an original play url and a description.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--详情页媒体（图片/视频）
 */
public class MediaRespEntity extends BaseRespEntity {

    /**
     * 图片地址，为空表示视频
     */
    private String url;

    /**
     * 视频缩略图地址
     */
    private String imgUrl;

    /**
     * 视频播放地址
     */
    private String playUrl;

    /**
     * 视频原始播放地址
     */
    private String originPlayUrl;

    /**
     * 描述
     */
    private String desc;

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Kept alongside playUrl so that both play addresses are available to callers.
     */
    public String getOriginPlayUrl() {
        return originPlayUrl;
    }

    public String getDesc() {
        return desc;
    }
}
