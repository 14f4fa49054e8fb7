/*
 * Parsed article body whose text holds HTML, read-only after parsing.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--文章正文
 */
public class ContentRespEntity extends BaseRespEntity {

    /**
     * 正文内容（HTML）
     */
    private String text;

    public String getText() {
        return text;
    }
}
