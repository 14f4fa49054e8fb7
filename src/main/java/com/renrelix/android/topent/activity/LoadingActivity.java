/*
 * Shows a full-screen splash image, then opens HomeActivity after a delay, and meanwhile asks the
 * server for splash and ad settings. onCreate builds the image view, starts a LoadingThread and
 * sends the update request. The thread sleeps, then blocks while the activity is paused, and only
 * then starts HomeActivity and finishes this screen. The server reply is parsed into preference
 * values (update time, ad URL and type, display seconds, picture site). The image's click handler
 * and the thread read some of these values back.
 */
package com.renrelix.android.topent.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 *  显示一张图片一般2秒,然后进实际的入口界面.
 *  并且对后台发来的广告进行相应的操作.
 *  
 */
public class LoadingActivity extends BaseFragmentActivity {
	
	/**
	 * Fallback display time in seconds, used when the stored KEY_LOADING_TIME reads 0, for example
	 * when the server omitted or zeroed "timer".
	 */
	private static final int LOADING_TIME_OUT = 2;
	
	//加载画面线程
	private LoadingThread mLoadingThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全屏显示 去除通知栏和最上面的区域
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setupImmersiveMode();
		// Passing 0 for both animations removes the transition when this screen appears.
		overridePendingTransition(0, 0);
		// 此页面禁止左右滑动返回
		setSwipeBackEnable(false);
		// 显示界面
		getSupportActionBar().hide();
		// The view must exist before the thread starts, because the thread may finish this
		// activity after its delay.
		showLoadingPic();
		
		// 开启线程
		mLoadingThread = new LoadingThread();
		mLoadingThread.start();
		
		// 请求更新资源
		String storedUpdateTime = PreferencesHelper.getInstance().getString("KEY_LOADING_PIC_UPDATETIME", "0");
		// "0" is the default when no update time has been stored yet; the request runs
		// asynchronously, so the splash delay does not wait for it.
		requestUpdateResource(storedUpdateTime);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Wakes the thread if it is blocked in pauseThread, so the switch to HomeActivity happens
		// once the screen is visible again.
		if (Helper.isNotNull(mLoadingThread)) {
			mLoadingThread.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		// Sets the pause flag before the activity pauses, so a thread whose delay ends now waits
		// instead of starting HomeActivity in the background.
		if (Helper.isNotNull(mLoadingThread)) {
			mLoadingThread.onPause();
		}
		super.onPause();
	}

	/**
	 * Back is swallowed so the splash cannot be dismissed; only the thread closes it.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * 显示加载画面
	 */
	private void showLoadingPic() {
		ImageView imvLoading = new ImageView(this);
		imvLoading.setScaleType(ImageView.ScaleType.FIT_XY);
		// The whole full-screen image is the ad tap target.
		imvLoading.setOnClickListener(mAdClickListener);
		
		// 优先显示download下来图片.其次显示res中文件
		String loadingPicPath = AppHelper.getBaseFilePath().concat("cover.jpg");
		File file = new File(loadingPicPath);
		if (file.exists()) {
			Bitmap loadingBmp = BitmapFactory.decodeFile(loadingPicPath);
			imvLoading.setImageBitmap(loadingBmp);
		} else {
			imvLoading.setBackgroundResource(R.drawable.bg_loading_default);
		}
		setContentView(imvLoading);
	}
	
	/**
	 * 请求更新资源
	 */
	private void requestUpdateResource(final String storedUpdateTime) {
		Map<String,String> params = new HashMap<String, String>();
        params.put("gact", "128");
        if ("0".equals(storedUpdateTime)) {
        	 params.put("update", storedUpdateTime);
        }
        RequestEntity entity = new RequestEntity.Builder()
        										.setGact(128)
        										.setRequestHeader(ProjectHelper.getUserAgent1())
        										.setUrl("https://api.example/gact.ashx")
        										.setRequestParamsMap(params).getRequestEntity();
        // Both callbacks return false; on error nothing is parsed, so the stored preferences stay
        // as they were.
        RequestHelper.post(entity, new ResponseListener() {

                @Override
                public boolean onResponseSuccess(int gact, String response, Object... addition) {
                	processLoadingResult(response, storedUpdateTime);
                    return false;
                }

                @Override
                public boolean onResponseError(int gact, String response, VolleyError error, Object... addition) {
                	return false;
                }
        });
  }
	
	/**
	 * 解析处理加载结果
	 */
	private void processLoadingResult(String result, String historyTime) {
		String picUrl = null;
		String updateTime = null;
		int adShowTime = 0;
		String adUrl = "";
		int adType = 0;
		
		if (!Helper.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				picUrl = object.optString("PUrl");
				updateTime = object.optString("UDate");
				adShowTime = object.optInt("timer");
				adType = object.optInt("adType");
				adUrl = object.optString("adUrl");
			} catch (JSONException e) {
				// A parse failure keeps any fields read before the failure; the rest keep their
				// defaults (null, 0, "").
				e.printStackTrace();
			}
			
			// Values are saved only when the server time is non-empty and differs from the stored
			// one; e.g. stored "0" and a non-empty UDate other than "0" stores every field, while
			// an unchanged UDate stores nothing.
			if (!Helper.isEmpty(updateTime) && !historyTime.equals(updateTime)) {
				// 更新的时间设置为当前服务器的更新的时间
				PreferencesHelper.getInstance().putString("KEY_LOADING_PIC_UPDATETIME", updateTime);
				// 资源已经更新
				PreferencesHelper.getInstance().putBoolean("KEY_LOADING_IS_UPDATETIME_CHANGED", true);
				// ad url 设置成当前服务器设定的
				PreferencesHelper.getInstance().putString("KEY_LOADING_AD_URL", adUrl);
				// ad 类型
				PreferencesHelper.getInstance().putInt("KEY_LOADING_AD_TYPE", adType);
				// 展示时间
				PreferencesHelper.getInstance().putInt("KEY_LOADING_TIME", adShowTime);
				
				// 如果有图片地址,那么设置图片下载的站点
				if (Helper.isNotEmpty(picUrl)) {
					// An empty PUrl leaves any previously stored download site in place.
					PreferencesHelper.getInstance().putString("KEY_LOADING_PIC_DOWNLOAD_SITE", picUrl);
				}
			}
		}
	}
	
	/**
	 * 显示广告界面的点击事件
	 */
	private View.OnClickListener mAdClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int type =  PreferencesHelper.getInstance().getInt("KEY_LOADING_AD_TYPE");
			String url = PreferencesHelper.getInstance().getString("KEY_LOADING_AD_URL");
			// With no stored ad URL, a tap does nothing regardless of the type.
			if (Helper.isEmpty(url)) {
				return;
			}
			
			// Type 1 hands the URL to any app that can view it, type 2 opens it in the in-app web
			// detail screen, and every other type is ignored.
			switch(type) {
			case 1:
				// 打开浏览器
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				Bundle bundle = new Bundle();
				bundle.putString("KEY_WEB_DETAIL_URL", url);
				ProjectHelper.switchToDetailActivity(LoadingActivity.this, WebNavigationFragment.class.getName(), bundle);
				break;
			}
		}
	};
	
	/**
	 * 沉浸模式.不会在触摸显示系统UI.并且最大化利用屏幕.
	 */
	private void setupImmersiveMode(){
		// Each flag is added only from the API level that defines it: 14 for hiding navigation, 16
		// for fullscreen, 19 for sticky immersive.
		if (Build.VERSION.SDK_INT >= 11) {
			final View decorView = getWindow().getDecorView();
			int uiOptions = decorView.getSystemUiVisibility();

			if (Build.VERSION.SDK_INT >= 14) {
				uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= 16) {
				uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= 19) {
				uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	/**
	 * 加载启动画面线程 <br>
	 */
	public class LoadingThread extends Thread {
		/**
		 * mPauseLock guards mIsPauseFlag and is the monitor that onResume notifies and pauseThread
		 * waits on.
		 */
		private Object mPauseLock = new Object();
		private boolean mIsPauseFlag = false;

		public LoadingThread() {
			super();
		}
		
		public void onPause() {
			synchronized (mPauseLock) {
				mIsPauseFlag = true;
			}
		}

		public void onResume() {
			synchronized (mPauseLock) {
				// 暂停状态值
				mIsPauseFlag = false;
				mPauseLock.notifyAll();
			}
		}

		/**
		 * Blocks the loading thread while the flag is set, until onResume clears it and calls
		 * notifyAll.
		 */
		private synchronized void pauseThread() {
			synchronized (mPauseLock) {
				if (mIsPauseFlag) {
					try {
						mPauseLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void run() {
			try {
				// 获取展示时间
				int timeOut = PreferencesHelper.getInstance().getInt("KEY_LOADING_TIME");
				// The delay comes from the stored server timer; e.g. a stored 0 gives 2 s (2000
				// ms), and a stored 5 gives 5000 ms.
				if (timeOut == 0) {
					timeOut = LOADING_TIME_OUT;
				}
				// 等待展示时间(秒)
				Thread.sleep(timeOut * 1000);
				// The pause check comes after the sleep, so a pause during the delay only holds
				// the thread once the delay has ended.
				pauseThread();
				
				Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from HomeActivity does
				// not return here.
				LoadingActivity.this.finish();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
