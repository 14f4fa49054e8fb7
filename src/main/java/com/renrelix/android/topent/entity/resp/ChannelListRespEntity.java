/*
 * Parsed channel list response: the channels plus one update time for the whole list, both
 * read-only after parsing.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.List;

/**
 * 应答实体--频道列表
 */
public class ChannelListRespEntity extends BaseRespEntity {

    /**
     * 频道列表
     */
    private List<ChannelRespEntity> channels;

    /**
     * 更新时间
     */
    private String udate;

    public List<ChannelRespEntity> getChannels() {
        return channels;
    }

    public String getUdate() {
        return udate;
    }
}
