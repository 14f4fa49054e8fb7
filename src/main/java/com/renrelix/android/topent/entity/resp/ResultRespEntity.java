package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--操作结果
 */
public class ResultRespEntity extends BaseRespEntity {
}
