/*
 * Request holding only the udate string. With no setter, it stays as the constructor set it.
 */
package com.renrelix.android.topent.entity.req;

import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 频道列表请求实体
 */
public class ChannelListReqEntity extends BaseReqEntity {

    private String udate;

    public ChannelListReqEntity(String udate) {
        this.udate = udate;
    }
}
