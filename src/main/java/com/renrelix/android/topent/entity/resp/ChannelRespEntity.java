/*
 * Parsed channel with a display name, an identifier and a data type that chooses between a local
 * channel and a web page at dataUrl. It also carries an update count and an update time.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--频道
 */
public class ChannelRespEntity extends BaseRespEntity {

    /**
     * 频道显示名称
     */
    private String name;

    /**
     * 频道标识，如 appent_top
     */
    private String channelName;

    /**
     * 数据类型：1 本地频道，其他为网页
     */
    private int dataType;

    /**
     * 网页频道地址
     */
    private String dataUrl;

    /**
     * 更新数目
     */
    private int num;

    /**
     * 更新时间
     */
    private String udate;

    public String getName() {
        return name;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public int getNum() {
        return num;
    }

    /**
     * num is the only field with a setter, so it is the one value callers can change after
     * parsing.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getUdate() {
        return udate;
    }
}
