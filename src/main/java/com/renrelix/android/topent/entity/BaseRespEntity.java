package com.renrelix.android.topent.entity;

/**
 * 所有结果实体的基类
 */
public class BaseRespEntity {
}
