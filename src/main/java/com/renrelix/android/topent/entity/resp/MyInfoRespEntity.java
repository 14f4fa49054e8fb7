/*
 * Gson response for the user's own profile: article and app counts, level, gold, today's activity,
 * remaining daily wealth, new-message count, and a nested ConstellationRespEntity for the day's
 * horoscope. The lowercase JSON keys articlecount, appcount, leftintegral and newmsg map to
 * camel-case fields through @SerializedName, while constellation, level, gold and today match by
 * field name.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--我的个人信息
 */
public class MyInfoRespEntity extends BaseRespEntity
{
    /**
     * 个人文章数
     */
    @SerializedName("articlecount")
    private int articleCount;
    /**
     * 个人应用发布数
     */
    @SerializedName("appcount")
    private int appCount;
    /**
     * 星座运势
     */
    private ConstellationRespEntity constellation;
    /**
     * 用户等级
     */
    private int level;
    /**
     * 剩余财富值
     */
    private int gold;
    /**
     * 今日活跃值
     */
    private String today;
    /**
     * 每日剩余财富值
     */
    @SerializedName("leftintegral")
    private String leftIntegral;
    /**
     * 新消息数
     */
    @SerializedName("newmsg")
    private int newMsg;

    public int getArticleCount()
    {
        return articleCount;
    }

    public void setArticleCount(int articleCount)
    {
        this.articleCount = articleCount;
    }

    public int getAppCount()
    {
        return appCount;
    }

    public void setAppCount(int appCount)
    {
        this.appCount = appCount;
    }

    /**
     * Null when the response has no constellation object, so reading its name or star needs a
     * check first.
     */
    public ConstellationRespEntity getConstellation()
    {
        return constellation;
    }

    public void setConstellation(ConstellationRespEntity constellation)
    {
        this.constellation = constellation;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getGold()
    {
        return gold;
    }

    public void setGold(int gold)
    {
        this.gold = gold;
    }

    /**
     * today and leftIntegral are strings while gold is an int, so using the strings as numbers
     * needs parsing.
     */
    public String getToday()
    {
        return today;
    }

    public void setToday(String today)
    {
        this.today = today;
    }

    public String getLeftIntegral()
    {
        return leftIntegral;
    }

    public void setLeftIntegral(String leftIntegral)
    {
        this.leftIntegral = leftIntegral;
    }

    /**
     * newMsg stays 0 when the key is missing, so a zero cannot tell an absent count from no new
     * messages.
     */
    public int getNewMsg()
    {
        return newMsg;
    }

    public void setNewMsg(int newMsg)
    {
        this.newMsg = newMsg;
    }
}
