/*
 * Request carrying a price and actId, with actId written under the JSON key "actid". There are no
 * getters, so both values are read only through reflection, as Gson does.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 兑换活动
 */
public class AuctionReqEntity extends BaseReqEntity {

    private int price;

    @SerializedName("actid")
    private String actId;

    public AuctionReqEntity(int price, String actId) {
        this.price = price;
        this.actId = actId;
    }
}
