/*
 * Wraps the list of more products; Gson fills moreProductList from the JSON key MoreSoftList, and
 * each element becomes a MoreProductItemRespEntity.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 应答实体--更多产品列表
 */
public class MoreProductRespEntity
{

    /**
     * 【服务端参数】 更多产品列表
     */
    @SerializedName("MoreSoftList")
    private List<MoreProductItemRespEntity> moreProductList;

    /**
     * Returns null rather than an empty list when the key was absent.
     */
    public List<MoreProductItemRespEntity> getMoreProductList()
    {
        return moreProductList;
    }

    public void setMoreProductList(List<MoreProductItemRespEntity> moreProductList)
    {
        this.moreProductList = moreProductList;
    }
}
