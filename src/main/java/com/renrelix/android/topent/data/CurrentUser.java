/*
 * Holds the signed-in user as a process-wide singleton that can be rebuilt from JSON kept in
 * preferences under KEY_CURRENT_USER_INFO. getInstance lazily creates an empty object. born()
 * keeps the current user or reloads the saved JSON, while born(String) parses new JSON and saves
 * it only when it carries a gao7UserId. killSelf drops both the user and the saved record, and a
 * user counts as present only when getGao7UserId() is non-null. setMyInfoRespEntity saves the
 * whole singleton again, and getTencentInstance builds a cached Tencent client from its own
 * preference keys.
 */
package com.renrelix.android.topent.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.JsonHelper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.entity.resp.MyInfoRespEntity;
import com.tencent.tauth.Tencent;

public class CurrentUser {

    /**
     * Log tag used by born(String) when the parsed user is not usable.
     */
    private static final String TAG = CurrentUser.class.getSimpleName();
    /**
     * The one shared user that born, born(String), killSelf and getInstance read or replace;
     * because it is static, an instance fetched earlier can stop being the one these methods act
     * on after a reload.
     */
    private static CurrentUser me;
    /**
     * Cached Tencent client built once by getTencentInstance; later calls return it without
     * reading the stored tokens again.
     */
    private static Tencent sTencent;

    /**
     * Gao7公共帐号ID
     */
    @SerializedName("gao7UserID")
    private String gao7UserId;

    /**
     * BBS公共帐号ID
     */
    @SerializedName("bbsUserID")
    private String bbsUserId;

    /**
     * 公共帐号用户码（即：用户编码）
     */
    @SerializedName("userCode")
    private String userCode;

    /**
     * 微博头像
     */
    @SerializedName("avatarurl")
    private String avatarurl;

    /**
     * 微博头像
     */
    @SerializedName("profileImageUrl")
    private String profileImageUrl;

    /**
     * 微博头像（大图）
     */
    @SerializedName("avatarLarge")
    private String avatarLarge;

    /**
     * 用户微博昵称
     */
    @SerializedName("nickName")
    private String nickName;

    /**
     * 用户获取微博信息方式
     */
    @SerializedName("weiboMode")
    private String weiboMode;

    /**
     * 登录标识
     */
    @SerializedName("loginKey")
    private String loginKey;

    /**
     * 设备码
     */
    @SerializedName("token")
    private String token;

    /**
     * BBS贴吧帐号绑定标识
     */
    @SerializedName("bbsBind")
    private String bbsBind;

    /**
     * 用户描述
     */
    @SerializedName("Description")
    private String description;

    /**
     * 用户微博个人中心地址
     */
    @SerializedName("ProfileUrl")
    private String profileUrl;

    /**
     * 微博帐号access_token
     */
    @SerializedName("accessToken")
    private String accessToken;

    /**
     * 微博帐号access_token过期时间
     */
    @SerializedName("expiresIn")
    private String expiresIn;

    /**
     * 登录类型
     */
    @SerializedName("logintype")
    private String logintype;

    @SerializedName("userdesc")
    private String userDesc;

    /**
     * Kept with the user; setMyInfoRespEntity writes the singleton to preferences whenever this is
     * set to a non-null value.
     */
    private MyInfoRespEntity myInfoRespEntity;

    /**
     * Returns true when a usable user exists. It checks the in-memory singleton first and reads
     * the saved JSON only if that singleton is missing or lacks a gao7UserId. It always works on
     * the static me, whichever instance it is called on.
     */
    public boolean born() {
        boolean livable = false;

        if (Helper.isNotNull(me) && Helper.isNotNull(me.getGao7UserId())) {
            livable = true;
        } else {
            // Restore the user saved in preferences
            String memento = PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_INFO");
            // The parse result overwrites me before it is checked, so a saved record without a
            // gao7UserId still replaces the previous instance.
            me = JsonHelper.fromJson(memento, CurrentUser.class);

            if (Helper.isNotNull(me) && Helper.isNotNull(me.getGao7UserId())) {
                livable = true;
            }
        }

        return livable;
    }

    /**
     * Replaces the singleton with the parsed memento and saves that exact string only when the
     * result has a gao7UserId. A null memento skips parsing, logs the error and leaves me
     * unchanged.
     */
    public boolean born(String memento) {
        boolean livable = false;

        if (Helper.isNotNull(memento)) {
            me = JsonHelper.fromJson(memento, CurrentUser.class);

            if (Helper.isNotNull(me) && Helper.isNotNull(me.getGao7UserId())) {
                livable = true;
            }
        }

        if (!livable) {
            Log.e(TAG, "尼玛，流产了！！！");
        } else {
            // The raw input string is stored, not a re-serialization of me, so the record keeps
            // the caller's JSON until setMyInfoRespEntity next writes toJson(me) over it.
            PreferencesHelper.getInstance().putString("KEY_CURRENT_USER_INFO", memento);
        }

        return livable;
    }

    /**
     * Drops the singleton and overwrites the saved record, so a later getInstance returns a fresh
     * user with every field null. The Tencent client and its tencent_* preference keys are left
     * untouched.
     */
    public void killSelf() {
        me = null;
        PreferencesHelper.getInstance().putString("KEY_CURRENT_USER_INFO", "");
    }

    /**
     * Creates the Tencent client on first call and restores the saved session only when both an
     * open id and an access token are stored. The stored expiry is read as an absolute time in
     * seconds and converted to the seconds remaining: a stored 5000 with the clock at 2000 s gives
     * 3000.
     */
    public static Tencent getTencentInstance() {
        if (Helper.isNull(sTencent)) {
            sTencent = Tencent.createInstance("YOUR_QQ_APP_ID", TopEntApplication.getInstance());
            String openId = PreferencesHelper.getInstance().getString("tencent_open_id");
            // Defaults to "0" when missing, which makes the remaining time negative. A non-numeric
            // stored value makes Long.valueOf throw NumberFormatException.
            String expires_in = PreferencesHelper.getInstance().getString("tencent_expires_in", "0");
            String access_token = PreferencesHelper.getInstance().getString("tencent_access_token");

            if (Helper.isNotEmpty(openId) && Helper.isNotEmpty(access_token)) {
                // Reads the open id key again instead of reusing openId; both give the same value.
                sTencent.setOpenId(PreferencesHelper.getInstance().getString("tencent_open_id"));

                // Remaining lifetime in seconds
                long expiresTime = Long.valueOf(expires_in) - (System.currentTimeMillis() / 1000);
                sTencent.setAccessToken(PreferencesHelper.getInstance().getString("tencent_access_token"), String.valueOf(expiresTime));
            }
        }

        return sTencent;
    }

    /**
     * @return the gao7UserId
     */
    public String getGao7UserId() {
        return gao7UserId;
    }

    /**
     * @param gao7UserId
     *            the gao7UserId to set
     */
    public void setGao7UserId(String gao7UserId) {
        this.gao7UserId = gao7UserId;
    }

    /**
     * @return the bbsUserId
     */
    public String getBbsUserId() {
        return bbsUserId;
    }

    /**
     * @param bbsUserId
     *            the bbsUserId to set
     */
    public void setBbsUserId(String bbsUserId) {
        this.bbsUserId = bbsUserId;
    }

    /**
     * @return the userCode
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * @param userCode
     *            the userCode to set
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * @return the profileImageUrl
     */
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * @param profileImageUrl
     *            the profileImageUrl to set
     */
    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * @return the avatarLarge
     */
    public String getAvatarLarge() {
        return avatarLarge;
    }

    /**
     * @param avatarLarge
     *            the avatarLarge to set
     */
    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    /**
     * @return the nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * @param nickName
     *            the nickName to set
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * @return the weiboMode
     */
    public String getWeiboMode() {
        return weiboMode;
    }

    /**
     * @param weiboMode
     *            the weiboMode to set
     */
    public void setWeiboMode(String weiboMode) {
        this.weiboMode = weiboMode;
    }

    /**
     * @return the loginKey
     */
    public String getLoginKey() {
        return loginKey;
    }

    /**
     * @param loginKey
     *            the loginKey to set
     */
    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token
     *            the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the bbsBind
     */
    public String getBbsBind() {
        return bbsBind;
    }

    /**
     * @param bbsBind
     *            the bbsBind to set
     */
    public void setBbsBind(String bbsBind) {
        this.bbsBind = bbsBind;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the profileUrl
     */
    public String getProfileUrl() {
        return profileUrl;
    }

    /**
     * @param profileUrl
     *            the profileUrl to set
     */
    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken
     *            the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @return the expiresIn
     */
    public String getExpiresIn() {
        return expiresIn;
    }

    /**
     * @param expiresIn
     *            the expiresIn to set
     */
    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * @return the avatarurl
     */
    public String getAvatarurl() {
        return avatarurl;
    }

    /**
     * @param avatarurl
     *            the avatarurl to set
     */
    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    /**
     * @return the logintype
     */
    public String getLogintype() {
        return logintype;
    }

    /**
     * @param logintype
     *            the logintype to set
     */
    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    /**
     * @return the userDesc
     */
    public String getUserDesc() {
        return userDesc;
    }

    /**
     * @param userDesc
     *            the userDesc to set
     */
    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    /**
     * @return the myInfoRespEntity
     */
    public MyInfoRespEntity getMyInfoRespEntity() {
        return myInfoRespEntity;
    }

    /**
     * @param myInfoRespEntity
     *            the myInfoRespEntity to set
     */
    public void setMyInfoRespEntity(MyInfoRespEntity myInfoRespEntity) {
        this.myInfoRespEntity = myInfoRespEntity;

        // Only a non-null entity triggers a save; setting it to null changes memory alone.
        if (Helper.isNotNull(myInfoRespEntity)) {
            // Serializes the static me, not this, so calling it on an instance other than the
            // current singleton stores the singleton's state.
            PreferencesHelper.getInstance().putString("KEY_CURRENT_USER_INFO", JsonHelper.toJson(me));
        }
    }

    /**
     * Constructor
     */
    private CurrentUser() {
    }

    /**
     * Creates an empty user on first use or after killSelf. Every field starts null, so born()
     * reports it as not usable until data is loaded.
     */
    public static CurrentUser getInstance() {
        if (Helper.isNull(me)) {
            me = new CurrentUser();
        }

        return me;
    }

}
