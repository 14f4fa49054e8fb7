/*
 * Row type that remembers a user's like, dislike, favourite or vote on one target id. It stores an
 * operate code and, for votes, the chosen options in attribute. All fields have setters, so an
 * existing row can be overwritten with a new choice.
 */
package com.renrelix.android.topent.entity.resp;

/**
 * 缓存实体--用户操作结果（顶/踩、收藏、投票），FinalDb 表
 */
public class OperateResultCacheEntity {

    /**
     * 主键（FinalDb 自增）
     */
    private int id;

    /**
     * 操作对象id（文章、评论或投票id）
     */
    private int targetId;

    /**
     * 操作：1 顶/收藏，2 踩/取消收藏
     */
    private int operate;

    /**
     * 投票选择结果
     */
    private String attribute;

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
