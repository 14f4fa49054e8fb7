/*
 * Request carrying an int id and a cz string. OperateCommentReqEntity extends this class and
 * reuses both fields.
 */
package com.renrelix.android.topent.entity.req;

import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 操作文章
 */
public class OperateArticleReqEntity extends BaseReqEntity {

    private int id;

    private String cz;

    public OperateArticleReqEntity(int id, String cz) {
        this.id = id;
        this.cz = cz;
    }
}
