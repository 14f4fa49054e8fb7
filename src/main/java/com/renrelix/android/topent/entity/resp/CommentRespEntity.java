/*
 * Parsed comment or reply with the author's nickname and avatar, the text, the time and the vote
 * counts. Unlike most response entities it has setters for everything except reviewId, so a
 * comment can be built or adjusted in memory.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--评论
 */
public class CommentRespEntity extends BaseRespEntity {

    /**
     * 评论id
     */
    private int reviewId;

    /**
     * 评论类型：1 评论，2 回复
     */
    private int reviewType;

    /**
     * 评论者昵称
     */
    private String nickName;

    /**
     * 评论者头像地址
     */
    private String profileImageUrl;

    /**
     * 评论内容
     */
    private String reviewContent;

    /**
     * 评论时间
     */
    private String udate;

    /**
     * 顶的数目
     */
    @SerializedName("upcount")
    private int upCount;

    /**
     * 踩的数目
     */
    @SerializedName("downcount")
    private int downCount;

    public int getReviewId() {
        return reviewId;
    }

    public int getReviewType() {
        return reviewType;
    }

    public void setReviewType(int reviewType) {
        this.reviewType = reviewType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public String getUdate() {
        return udate;
    }

    public void setUdate(String udate) {
        this.udate = udate;
    }

    /**
     * Gson fills this from the JSON key upcount through the SerializedName on the field, so
     * renaming the field leaves parsing intact.
     */
    public int getUpCount() {
        return upCount;
    }

    /**
     * The setters change counts only in memory; nothing here sends them back.
     */
    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    /**
     * Likewise read from the JSON key downcount.
     */
    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }
}
