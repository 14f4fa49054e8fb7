/*
 * Response entity for one vote option: its title and vote count, read through getters; count stays
 * 0 when it is never set.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--投票选项
 */
public class VoteOptionRespEntity extends BaseRespEntity {

    /**
     * 选项标题
     */
    private String title;

    /**
     * 选项票数
     */
    private int count;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
