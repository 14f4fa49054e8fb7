/*
 * Main screen that swaps channel fragments in the frl_home container, showing one at a time and
 * hiding the previous one, and that opens the sliding layout's left menu and the user-avatar
 * secondary menu. onCreate shows the top channel, posts a device registration, starts an update
 * check, may start a background download of the cover image and initialises remote config. The
 * offline-download dialog is created lazily. showOfflineDialog starts the download,
 * upDataOfflineProgress takes progress entities and adds their bytes to mOfflineDownloaded, and
 * stopOffline dismisses the dialog, resets that total and stops the download. The back key exits
 * only on a second press within two seconds.
 */
package com.renrelix.android.topent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.BitmapUtil;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.OfflineStatusEntity;
import com.renrelix.android.topent.entity.resp.ChannelRespEntity;
import com.renrelix.android.topent.fragment.HomePageFragment;
import com.renrelix.android.topent.fragment.HotWeekListFragment;
import com.renrelix.android.topent.fragment.PictureListFragment;
import com.renrelix.android.topent.fragment.ReviewListFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.fragment.WordsListFragment;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HomeActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Window, in milliseconds, within which a second back press exits.
	 */
	private static final long DOUBLE_CLICK_INTERVAL = 2000L;

	/**
	 * Time of the last back press that only showed the hint; starting at 0 means the first press
	 * always falls outside the window.
	 */
	private long mLastClickTimeMills = 0L;

    private ImageButton mImbLeftMenu;

    /**
     * Tag of the channel fragment now shown; setContentFragment reads it to hide the old fragment
     * and then overwrites it.
     */
    private String mShowingChannel;

    private ImageView mImvUserAvatar;

    private Dialog mDlgOffline;
    private TextView mTxvOffline;
    private ProgressBar mPgbOffline;

    /**
     * Running byte total for the current offline download, reset to zero in stopOffline.
     */
    private long mOfflineDownloaded;

	/**
	 * Shared by the left-menu button and the avatar action view, dispatching on the clicked view's
	 * id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // 防止频繁的双击操作
			ProjectHelper.disableViewDoubleClick(v);

			switch (v.getId()) {
            case R.id.imb_left_menu:
				HomeActivity.this.showMenu();
				break;
            case R.id.imv_home_user_avatar:
                HomeActivity.this.showSecondaryMenu();
				break;
			default:
				break;
			}
		}
	};

    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

        getSupportActionBar().setHomeButtonEnabled(true);

		mImbLeftMenu = (ImageButton) findViewById(R.id.imb_left_menu);
		mImbLeftMenu.setOnClickListener(mClickListener);

        // The top channel is shown first under the tag appent_top, the same name
        // replaceFragmentByChannel passes, so choosing that channel later reuses this instance.
        setContentFragment(HomePageFragment.class.getName(), "appent_top");

        RequestHelper.postDeviceRegistration(ProjectHelper.getUserAgent1());

        // 友盟自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Setting update-only-on-Wi-Fi to false lets the update check run on any network.
        UmengUpdateAgent.update(this);

        // 开启下载封面图片的线程
        startDownLoadPic();

        RemoteConfigHelper.init();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_avatar_menu, menu);

        // The avatar image is inflated as a custom action view and attached to the menu's first
        // item, so clicks reach mClickListener through the avatar itself.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_view_user_avatar, null);

        try {
            MenuItem mi = menu.getItem(0);
            if (Helper.isNotNull(mi)) {
                mImvUserAvatar = (ImageView) view.findViewById(R.id.imv_home_user_avatar);
                mImvUserAvatar.setOnClickListener(mClickListener);
                MenuItemCompat.setActionView(mi, view);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        setUserAvaterMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item counts as consumed except those passed to the superclass.
        boolean isConsumed = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // 显示左侧菜单
            showMenu();
            break;
        case R.id.action_user_avater:
            showSecondaryMenu();
            break;
        default:
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /*
	 * 双击按钮Back退出<br>
	 * 第一次点击Back，toast提示；第二次点击Back,退出当前Activity
	 */
	@Override
	public void onBackPressed() {
		long currentTimeMills = System.currentTimeMillis();

		// Example: presses at 10000 and 11500 ms differ by 1500, which is not more than 2000, so
		// the second press exits; presses at 10000 and 13000 differ by 3000, so the hint shows
		// again and the window restarts.
		if (currentTimeMills - mLastClickTimeMills > DOUBLE_CLICK_INTERVAL) {
			ToastHelper.showToast(R.string.hint_double_click_to_exit);
			mLastClickTimeMills = System.currentTimeMillis();
		} else {
            // The offline download, pending requests under the package name and the read-article
            // cache are all dealt with before the activity finishes.
            OfflineHelper.stopOffline();
            // app退出前把所有的网络请求给取消掉
            RequestHelper.cancelAll(getPackageName());
            ReadArticleHelper.cacheReadArticles();

			super.onBackPressed();
		}
	} 

    public void setContentFragment(String fname, String channel) {
        setContentFragment(fname, channel, null);
    }

    /**
     * The fragment is added under the channel tag only the first time that channel is chosen;
     * later calls find it by tag and just show it, keeping its state while hidden. args are used
     * only at creation, so a reused fragment keeps its first arguments.
     */
    public void setContentFragment(String fname, String channel, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag(channel);
        if (Helper.isNull(f)) {
            f = Fragment.instantiate(this, fname, args);
            ft.add(R.id.frl_home, f, channel);
        }

        // The previously shown channel is hidden in the same transaction; if the same channel is
        // chosen again, its fragment is hidden and shown again within one commit.
        if (Helper.isNotEmpty(mShowingChannel)) {
            Fragment shownFragment = fm.findFragmentByTag(mShowingChannel);
            if (Helper.isNotNull(shownFragment)) {
                ft.hide(shownFragment);
            }
        }

        ft.show(f);
        ft.commit();

        mShowingChannel = channel;
    }

    public void replaceFragmentByChannel(ChannelRespEntity channel) {
        String cname = channel.getChannelName();

        // Data type 1 maps one of five known channel names to a native fragment, and an unknown
        // name with that type changes nothing. Any other type opens the channel's data URL in a
        // web fragment tagged with the channel name.
        if (channel.getDataType() == 1) {
            if ("appent_top".equals(cname)) {
                setContentFragment(HomePageFragment.class.getName(), cname);
            } else if ("appent_reviewed".equals(cname)) {
                setContentFragment(ReviewListFragment.class.getName(), cname);
            } else if ("appent_weekhot".equals(cname)) {
                setContentFragment(HotWeekListFragment.class.getName(), cname);
            } else if ("appent_pictures".equals(cname)) {
                setContentFragment(PictureListFragment.class.getName(), cname);
            } else if ("appent_words".equals(cname)) {
                setContentFragment(WordsListFragment.class.getName(), cname);
            }
        } else {
            Bundle args = new Bundle();
            args.putString("KEY_WEB_DETAIL_URL", channel.getDataUrl());
            setContentFragment(WebNavigationFragment.class.getName(), cname, args);
        }
    }

	public void changeLeftMenuButtonVisiable(boolean isShow) {
        Animation anim = null;

        // isShown also checks the parents' visibility, so the button changes only when its
        // on-screen state differs from the request; hiding an already hidden button loads no
        // animation.
        if (isShow && !mImbLeftMenu.isShown()) {
            mImbLeftMenu.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(this, R.anim.pull2refresh_slide_in_from_bottom);
        }
        if (!isShow && mImbLeftMenu.isShown()) {
            mImbLeftMenu.setVisibility(View.GONE);
            anim = AnimationUtils.loadAnimation(this, R.anim.pull2refresh_slide_out_to_bottom);
        }

        if (Helper.isNotNull(anim)) {
            mImbLeftMenu.setAnimation(anim);
            // The 800 ms duration overrides whatever duration the animation resource defines.
            anim.setDuration(800);
            anim.start();
        }
	}

    public void setUserAvaterMenu() {
        if (!Helper.isNull(mImvUserAvatar)) {
            // Avatar source order: the profile image URL when it is set, otherwise the icon stored
            // by the login platform named in preferences, and the default drawable when
            // CurrentUser.born() is false. If that platform or its stored data is null, nothing is
            // displayed.
            if (CurrentUser.getInstance().born()) {
                String url = CurrentUser.getInstance().getProfileImageUrl();
                if (Helper.isEmpty(url)) {
                    String platform = PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_PLATFORM");
                    Platform p = ShareSDK.getPlatform(this, platform);
                    if (Helper.isNotNull(p) && Helper.isNotNull(p.getDb())) {
                        getFinalBitmap().configLoadfailImage(R.drawable.ic_default_user_avatar);
                        if (TencentWeibo.NAME.equals(platform)) {
                            // 腾讯微博头像需要在原始url后追加尺寸"/100"
                            getFinalBitmap().display(mImvUserAvatar, p.getDb().getUserIcon().concat("/100"));
                        } else {
                            getFinalBitmap().display(mImvUserAvatar, p.getDb().getUserIcon());
                        }
                    }
                } else {
                    getFinalBitmap().display(mImvUserAvatar, CurrentUser.getInstance().getProfileImageUrl());
                }
            } else {
                mImvUserAvatar.setBackgroundResource(R.drawable.ic_default_user_avatar);
            }
        }
    }

    public void showOfflineDialog() {
        if (Helper.isNull(mDlgOffline)) {
            // Built once and reused; later calls only show it again.
            mDlgOffline = new Dialog(this, R.style.OfflineDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dlg_offline, null);

            mTxvOffline = (TextView) view.findViewById(R.id.txv_offline);
            mPgbOffline = (ProgressBar) view.findViewById(R.id.pgb_offline);

            ImageButton imbCancel = (ImageButton) view.findViewById(R.id.imb_offline_cancel);
            imbCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopOffline();
                }
            });

            mDlgOffline.setContentView(view);
            mDlgOffline.getWindow().setGravity(Gravity.TOP);
            // Neither the back key nor an outside touch closes the dialog, so its cancel button,
            // which calls stopOffline, closes it.
            mDlgOffline.setCancelable(false);
            mDlgOffline.setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams lp  = mDlgOffline.getWindow().getAttributes();
            // 32 dp converted to pixels; for example, at density 2.0 the height is 64 px. The
            // width is the full screen width.
            lp.height = (int) (32 * getResources().getDisplayMetrics().density);
            lp.width = AppHelper.getScreenWidth();
        }

        // Each call shows the dialog and starts the offline download again.
        mDlgOffline.show();
        // 开始离线下载
        OfflineHelper.startOffline();
    }

    /**
     * Null entities are ignored. The bar shows item counts, and each entity's current bytes are
     * added to the running total; updates of 100, 0 and 250 bytes give 350. While the total is
     * still zero, the start message is shown instead of the size.
     */
    public void upDataOfflineProgress(OfflineStatusEntity entity) {
        if (Helper.isNull(entity)) {
            return;
        }

        if (Helper.isNotNull(mPgbOffline)) {
            mPgbOffline.setMax(entity.getTotalCount());
            mPgbOffline.setProgress(entity.getCurrentCount());
        }

        if (Helper.isNotNull(mTxvOffline)) {
            mOfflineDownloaded += entity.getCurrentBytes();
            if (mOfflineDownloaded > 0) {
                String text = getString(R.string.model_offline_progress, entity.getChannel(), ProjectHelper.getFriendlySize(mOfflineDownloaded, true), entity.getCurrentCount(), entity.getTotalCount());
                mTxvOffline.setText(text);
            } else {
                mTxvOffline.setText(getString(R.string.model_start_offline, entity.getChannel()));
            }
        }
    }

    public void stopOffline() {
        if (Helper.isNotNull(mDlgOffline) && mDlgOffline.isShowing()) {
            mDlgOffline.dismiss();
        }

        // Cleared so the next download's total starts from zero.
        mOfflineDownloaded = 0L;
        OfflineHelper.stopOffline();
    }

    /**
     * 开启下载启动图的线程
     */
    private void startDownLoadPic() {
        // The download runs only when a stored flag says the update time changed and a URL is
        // stored. The flag is cleared before the thread starts, so a failed download is not tried
        // again on the next launch unless the flag is set again.
        boolean isUpdateTimeChanged = PreferencesHelper.getInstance().getBoolean("KEY_LOADING_IS_UPDATETIME_CHANGED", false);
        // 取出服务器上的图片url
        String url = PreferencesHelper.getInstance().getString("KEY_LOADING_PIC_DOWNLOAD_SITE", "");
        if (Helper.isEmpty(url)) return;

        if (isUpdateTimeChanged) {
            PreferencesHelper.getInstance().putBoolean("KEY_LOADING_IS_UPDATETIME_CHANGED", false);
            // 启动下载图片的线程
            new DownloadCoverImageThread(url).start();
        }
    }

    /**
     * 下载封面大图的线程
     */
    private class DownloadCoverImageThread extends Thread {
        private String mUrlStr;

        public DownloadCoverImageThread(String urlStr) {
            mUrlStr = urlStr;
        }

        /**
         * Reads the whole response into memory in chunks of up to 1024 bytes, decodes it to a
         * Bitmap and saves it as cover.jpg under the app's base file path. URL and I/O exceptions
         * are printed.
         */
        @Override public void run() {
            try {
                URL url = new URL(mUrlStr);
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];

                try {
                    while (true) {
                        int len = conn.getInputStream().read(buf);
                        if (len == -1) {
                            break;
                        }
                        os.write(buf, 0, len);
                    }
                } finally {
                    // Both streams are closed in finally even when reading fails.
                    os.close();
                    is.close();
                }

                // 把下载的数据转为Bitmap，保存为jpg图片
                Bitmap coverImg = BitmapUtil.bytes2Bitmap(os.toByteArray(), null);
                String filePath = AppHelper.getBaseFilePath().concat("cover.jpg");
                BitmapUtil.saveBitmap(coverImg, filePath, Bitmap.CompressFormat.JPEG);
                Log.i(TAG, "新的封面下载完成，保存于：".concat(filePath));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    } 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 交给父类处理回调
        super.onActivityResult(requestCode, resultCode, data);
	}
}
