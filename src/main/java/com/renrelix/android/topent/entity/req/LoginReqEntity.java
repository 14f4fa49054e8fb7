/*
 * Login request whose constructor takes four caller values. It hard-codes gact to 166 and access
 * to 2 on every instance, so the caller cannot choose either. Only userCode carries an explicit
 * @SerializedName.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 用户登陆实体类
 */
public class LoginReqEntity extends BaseReqEntity {

    private int mode;

    private int access;

    @SerializedName("userCode")
    private String userCode;

    private String remind_in;

    private String access_token;

    private int gact;

    public LoginReqEntity(int mode, String userCode, String remind_in, String access_token) {
        this.gact = 166;
        this.mode = mode;
        this.access = 2;
        this.userCode = userCode;
        this.remind_in = remind_in;
        this.access_token = access_token;
    }
}
