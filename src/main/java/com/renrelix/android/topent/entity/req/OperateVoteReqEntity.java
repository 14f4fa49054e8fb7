/*
 * Vote request carrying a result string and voteId, with voteId written under the JSON key
 * "voteid". Both are set once by the constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 投票请求实体类
 */
public class OperateVoteReqEntity extends BaseReqEntity {

    private String result;

    @SerializedName("voteid")
    private int voteId;

    public OperateVoteReqEntity(String result, int voteId) {
        this.result = result;
        this.voteId = voteId;
    }
}
