/*
 * Reports an update time string and the number of updated products; count stays 0 and udate stays
 * null when the response leaves them out.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--更多产品更新数
 */
public class UpdateRespEntity extends BaseRespEntity
{
    /**
     * 【更新时间】
     */
    private String udate;
    /**
     * 【更新的产品数目】
     */
    private int count;

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * udate is kept as raw text, not parsed into a date.
     */
    public String getUdate()
    {
        return udate;
    }

    public void setUdate(String udate)
    {
        this.udate = udate;
    }
}
