/*
 * Request pairing an operate code with softId, which is written to JSON as "softid". Both values
 * are set once by the constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 用户收藏应用
 */
public class CollectAppReqEntity extends BaseReqEntity {

    private int operate;

    @SerializedName("softid")
    private String softId;

    public CollectAppReqEntity(int operate, String softId) {
        this.operate = operate;
        this.softId = softId;
    }
}
