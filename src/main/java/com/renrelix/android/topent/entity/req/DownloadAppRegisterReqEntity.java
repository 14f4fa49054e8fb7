/*
 * Request carrying a single softId, written under the JSON key "softid" and set once by the
 * constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 用户下载应用注册
 */
public class DownloadAppRegisterReqEntity extends BaseReqEntity {

    @SerializedName("softid")
    private String softId;

    public DownloadAppRegisterReqEntity(String softId) {
        this.softId = softId;
    }
}
