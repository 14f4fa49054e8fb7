/*
 * Response entity for a resource update: a version string plus a list of ResourceRespEntity
 * packages, whose getter hands back the held list itself, not a copy.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.List;

/**
 * 应答实体--资源更新
 */
public class ResourceUpdateRespEntity extends BaseRespEntity {

    /**
     * 资源更新版本号
     */
    private String version;

    /**
     * 资源包列表
     */
    private List<ResourceRespEntity> update;

    public String getVersion() {
        return version;
    }

    public List<ResourceRespEntity> getUpdate() {
        return update;
    }
}
