/*
 * Presents a bottom share sheet and sends the chosen target to ShareSDK's OnekeyShare, a direct
 * Tencent Weibo API post, the clipboard or the system chooser. shareToPlatform stores the context,
 * text and image URL in static fields, and each platform button reads them back. When an image URL
 * is set, the post image is downloaded first, and mDownLoadCallBack resumes the share from those
 * same fields. Results come back through mShareActionListener or TQQApiListener, and both show a
 * success or failure popup through TopEntOperateHelper on the stored context. Because the state is
 * static, each shareToPlatform call replaces what an earlier, still-pending download will share.
 */
package com.renrelix.android.topent.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ResourceHelper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	
	/**
	 * Share sheet returned by DialogHelper; every button on it dismisses it after acting,
	 * including the image branch, which closes it while the download is still running.
	 */
	private static Dialog mCustomShareDialog;
	private static TextView mTxvSina;
	private static TextView mTxvTencent;
	private static TextView mTxvWeChat;
	private static TextView mTxvWeChatMoments;
	private static TextView mTxvCopy;
	private static TextView mTxvMore;
	private static Button mBtnCancel;
	
	/**
	 * Context from the latest shareToPlatform call; the callbacks cast it to Activity for popups
	 * and runOnUiThread.
	 */
	private static Context mContext;
	/**
	 * ShareSDK platform name set by the clicked button, kept here because the download callback
	 * runs later and receives no platform.
	 */
	private static String mPlatform;
	private static String mShareContent;
	private static String mImageUrl;
	
	/**
	 * from == 1 only adds an analytics event; any other value skips it and behaves the same
	 * otherwise. A null context returns before anything is inflated or stored.
	 */
	public static void shareToPlatform(Context context, final String shareContent, final String imageUrl, int from) {
		// 如果context为空，则不做任何操作
		if (Helper.isNull(context)) {
			return;
		}
		
		// 统计事件：友盟统计分享事件
		if (from == 1) {
			ProjectHelper.sendUMengEvent(context, "004", "分享");
		} 
		
		View view  = LayoutInflater.from(context).inflate(R.layout.custom_share_dialog, null);
		
		mContext = context;
		mTxvSina		 		= (TextView) view.findViewById(R.id.txv_platform_sina);
		mTxvTencent	 			= (TextView) view.findViewById(R.id.txv_platform_tencent);
		mTxvWeChat				= (TextView) view.findViewById(R.id.txv_platform_wechat);
		mTxvWeChatMoments		= (TextView) view.findViewById(R.id.txv_platform_wechatmoments);
		mTxvCopy				= (TextView) view.findViewById(R.id.txv_platform_copy);
		mTxvMore				= (TextView) view.findViewById(R.id.txv_platform_more);
		
		
		mBtnCancel				= (Button)   view.findViewById(R.id.btn_platform_cancel);
		
		mCustomShareDialog  = DialogHelper.showCustomDialog(context, view, Gravity.BOTTOM, 1f);
		// Stored statically because mDownLoadCallBack gets only the URL and must rebuild the whole
		// share from these fields.
		mShareContent = shareContent;
		
		mImageUrl = imageUrl;
		
		// 新浪微博分享
		mTxvSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All four SDK buttons share this pattern: an empty image URL shares text at once;
				// otherwise the image is downloaded, a spinner is shown and mDownLoadCallBack
				// continues the share.
				mPlatform = SinaWeibo.NAME;
				
				// 分享的帖子图片为空，则直接分享，否则先下载帖子小图
				if (Helper.isEmpty(mImageUrl)) {
					showShare(mContext, mPlatform, mShareContent, mShareActionListener);
				} else {
					// The spinner shown next takes TopEntOperateHelper's single dialog slot, and
					// onSuccess or onFail clears it later.
					WebImageHelper.startDownLoadImg(imageUrl, mDownLoadCallBack);
					
					// 显示加载中动画
					TopEntOperateHelper.showLoadingProgress((Activity) mContext);
				}
				mCustomShareDialog.dismiss();
			}
		});
		
		// 腾讯微博分享
		mTxvTencent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tencent Weibo follows the same path, but showShare hands it to
				// shareToTencentWeibo instead of showing OnekeyShare.
				mPlatform = TencentWeibo.NAME;
				
				// 分享的帖子图片为空，则直接分享，否则先下载帖子小图
				if (Helper.isEmpty(mImageUrl)) {
					showShare(mContext, mPlatform, mShareContent, mShareActionListener);
				} else {
					WebImageHelper.startDownLoadImg(imageUrl, mDownLoadCallBack);
					
					// 显示加载中动画
					TopEntOperateHelper.showLoadingProgress((Activity) mContext);
				}
				mCustomShareDialog.dismiss();
			}
		});
		
		// 微信分享
		mTxvWeChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPlatform = Wechat.NAME;
				// 分享的帖子图片为空，则直接分享，否则先下载帖子小图
				if (Helper.isEmpty(mImageUrl)) {
					showShare(mContext, mPlatform, mShareContent, mShareActionListener);
				} else {
					WebImageHelper.startDownLoadImg(imageUrl, mDownLoadCallBack);
					
					// 显示加载中动画
					TopEntOperateHelper.showLoadingProgress((Activity) mContext);
				}
				mCustomShareDialog.dismiss();
			}
		});
		
		// 微信朋友圈分享
		mTxvWeChatMoments.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPlatform = WechatMoments.NAME;
				// 分享的帖子图片为空，则直接分享，否则先下载帖子小图
				if (Helper.isEmpty(mImageUrl)) {
					showShare(mContext, mPlatform, mShareContent, mShareActionListener);
				} else {
					WebImageHelper.startDownLoadImg(imageUrl, mDownLoadCallBack);
					
					// 显示加载中动画
					TopEntOperateHelper.showLoadingProgress((Activity) mContext);
				}
				mCustomShareDialog.dismiss();
			}
		});
		
		// 复制到剪切板
		mTxvCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies only the text; the image URL is not included.
				AppHelper.copyToClipboard(shareContent);
				ToastHelper.showToast(R.string.toast_copy_success);
				mCustomShareDialog.dismiss();
			}
		});
		
		// 其他方式
		mTxvMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text-only ACTION_SEND chooser; the image is not attached on this path.
				shareToMore(context, ResourceHelper.getString(R.string.title_share_to), shareContent);
				mCustomShareDialog.dismiss();
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomShareDialog.dismiss();
			}
		});
	}
    
    // 下载图片回调接口实现
    private static WebImageHelper.DownLoadCallBack mDownLoadCallBack = new WebImageHelper.DownLoadCallBack() {
		
		// Ignores the url argument and rebuilds the share from mImageUrl, which showShare maps to
		// its local cache file.
		@Override
		public void onSuccess(String url, Object... params) {
			// 关闭加载中动画
			TopEntOperateHelper.dismissProgressDialog();
			showShare(mContext, mPlatform, mShareContent, mImageUrl, mShareActionListener);
		}
		
		@Override
		public void onLoading(long count, Object... params) {
		}
		
		// No share is attempted on a failed download; the spinner is replaced by a failure popup.
		@Override
		public void onFail(String cause, Object... params) {
			// 关闭加载中动画，提示分享失败
			TopEntOperateHelper.dismissProgressDialog();
			TopEntOperateHelper.showOperateResult((Activity) mContext, R.string.toast_share_failed, R.drawable.ic_operate_fail);
		}
	};
	
	// 分享到社交网络的动作监听
	private static PlatformActionListener mShareActionListener = new PlatformActionListener() {
		
		// Posts the popup through runOnUiThread so it is shown on the UI thread whichever thread
		// delivers the callback; a null stored context shows nothing.
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// 不为空才执行
			if (!Helper.isNull(mContext)) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						TopEntOperateHelper.showOperateResult((Activity) mContext, 
				    			R.string.toast_share_failed,
				    			R.drawable.ic_operate_fail);
					}
				});
			}
		}
		
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// 不为空才执行
			if (!Helper.isNull(mContext)) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						TopEntOperateHelper.showOperateResult((Activity) mContext, 
								R.string.toast_share_success,
								R.drawable.ic_operate_success);
					}
				});
			}
		}
		
		// Cancelling shows no popup.
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
	
	/**
	* @Description: 不带图片分享
	* @param context
	* @param platform
	* @param shareContent
	 */
	private static void showShare(Context context, String platform, String shareContent, PlatformActionListener listener) {
		// An empty string is the overload's marker for no image.
		showShare(context, platform, shareContent, "", listener);
	}
    
    /**
     * 调用ShareSDK执行分享
     * 
     * @param context
     * @param platform 指定直接分享平台名称
     * @param shareContent 分享的内容
     * @param imageUrl 分享图片的地址，为空则不分享图片
     * @param listener 分享结果监听
     */
	private static void showShare(Context context, String platform, String shareContent, String imageUrl, PlatformActionListener listener) {
		// 如果context为空，则不做任何操作
		if (Helper.isNull(context)) {
			return;
		}
        
        final OnekeyShare oks = new OnekeyShare();
        
        oks.setText(shareContent);
        
        // 必须，用于设置操作按钮事件监听，来获取当前操作是否成功
        oks.setCallback(listener);
        // With a null platform no direct platform is set on OnekeyShare.
        if(platform != null) {
        	oks.setPlatform(platform);
		}
        
        // imageUrl must not be null here; "" means no image. The path given is the download's
        // local cache file, not the remote URL.
        if(!imageUrl.equals("")){
        	String shareImage = WebImageHelper.getImageCachePath(imageUrl);
    		oks.setImagePath(shareImage);
        }
        
        // 启动分享
        if (TencentWeibo.NAME.equals(platform)) {
        	shareToTencentWeibo(context, shareContent, WebImageHelper.getImageCachePath(imageUrl));
		} else {
			oks.show(context);
		}
    }
	
	/**
	 * 功能：分享到腾讯微博
	 *
	 * @param context
	 * @param shareContent
	 * @param imagePath
	 */
	public static void shareToTencentWeibo(Context context, String shareContent, String imagePath) {
		// 分享的内容不为空，则执行
		if (!Helper.isNull(shareContent)) {
			// 判断用户是否登录
			if (CurrentUser.getTencentInstance().ready(context)) {
				// Posts only when the Tencent session reports ready; otherwise the user gets a
				// toast and is sent to the login screen with a flag in the bundle.
				ToastHelper.showToast(R.string.hint_sharing);
				Bundle bundle = new Bundle();
				// 返回格式
				bundle.putString("format", "json");
				// 发表微博的内容
				bundle.putString("content", shareContent);
				// 读取图片字节文件
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				// decodeFile returns null for a missing or unreadable file, so the post then goes
				// out as text only.
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encoded as JPEG at quality 40 before being placed in the request bundle.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
					byte[] buff = baos.toByteArray();
					// 发表微博的图片
					bundle.putByteArray("pic", buff);
				}
				// 异步发表，结果由TQQApiListener回调
				CurrentUser.getTencentInstance().requestAsync("t/add_pic_t",	bundle, "POST", new TQQApiListener(), null);
				// Recycling right after requestAsync is possible because toByteArray has already
				// copied the pixels into the bundle's byte array.
				if (bitmap != null) {
					bitmap.recycle();
				}
			} else {
				ToastHelper.showToast(R.string.hint_login_first);
				Bundle b = new Bundle();
				b.putBoolean("KEY_PERFORM_CLICK_TENCENT", true);
				ProjectHelper.switchToDetailActivity(context, UserToLoginFragment.class.getName(), b);
			}
		}
		
	}
	
	/**
	 * 功能：跳转到第三方应用分享
	 *
	 * @param context
	 * @param title 标题，多用于email和信息
	 * @param shareContent
	 */
	private static void shareToMore(Context context, String title, String shareContent) {
		// 分享的内容不为空，则执行
		if (!Helper.isNull(shareContent)) {
			// The title is used both as the subject extra and as the chooser heading.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/*");	
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
			context.startActivity(Intent.createChooser(shareIntent, title));
		}
	}
	
	/**
	 * Ignores the response body: onComplete always shows success, and each exception callback
	 * shows the same failure popup on the stored context.
	 */
	private static class TQQApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject jsonObject, Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_success,
	    			R.drawable.ic_operate_success);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			TopEntOperateHelper.showOperateResult((Activity) mContext,
	    			R.string.toast_share_failed,
	    			R.drawable.ic_operate_fail);
		}
		
	}
}
