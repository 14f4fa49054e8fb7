/*
 * Response bean for one article's detail, filled by Gson from JSON keys that the @SerializedName
 * annotations map onto camel-case fields. Besides scalar counts and flags, it holds nested
 * content, attribute and related-item objects. Every getter hands back the stored reference, so a
 * caller that changes a returned list changes this entity.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.List;

public class ArticleDetailRespEntity extends BaseRespEntity {

    private String title;
    private String source;
    private int remark;
    private String digest;

    @SerializedName("ptime")
    private String pTime;

    @SerializedName("articletype")
    private int articleType;

    @SerializedName("articleid")
    private int articleId;

    @SerializedName("upcount")
    private int upCount;

    @SerializedName("comcount")
    private int comCount;

    /**
     * isCollected, isShowCom and isFm are ints, not booleans. Gson fills them only from numeric
     * JSON values, and a JSON true or false under these keys fails to parse.
     */
    @SerializedName("iscollected")
    private int isCollected;

    @SerializedName("sharecontent")
    private String shareContent;

    @SerializedName("downcount")
    private int downCount;

    @SerializedName("sourceurl")
    private String sourceUrl;

    @SerializedName("isshowcom")
    private int isShowCom;

    @SerializedName("isfm")
    private int isFm;

    /**
     * Nested objects and lists stay null when their key is absent from the JSON, so check for null
     * before reading them.
     */
    private ContentRespEntity content;

    private List<ContentAttributeRespEntity> attribute;

    /**
     * The JSON key "relatenews" maps to the field relateNewses. The element type of each list
     * decides how Gson parses its entries.
     */
    @SerializedName("relatenews")
    private List<RelateNewsRespEntity> relateNewses;

    @SerializedName("relateapps")
    private List<RelateAppRespEntity> relateApps;

    @SerializedName("relatecoms")
    private List<CommentRespEntity> relateComs;

    /**
     * Unlike the other related items, "relatefm" maps to a single object, not a list, despite the
     * plural field name.
     */
    @SerializedName("relatefm")
    private RelateFmRespEntity relateFms;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getRemark() {
        return remark;
    }

    public void setRemark(int remark) {
        this.remark = remark;
    }

    /**
     * pTime keeps the raw "ptime" string; no date parsing happens here.
     */
    public String getpTime() {
        return pTime;
    }

    public void setpTime(String pTime) {
        this.pTime = pTime;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getComCount() {
        return comCount;
    }

    public void setComCount(int comCount) {
        this.comCount = comCount;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getIsShowCom() {
        return isShowCom;
    }

    public void setIsShowCom(int isShowCom) {
        this.isShowCom = isShowCom;
    }

    public int getIsFm() {
        return isFm;
    }

    public void setIsFm(int isFm) {
        this.isFm = isFm;
    }

    public ContentRespEntity getContent() {
        return content;
    }

    public void setContent(ContentRespEntity content) {
        this.content = content;
    }

    public List<ContentAttributeRespEntity> getAttribute() {
        return attribute;
    }

    /**
     * Setters store the passed reference as is, including null.
     */
    public void setAttribute(List<ContentAttributeRespEntity> attribute) {
        this.attribute = attribute;
    }

    public List<RelateNewsRespEntity> getRelateNewses() {
        return relateNewses;
    }

    public void setRelateNewses(List<RelateNewsRespEntity> relateNewses) {
        this.relateNewses = relateNewses;
    }

    public List<RelateAppRespEntity> getRelateApps() {
        return relateApps;
    }

    public void setRelateApps(List<RelateAppRespEntity> relateApps) {
        this.relateApps = relateApps;
    }

    public List<CommentRespEntity> getRelateComs() {
        return relateComs;
    }

    public void setRelateComs(List<CommentRespEntity> relateComs) {
        this.relateComs = relateComs;
    }

    public RelateFmRespEntity getRelateFms() {
        return relateFms;
    }

    public void setRelateFms(RelateFmRespEntity relateFms) {
        this.relateFms = relateFms;
    }
}
