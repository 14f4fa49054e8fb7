/*
 * Response entity at the top of a vote tree: sub-projects (questions) each hold
 * VoteOptionRespEntity options, and result holds VoteResultRespEntity media. voteTotal is the
 * overall count. showResult is an int flag, and this class gives its values no meaning.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.List;

/**
 * 应答实体--投票项目
 */
public class VoteProjectRespEntity extends BaseRespEntity {

    /**
     * 总票数
     */
    private int voteTotal;

    /**
     * 是否显示结果
     */
    private int showResult;

    /**
     * 投票子项目（问题）列表
     */
    private List<VoteSubProjectRespEntity> subProjects;

    /**
     * 投票结果媒体列表
     */
    private List<VoteResultRespEntity> result;

    public int getVoteTotal() {
        return voteTotal;
    }

    public int getShowResult() {
        return showResult;
    }

    public List<VoteSubProjectRespEntity> getSubProjects() {
        return subProjects;
    }

    public List<VoteResultRespEntity> getResult() {
        return result;
    }
}
