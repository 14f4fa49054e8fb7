/*
 * Has the same id and cz fields as its parent and passes them straight to the parent constructor.
 */
package com.renrelix.android.topent.entity.req;

/**
 * 操作评论
 */
public class OperateCommentReqEntity extends OperateArticleReqEntity {
    public OperateCommentReqEntity(int id, String cz) {
        super(id, cz);
    }
}
