/*
 * Response entity for weather: a location held in country and a temperature held in low, both
 * plain strings passed on unparsed.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--天气
 */
public class WeatherRespEntity extends BaseRespEntity {

    /**
     * 地点
     */
    private String country;

    /**
     * 气温
     */
    private String low;

    public String getCountry() {
        return country;
    }

    public String getLow() {
        return low;
    }
}
