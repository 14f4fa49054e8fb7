/*
 * Request naming one vote by voteId, written under the JSON key "voteid" and set once by the
 * constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 获取投票详情请求实体
 */
public class VoteDetailReqEntity extends BaseReqEntity {

    @SerializedName("voteid")
    private int voteId;

    public VoteDetailReqEntity(int voteId) {
        this.voteId = voteId;
    }
}
