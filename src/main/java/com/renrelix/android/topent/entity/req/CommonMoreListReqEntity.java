/*
 * Request for more items of a channel, sending iDs as one string under the key "ids" together with
 * an offline flag. channel and iDs can be changed after construction through their setters.
 * isOffLine stays as the constructor set it.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 请求更多列表实体
 */
public class CommonMoreListReqEntity extends BaseReqEntity {

    private String channel;

    @SerializedName("ids")
    private String iDs;

    @SerializedName("isoffline")
    private int isOffLine;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getiDs() {
        return iDs;
    }

    public void setiDs(String iDs) {
        this.iDs = iDs;
    }

    public CommonMoreListReqEntity(String channel, String iDs, int offLine) {
        this.channel = channel;
        this.iDs = iDs;
        this.isOffLine = offLine;
    }
}
