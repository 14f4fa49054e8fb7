/*
 * Parsed result of an exchange or bid: a result code where 1 means success, a message to show and
 * the gold count after the operation.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--活动操作结果（兑换/竞拍）
 */
public class OperateActivityRespEntity extends BaseRespEntity {

    /**
     * 操作结果：1 成功
     */
    private int result;

    /**
     * 结果提示
     */
    private String resultTitle;

    /**
     * 操作后的金币数
     */
    private int gold;

    public int getResult() {
        return result;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public int getGold() {
        return gold;
    }
}
