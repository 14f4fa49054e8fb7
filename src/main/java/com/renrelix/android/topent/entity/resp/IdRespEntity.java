/*
 * Parsed article id, kept as a string.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--文章id
 */
public class IdRespEntity extends BaseRespEntity {

    /**
     * 文章id
     */
    private String id;

    public String getId() {
        return id;
    }

    /**
     * 只返回id，列表toString后即为 "1, 2, 3" 形式的id串
     */
    @Override
    public String toString() {
        // Returns null when the id is missing, so string concatenation prints null for such an
        // entry.
        return id;
    }
}
