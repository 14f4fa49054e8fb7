package com.renrelix.android.topent.entity.req;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 操作文章
 */
public class OperateArticleReqEntity extends BaseRespEntity {

    private int id;

    private String cz;

    public OperateArticleReqEntity(int id, String cz) {
        this.id = id;
        this.cz = cz;
    }
}
