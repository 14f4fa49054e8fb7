package com.renrelix.android.topent.entity;

/**
 * 所有请求实体的基类
 */
public class BaseReqEntity {
}
