/*
 * Gson response entity holding a constellation name and its star rating; MyInfoRespEntity nests it
 * as its constellation field, so it is filled when that response is parsed.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--星座运势--今日运势
 */
public class ConstellationRespEntity extends BaseRespEntity
{
    /**
     * 星座
     */
    @SerializedName("cname")
    private String cName;
    /**
     * 星级
     */
    private double star;

    public String getcName()
    {
        return cName;
    }

    public void setcName(String cName)
    {
        this.cName = cName;
    }

    public double getStar()
    {
        return star;
    }

    public void setStar(double star)
    {
        this.star = star;
    }
}
