package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--投票操作结果
 */
public class OperateVoteResultRespEntity extends BaseRespEntity {
}
