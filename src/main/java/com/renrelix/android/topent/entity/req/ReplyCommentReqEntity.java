/*
 * Reply request with the same "actID" and content fields as PublishCommentReqEntity, plus parId
 * written under the key "parid". All three are set once by the constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 文章评论回复
 */
public class ReplyCommentReqEntity extends BaseReqEntity {

    @SerializedName("actID")
    private int actId;

    private String content;

    @SerializedName("parid")
    private int parId;

    public ReplyCommentReqEntity(int actId, String content, int parId) {
        this.actId = actId;
        this.content = content;
        this.parId = parId;
    }
}
