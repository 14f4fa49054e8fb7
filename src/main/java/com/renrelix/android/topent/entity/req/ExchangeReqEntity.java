/*
 * Request carrying only actId, written under the JSON key "actid" and set once by the constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 积分兑换
 */
public class ExchangeReqEntity extends BaseReqEntity {

    @SerializedName("actid")
    private String actId;

    public ExchangeReqEntity(String actId) {
        this.actId = actId;
    }
}
