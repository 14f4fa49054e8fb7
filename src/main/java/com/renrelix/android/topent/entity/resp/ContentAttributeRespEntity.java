/*
 * Key/value attribute holder that pairs a string key with a MediaRespEntity value; the setters
 * store the references as given and the getters return them.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 详情页属性
 */
public class ContentAttributeRespEntity extends BaseRespEntity
{
    private String key;
    private MediaRespEntity value;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public MediaRespEntity getValue()
    {
        return value;
    }

    public void setValue(MediaRespEntity value)
    {
        this.value = value;
    }
}
