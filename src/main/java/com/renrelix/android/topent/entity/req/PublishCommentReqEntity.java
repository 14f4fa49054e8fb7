/*
 * Comment request carrying content and actId. actId is written under the mixed-case JSON key
 * "actID", not "actid" as in other requests.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 发表文章评论
 */
public class PublishCommentReqEntity extends BaseReqEntity {

    @SerializedName("actID")
    private int actId;

    private String content;

    public PublishCommentReqEntity(int actId, String content) {
        this.actId = actId;
        this.content = content;
    }
}
