/*
 * Response entity for one question in a vote project: its title, a selection type and the list of
 * VoteOptionRespEntity options, returned as the held list.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.List;

/**
 * 应答实体--投票子项目（问题）
 */
public class VoteSubProjectRespEntity extends BaseRespEntity {

    /**
     * 问题标题
     */
    private String title;

    /**
     * 类型：1 单选，2 多选
     */
    private int type;

    /**
     * 选项列表
     */
    private List<VoteOptionRespEntity> options;

    public String getTitle() {
        return title;
    }

    /**
     * Single or multiple choice is carried as a plain int, so any value other than those listed in
     * the field comment passes through unchecked.
     */
    public int getType() {
        return type;
    }

    public List<VoteOptionRespEntity> getOptions() {
        return options;
    }
}
