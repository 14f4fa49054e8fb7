/*
 * Response for the remote resource configuration: a resource package version, an offline article
 * list, a resource update entity and the watched-words config. Gson reads the resupdate and config
 * keys into resUpdate and regardWords, while version and offline match by field name. The
 * accessors store and return the same references, so changes made to the returned LinkedList show
 * up in this object.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.LinkedList;

/**
 * 应答实体--远程资源配置
 */
public class RemoteConfigRespEntity extends BaseRespEntity
{
    /**
     * 【资源更新包版本号】
     */
    private String version;
    /**
     * 离线文章列表
     */
    private LinkedList<ResourceOfflineRespEntity> offline;
    /**
     * 资源更新文章列表
     */
    @SerializedName("resupdate")
    private ResourceUpdateRespEntity resUpdate;
    /**
     * 重点关注字符
     */
    @SerializedName("config")
    private ResourceWordRespEntity regardWords;

    /**
     * @see #version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @see #version
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * @see #offline
     */
    public LinkedList<ResourceOfflineRespEntity> getOffline()
    {
        // Declared as LinkedList rather than List, so Gson builds a LinkedList for it and callers
        // can use its queue and deque operations.
        return offline;
    }

    /**
     * @see #offline
     */
    public void setOffline(LinkedList<ResourceOfflineRespEntity> offline)
    {
        this.offline = offline;
    }

    /**
     * @see #resUpdate
     */
    public ResourceUpdateRespEntity getResUpdate()
    {
        return resUpdate;
    }

    /**
     * @see #resUpdate
     */
    public void setResUpdate(ResourceUpdateRespEntity resUpdate)
    {
        this.resUpdate = resUpdate;
    }

    /**
     * @see #regardWords
     */
    public ResourceWordRespEntity getRegardWords()
    {
        // The config JSON object becomes a ResourceWordRespEntity, which itself holds both a
        // regardWords and an updateWords string.
        return regardWords;
    }

    /**
     * @see #regardWords
     */
    public void setRegardWords(ResourceWordRespEntity regardWords)
    {
        this.regardWords = regardWords;
    }
}
