/*
 * Holds the wealth figures reported after login: today's wealth as a string and the total as an
 * int, read from the keys wealth and totalWealth.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;

public class LoginReportRespEntity {

    /**
     * 今日的财富
     */
    @SerializedName("wealth")
    public String wealth;
    /**
     * 总共的财富
     */
    @SerializedName("totalWealth")
    public int totlalWealth;

    public String getWealth() {
        return wealth;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }

    /**
     * The accessors keep the field's spelling, but the JSON key is still totalWealth because of
     * the annotation.
     */
    public int getTotlalWealth() {
        return totlalWealth;
    }

    public void setTotlalWealth(int totlalWealth) {
        this.totlalWealth = totlalWealth;
    }
}
