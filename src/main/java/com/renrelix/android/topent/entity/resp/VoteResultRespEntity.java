/*
 * Response entity for one vote result medium: a description, an image address, and for videos a
 * play address plus an original play address, all read through getters.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--投票结果媒体
 */
public class VoteResultRespEntity extends BaseRespEntity {

    /**
     * 描述
     */
    private String desc;

    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 视频播放地址
     */
    private String playUrl;

    /**
     * 视频原始播放地址
     */
    private String originPlayUrl;

    /**
     * 类型：0 图片，其他为视频
     */
    private int type;

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getOriginPlayUrl() {
        return originPlayUrl;
    }

    /**
     * Only the value 0 is singled out; every nonzero value counts as video, so callers should test
     * for 0 rather than for one fixed video code.
     */
    public int getType() {
        return type;
    }
}
