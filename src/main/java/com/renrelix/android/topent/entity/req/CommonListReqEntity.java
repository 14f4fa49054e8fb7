/*
 * Request for a channel's list, with three constructors that each fill a different subset of
 * fields. Any field a constructor skips keeps its default, so the first constructor leaves both
 * isOffLine and articleId at 0.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 通用列表请求实体
 */
public class CommonListReqEntity extends BaseReqEntity {

    private String channel;

    @SerializedName("lc_id")
    private String localId;

    @SerializedName("isoffline")
    private int isOffLine;

    @SerializedName("articleid")
    private int articleId;

    private String udate;

    public String getChannel() {
        return channel;
    }

    public CommonListReqEntity(String channel, String localId, String udate) {
        this.channel = channel;
        this.localId = localId;
        this.udate = udate;
    }

    /**
     * The overload is chosen by argument order. ("news", 5, "a", "u") lands here and sets
     * articleId to 5, while ("news", "a", 1, "u") picks the next constructor and sets isOffLine to
     * 1.
     */
    public CommonListReqEntity(String channel, int articleId, String localId, String udate) {
        this.channel = channel;
        this.articleId = articleId;
        this.localId = localId;
        this.udate = udate;
    }

    public CommonListReqEntity(String channel, String localId, int offLine, String udate) {
        this.channel = channel;
        this.localId = localId;
        this.isOffLine = offLine;
        this.udate = udate;
    }
}
