/*
 * Request carrying cName and msgUdate, written under the JSON keys "cname" and "msgudate". Both
 * are set once by the constructor.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 我的信息
 */
public class MyInfoReqEntity extends BaseReqEntity {

    @SerializedName("cname")
    private String cName;

    @SerializedName("msgudate")
    private String msgUdate;

    public MyInfoReqEntity(String cName, String msgUdate) {
        this.cName = cName;
        this.msgUdate = msgUdate;
    }
}
