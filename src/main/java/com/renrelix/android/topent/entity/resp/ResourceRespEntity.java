/*
 * Response entity describing one resource package: its name, an update marker and a download
 * address, all read through getters, with no code in the class that assigns them.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--资源包
 */
public class ResourceRespEntity extends BaseRespEntity {

    /**
     * 资源名称：bgimg 或 html
     */
    private String resName;

    /**
     * 资源更新标识
     */
    private String update;

    /**
     * 资源包下载地址
     */
    private String downloadUrl;

    public String getResName() {
        return resName;
    }

    public String getUpdate() {
        return update;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
