/*
 * Parses one vote item: the vote parameter string from the key voteinfo and a nested
 * VoteProjectRespEntity with the project's response data.
 */
package com.renrelix.android.topent.entity.resp;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--投票列表--投票项目数据解析
 */
public class VoteDetailRespEntity extends BaseRespEntity
{
    /**
     * 投票参数
     */
    @SerializedName("voteinfo")
    private String voteInfo;
    /**
     * 投票项目应答数据
     */
    private VoteProjectRespEntity project;

    /**
     * @see #voteInfo
     */
    public String getVoteInfo()
    {
        // Returned exactly as the server sent it; reading any structure inside the string is left
        // to the caller.
        return voteInfo;
    }

    /**
     * @see #voteInfo
     */
    public void setVoteInfo(String voteInfo)
    {
        this.voteInfo = voteInfo;
    }

    /**
     * @see #project
     */
    public VoteProjectRespEntity getProject()
    {
        // Null when the response has no project object.
        return project;
    }

    /**
     * @see #project
     */
    public void setProject(VoteProjectRespEntity project)
    {
        this.project = project;
    }
}
