package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--相关应用
 */
public class RelateAppRespEntity extends BaseRespEntity {
}
