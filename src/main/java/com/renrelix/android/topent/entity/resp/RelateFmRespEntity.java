/*
 * Parsed related radio item holding a background image url and the audio url, both read-only after
 * parsing.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--相关电台
 */
public class RelateFmRespEntity extends BaseRespEntity {

    /**
     * 背景图片地址
     */
    private String image;

    /**
     * 音频地址
     */
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
