/*
 * Parsed error message holder; callers read error to tell a failure from a success.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--错误信息
 */
public class ErrorRespEntity extends BaseRespEntity {

    /**
     * 错误信息，为空表示没有错误
     */
    private String error;

    public String getError() {
        return error;
    }
}
