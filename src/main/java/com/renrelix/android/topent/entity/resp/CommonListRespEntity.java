/*
 * Response bean whose fields cover several kinds of list data. Gson fills only the keys the JSON
 * carries, so one response may set articleList while another sets apps or msgList. Any key missing
 * from the JSON leaves its field null, so callers check for null rather than for an empty list.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.List;

public class CommonListRespEntity extends BaseRespEntity{

    /**
     * "ids" parses into a list of IdRespEntity objects here, while CommonMoreListReqEntity sends
     * its ids as a single string.
     */
    @SerializedName("ids")
    private List<IdRespEntity> iDs;

    @SerializedName("hotwords")
    private List<HotWordRespEntity> hotWords;

    private List<WeatherRespEntity> weathers;

    /**
     * update is a single object, not a list, and it stays null when the JSON lacks it.
     */
    private UpdateRespEntity update;

    /**
     * articlelist and articledetaillist both parse into ArticleItemRespEntity lists, so the same
     * item type, including its Parcelable support, serves both.
     */
    @SerializedName("articlelist")
    private List<ArticleItemRespEntity> articleList;

    private List<AppRespEntity> apps;

    private List<CommentRespEntity> comments;

    @SerializedName("articledetaillist")
    private List<ArticleItemRespEntity> articleItemList;

    @SerializedName("msglist")
    private List<MessageRespEntity> msgList;


    public List<IdRespEntity> getiDs() {
        return iDs;
    }

    public void setiDs(List<IdRespEntity> iDs) {
        this.iDs = iDs;
    }

    public List<HotWordRespEntity> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<HotWordRespEntity> hotWords) {
        this.hotWords = hotWords;
    }

    public List<WeatherRespEntity> getWeathers() {
        return weathers;
    }

    public void setWeathers(List<WeatherRespEntity> weathers) {
        this.weathers = weathers;
    }

    public UpdateRespEntity getUpdate() {
        return update;
    }

    public void setUpdate(UpdateRespEntity update) {
        this.update = update;
    }

    public List<ArticleItemRespEntity> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleItemRespEntity> articleList) {
        this.articleList = articleList;
    }

    public List<AppRespEntity> getApps() {
        return apps;
    }

    public void setApps(List<AppRespEntity> apps) {
        this.apps = apps;
    }

    public List<CommentRespEntity> getComments() {
        return comments;
    }

    public void setComments(List<CommentRespEntity> comments) {
        this.comments = comments;
    }

    public List<ArticleItemRespEntity> getArticleItemList() {
        return articleItemList;
    }

    public void setArticleItemList(List<ArticleItemRespEntity> articleItemList) {
        this.articleItemList = articleItemList;
    }

    public List<MessageRespEntity> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MessageRespEntity> msgList) {
        this.msgList = msgList;
    }
}
