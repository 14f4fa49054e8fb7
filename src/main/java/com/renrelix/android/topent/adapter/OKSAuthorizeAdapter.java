/*
 * Customizes the ShareSDK authorization page and, for Sina Weibo, Tencent Weibo, QQ and QZone,
 * puts itself in front of the platform's action listener. onCreate hides the logo and the pop-up
 * animation, titles QQ and QZone pages "QQ", and swaps in this object while keeping the earlier
 * listener in backListener. Each callback restores that listener before forwarding. Only an
 * authorizing error or cancel is passed on as it is; every other outcome reaches the earlier
 * listener as an authorizing completion with null results.
 */
package com.renrelix.android.topent.adapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

/**
 * OKSAuthorizeAdapter
 * 
 *
 */
public class OKSAuthorizeAdapter extends AuthorizeAdapter implements PlatformActionListener {
    /** PlatformActionListener. */
    private PlatformActionListener backListener;

    @Override
    public void onCreate() {
        hideShareSDKLogo();
        disablePopUpAnimation();
        String platName = getPlatformName();
        // Other platforms keep their own listener, so none of the callbacks below fire for them.
        if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName) || QQ.NAME.equals(platName)
                || QZone.NAME.equals(platName)) {
            // QQ与QQ空间的授权页标题统一显示为QQ
            if (QQ.NAME.equals(platName) || QZone.NAME.equals(platName)) {
                getTitleLayout().getTvTitle().setText("QQ");
            }

            interceptPlatformActionListener(platName);
        }
    }

    /**
     * interceptPlatformActionListener
     *
     * @param platName 平台名称
     */
    private void interceptPlatformActionListener(String platName) {
        // The existing listener is read before this object replaces it, so backListener holds the
        // earlier one and not this adapter.
        Platform plat = ShareSDK.getPlatform(getActivity(), platName);
        backListener = plat.getPlatformActionListener();
        plat.setPlatformActionListener(this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // An authorizing error is passed on unchanged; an error from any other action is reported
        // as a finished authorization with no result map.
        if (action == Platform.ACTION_AUTHORIZING) {
            plat.setPlatformActionListener(backListener);
            if (backListener != null) {
                backListener.onError(plat, action, t);
            }
        } else {
            plat.setPlatformActionListener(backListener);
            if (backListener != null) {
                backListener.onComplete(plat, Platform.ACTION_AUTHORIZING, null);
            }
        }
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Both branches restore the listener and report an authorizing completion with null
        // results, whatever the action value.
        if (action == 6) {
            plat.setPlatformActionListener(backListener);
            if (backListener != null) {
                backListener.onComplete(plat, Platform.ACTION_AUTHORIZING, null);
            }
        } else {
            plat.setPlatformActionListener(backListener);
            if (backListener != null) {
                backListener.onComplete(plat, Platform.ACTION_AUTHORIZING, null);
            }
        }
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // The listener is restored before branching, so later platform events go to the earlier
        // listener even when it is null.
        plat.setPlatformActionListener(backListener);
        if (action == Platform.ACTION_AUTHORIZING) {
            if (backListener != null) {
                backListener.onCancel(plat, action);
            }
        } else {
            if (backListener != null) {
                backListener.onComplete(plat, Platform.ACTION_AUTHORIZING, null);
            }
        }
    }

}
