/*
 * Static helpers shared by the app's screens. They cover saving images to the gallery, list and
 * background setup, id-list paging, size, length and date formatting, zip extraction, navigation
 * into DetailFragmentActivity, and the article up, down and collect actions. Most navigation
 * methods build a Bundle and pass through switchToDetailActivity, which names the fragment to
 * host. Up and down votes share two preference strings of voted ids, so an article accepts one
 * vote in either direction, and they post to the server with no listener. Collect calls update the
 * entity and button before the request returns and show a progress dialog; HttpListener closes it
 * and undoes the change on error.
 */
package com.renrelix.android.topent.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.fw2.utils.ResourceHelper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.VideoPlayActivity;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CollectArticleReqEntity;
import com.renrelix.android.topent.entity.req.OperateArticleReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleDetailRespEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.fragment.ArticleDetailFragment;
import com.renrelix.android.topent.fragment.ArticlePicturesBrowseFragment;
import com.renrelix.android.topent.fragment.ArticleTopFragment;
import com.renrelix.android.topent.fragment.FMDetailFragment;
import com.renrelix.android.topent.fragment.HeadCommentListFragment;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProjectHelper {
	/**
	 * Disables the view for 1000 ms, after which the posted Runnable enables it again, so taps
	 * within that second are ignored; a null view is skipped.
	 */
	public static void disableViewDoubleClick(final View view) {
		if (Helper.isNull(view))
			return;

		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}

	/**
	 * Only a BitmapDrawable can be saved: a null drawable or any other type shows the failure
	 * result and returns false. The context is cast to Activity to show the result, so callers
	 * must pass an Activity.
	 */
	public static boolean saveImageToGallery(Context context, Drawable drawable) {
		boolean result = false;

		if (!Helper.isNull(context)) {
			if (Helper.isNull(drawable)) {
				TopEntOperateHelper.showOperateResult((Activity) context,
						R.string.hint_save_img_fail, R.drawable.ic_operate_fail);
			} else if (!(drawable instanceof BitmapDrawable)) {
				TopEntOperateHelper.showOperateResult((Activity) context,
						R.string.hint_save_img_fail, R.drawable.ic_operate_fail);
			} else {
				result = saveImageToGallery(context,
						((BitmapDrawable) drawable).getBitmap());
			}
		}

		return result;
	}

	/**
	 * Inserts the bitmap through MediaStore, which answers with a content URI string, or null on
	 * failure. That URI is resolved to a file path so a media scan can be requested for the stored
	 * file. Returns true once the insert succeeded, even when the path lookup finds nothing and so
	 * no success result is shown.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {
		boolean result = false;

		if (!Helper.isNull(context)) {
			if (Helper.isNull(bmp)) {
				TopEntOperateHelper.showOperateResult((Activity) context,
						R.string.hint_save_img_fail, R.drawable.ic_operate_fail);
			} else {
				String uriStr = MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bmp, "", "");

				if (Helper.isEmpty(uriStr)) {
					TopEntOperateHelper.showOperateResult((Activity) context,
							R.string.hint_save_img_fail,
							R.drawable.ic_operate_fail);
				} else {
					// The path comes from the DATA column of the inserted row and can be null when
					// the row is not found.
					String picPath = getFilePathByContentResolver(context,
							Uri.parse(uriStr));
					if (Helper.isNotEmpty(picPath)) {
						TopEntOperateHelper.showOperateResult(
								(Activity) context,
								R.string.hint_save_img_success,
								R.drawable.ic_operate_success);
					}
					// 通知图库更新（只扫描存下的文件；媒体挂载广播只有系统能发）
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
									+ picPath)));

					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Reads the DATA column only when the URI matches exactly one row; zero or several rows give
	 * null. A null cursor raises IllegalArgumentException instead of returning null, so the caller
	 * sees the failure.
	 */
	private static String getFilePathByContentResolver(Context context,
			Uri uri) {
		if (Helper.isNull(uri) || Helper.isNull(context)) {
			return null;
		}

		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		if (Helper.isNull(cursor)) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}

		String filePath = null;
		try {
			if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
				filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			}
		} finally {
			// Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
			// missing column.
			cursor.close();
		}

		return filePath;
	}

	/**
	 * Adds the empty view to the list's own parent, so ListView.setEmptyView can switch visibility
	 * between the two; a list not yet attached to a parent is left unchanged.
	 */
	public static void setListViewEmptyView(ListView listView, View viewEmpty) {
		if (Helper.isNull(listView) || Helper.isNull(listView.getParent())
				|| Helper.isNull(viewEmpty)) {
			return;
		}

		viewEmpty.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		((ViewGroup) listView.getParent()).addView(viewEmpty);
		listView.setEmptyView(viewEmpty);
	}

	public static void sendUMengEvent(Context context, String eventId,
			String eventAttribute) {
		if (!Helper.isNull(context)) {
			MobclickAgent.onEvent(context, eventId, eventAttribute);
		}
	}

	/**
	 * Removes every curly brace, so "{abc}" becomes "abc"; null or empty input is returned as it
	 * came.
	 */
	public static String obtainWebDocumentID(String uri) {
		if (!Helper.isEmpty(uri)) {
			uri = uri.replace("{", "");
			uri = uri.replace("}", "");
		}

		return uri;
	}

	/**
	 * Opens the URI with whatever app handles ACTION_VIEW; when no app does, the exception is only
	 * printed and nothing else happens.
	 */
	public static void doIntentActionViewEvent(Context context, String requestUri) {
		if (Helper.isNull(context) || Helper.isEmpty(requestUri)) {
			return;
		}

		Uri uri = Uri.parse(requestUri);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public static void setViewBackgroundDrawable(View view, Drawable drawable) {
		if (Helper.isNull(view) || Helper.isNull(drawable)) {
			return;
		}

		// Darkens the drawable with a translucent black filter before it becomes the background.
		drawable.setColorFilter(0x30000000, PorterDuff.Mode.DARKEN);

		try {
			view.setBackground(drawable);
		} catch (NoSuchMethodError ex) {
			Log.d(ProjectHelper.class.getSimpleName(),
					"NoSuchMethodError setBackground");
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Both buttons share one listener, which must tell them apart by view id; the result is null
	 * when context is null.
	 */
	public static View getLoginContentView(Context context, View.OnClickListener clickListner) {
		View viewContent = null;

		if (!Helper.isNull(context)) {
			viewContent = LayoutInflater.from(context).inflate(
					R.layout.dlg_user_login, null);

			TextView txvLoginCancel = (TextView) viewContent
					.findViewById(R.id.txv_login_cancel);
			TextView txvLoginOk = (TextView) viewContent
					.findViewById(R.id.txv_login_ok);
			txvLoginCancel.setOnClickListener(clickListner);
			txvLoginOk.setOnClickListener(clickListner);
		}

		return viewContent;
	}

	/**
	 * Page numbers start at 1, and the first index used is (pageNo - 1) * pageSize. Example: pageNo
	 * 2, pageSize 10, 15 ids gives indices 10 to 14, clipped from 20 to the list size. Returns ""
	 * for an empty list or a start beyond the end.
	 */
	public static String getPagedIdsString(List<IdRespEntity> idsList,
			int requestPageNo, int requestPageSize) {
		String pagedIds = "";
		// 传入参数的非法性检查
		if (Helper.isEmpty(idsList)) {
			return pagedIds;
		}
		
		StringBuilder pagedIdsBuilder = new StringBuilder();
		int itemCount = idsList.size();
		// requestPageNo must be at least 1. A value of 0 makes startIndex negative, which passes
		// the check below and reaches idsList.get with a negative index.
		int startIndex = (requestPageNo - 1) * requestPageSize;
		int endIndex = startIndex + requestPageSize;
		
		if (startIndex >= itemCount) {
			return pagedIds;
		} else if (endIndex > itemCount){
			endIndex = itemCount;
		}
		
		for (int index = startIndex; index < endIndex; index++) {
			pagedIdsBuilder.append(idsList.get(index).getId());
			// The comma goes only between items, so ids 7, 8 and 9 give "7,8,9".
			if (index != (endIndex - 1)) {
				pagedIdsBuilder.append(",");
			}
		}
		pagedIds = pagedIdsBuilder.toString();
		
		return pagedIds;
	}

	/**
	 * Relies on the list's toString, which for the usual list classes is "[a, b]"; after the
	 * brackets are removed the ids are separated by ", " and each is written as its own toString
	 * renders it.
	 */
	public static String getIdsString(List<IdRespEntity> idsList) {
		if (Helper.isEmpty(idsList)) {
			return "";
		}
		return idsList.toString().replace("[", "").replace("]", "");
	}

	/**
	 * Takes only the leading requestPageSize ids, always from index 0. For example, 5 ids with a
	 * page size of 3 give the first three. A size of 0 or less never reaches the break, so every
	 * id is returned.
	 */
	public static LinkedList<Integer> getIdsInt(List<IdRespEntity> idsList, int requestPageSize) {
		if (Helper.isEmpty(idsList)) {
			return new LinkedList<Integer>();
		}
		
		LinkedList<Integer> pagedIds = new LinkedList<Integer>();
		int itemCount = idsList.size();
		for (int i = 0; i < itemCount; i++) {
			pagedIds.add(Integer.valueOf(idsList.get(i).getId()));
			if(i == requestPageSize - 1) {
				break;
			}
		}
		
		return pagedIds;
	}

	@SuppressLint("DefaultLocale")
	public static String getFriendlySize(long bytes, boolean useSi) {
		int unit = useSi ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// exp - 1 indexes the prefix string, so exp 1 is kilo and exp 6 is exa; the SI form uses a
		// lowercase k.
		String pre = (useSi ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
		// String.format uses the default locale, so the decimal separator can be a comma.
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Characters in the range U+4E00 to U+9FA5 count as 2 and every other character counts as 1.
	 * For example, two Latin letters plus one such character give 4. A null value throws.
	 */
	public static int getStringLength(String value) {
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}
	
	/**
	 * Doubles the weighted length, so the example above gives 8.
	 */
	public static long getStringByte(String value){
		return getStringLength(value) * 2;
	}

	/**
	 * 解压缩功能. 将zip文件解压到指定的文件夹
	 * 
	 * @param unZipfileName
	 *            zip文件
	 * @param destPath
	 *            目标文件夹
	 */
	public static void unZip(String unZipfileName, String destPath) {
		// A trailing slash is needed because entry names are appended to destPath directly to form
		// child paths.
		if (!destPath.endsWith("/")) {
			destPath = destPath + "/";
		}
		byte[] buf = new byte[4096];
		ZipInputStream zipIn = null;
		try {
			File destDir = new File(destPath);
			zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));
			while (true) {
				ZipEntry zipEntry = zipIn.getNextEntry();
				if (zipEntry == null) {
					break;
				}

				File file = new File(destPath + zipEntry.getName());
				// Entries whose names resolve outside the destination, for example through "..",
				// are closed and skipped without writing anything.
				if (!isInDirectory(destDir, file)) {
					zipIn.closeEntry();
					continue;
				}

				if (!zipEntry.isDirectory()) {
					File parent = file.getParentFile();
					// Parent directories are created here because an archive can list a file
					// before its directory entry, or without one.
					if (!parent.exists()) {
						parent.mkdirs();
					}
					FileOutputStream fileOut = new FileOutputStream(file);
					try {
						int readedBytes;
						// read returns -1 at the end of the current entry, so this loop copies one
						// entry and stops.
						while ((readedBytes = zipIn.read(buf)) > 0) {
							fileOut.write(buf, 0, readedBytes);
						}
					} finally {
						fileOut.close();
					}
				} else {
					file.mkdirs();
				}
				zipIn.closeEntry();
			}
		} catch (IOException e) {
			// An IOException ends the whole extraction; files written before it stay on disk.
			e.printStackTrace();
		} finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, with ".." and links resolved. The separator is added to the prefix
	 * so that a sibling such as /data/outX does not count as inside /data/out.
	 */
	private static boolean isInDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(dirPath)) {
			return true;
		}
		String prefix = dirPath.endsWith(File.separator) ? dirPath
				: dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	public static String getDayOfWeek(String timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String[] weekDays = ResourceHelper.getStringArray("week");

		int dayOfWeek = 0;
		try {
			Date date = sdf.parse(timeStamp);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6.
			// The "week" array must therefore hold seven entries starting at Sunday. An
			// unparseable timestamp leaves the index at 0.
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return weekDays[dayOfWeek];
	}

	public static String getDayOfMonth(String timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		String day = "";
		try {
			Date date = sdf.parse(timeStamp);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// The day is written without a leading zero, so a day part of "05" gives "5"; an
			// unparseable timestamp returns "".
			day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return day;
	}

	/**
	 * Builds the request header from the current user's id, login key and nickname; the remaining
	 * arguments are passed as 0 and null.
	 */
	public static String getUserAgent1() {
		CurrentUser cUser = CurrentUser.getInstance();
		return RequestHelper.getUserAgent1(0, 
				cUser.getGao7UserId(), cUser.getLoginKey(), cUser.getNickName(), null, null, null, null);
	}

	/******************************************************************************
	 * 下面都是界面跳转
	 ******************************************************************************/
	public static void switchToTopEntDetail(Context context, ArticleItemRespEntity articleItem){
		if (Helper.isNull(articleItem)) {
			return;
		}
			// Detail type 0 opens the article, 1 the picture browser, 2 an in-app web page (only
			// when a URL is present), 3 an outside app for the URL, and 4 the FM detail; other
			// values do nothing. Every route returns early on a null context.
			switch (articleItem.getDetailType()) {
			case 0:
				ProjectHelper.switchToAritcleDetail(context,
						articleItem,
						articleItem.getId(),
						articleItem.getVoteId());
				break;
			case 1:
				ProjectHelper.switchToPicturesBrowseDetail(context,
						articleItem,
						articleItem.getId());
				break;
			case 2:
				if (!Helper.isEmpty(articleItem.getUrl())) {
					Bundle bundle = new Bundle();
					bundle.putString("KEY_WEB_DETAIL_URL",
							articleItem.getUrl());
					ProjectHelper.switchToDetailActivity(
							context,
							WebNavigationFragment.class.getName(),
							bundle);
				}
				break;
			case 3:
				ProjectHelper.doIntentActionViewEvent(
						context,
						articleItem.getUrl());
				break;
		case 4:
			ProjectHelper.switchToFMDetail(context, 
					articleItem, 
					articleItem.getId(),
					articleItem.getVoteId());
			break;
			default:
				break;
			}
	}
	/**
	 * 切换到评论列表
	 */
	public static void switchToHeadCommentList(Activity activity, ArticleItemRespEntity articleItem) {
		switchToHeadCommentList(activity, articleItem, -1);
	}

	/**
	 * 切换到评论列表
	 * @param position - 被点击的列表位置, 默认为 -1
	 */
	public static void switchToHeadCommentList(Activity activity, ArticleItemRespEntity articleItem, int position) {
		// Request code 1 lets the caller's onActivityResult recognise the return from the comment
		// list; a position of -1 means no row was clicked.
		if (!Helper.isNull(activity) && !Helper.isNull(articleItem)) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_ARTICEL_ITEM_ENTITY", articleItem);
			bundle.putInt("KEY_LISTVIEW_CLICK_POSITION", position);

			Intent intent = new Intent(activity, DetailFragmentActivity.class);
			intent.putExtra("KEY_FRAGMENT_ARGUMENTS", bundle);
			intent.putExtra("KEY_FRAGMENT_NAME",
					HeadCommentListFragment.class.getName());

			activity.startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_right);
		}
	}
    /**
     * These overloads fill in a vote id of 0 and a null article item.
     */
    public static void switchToFMDetail(Context context, final int articleId) {
    	switchToFMDetail(context, articleId, 0);
    }
    public static void switchToFMDetail(Context context, final int articleId, final int voteId) {
    	switchToFMDetail(context, null, articleId, voteId);
    }
    public static void switchToFMDetail(Context context, ArticleItemRespEntity articleItem, final int articleId, final int voteId) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("KEY_ARTICLE_ID", articleId);
    	bundle.putInt("KEY_VOTE_ID", voteId);
    	bundle.putParcelable("KEY_ARTICLE_ITEM", articleItem);
    	// Each of the three detail routes opens ArticleTopFragment and names the fragment it shows
    	// first under KEY_ARTICLE_TOP_FIRST_ITEM; the picture route sends no vote id.
    	bundle.putString("KEY_ARTICLE_TOP_FIRST_ITEM", FMDetailFragment.class.getName());
    	switchToDetailActivity(
    			context,
    			ArticleTopFragment.class.getName(),
    			bundle);
    }
    public static void switchToAritcleDetail(Context context, final int articleId, final int voteId) {
    	switchToAritcleDetail(context, null, articleId, voteId);
    }
    public static void switchToAritcleDetail(Context context, ArticleItemRespEntity articleItem, final int articleId, final int voteId) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("KEY_ARTICLE_ID", articleId);
    	bundle.putInt("KEY_VOTE_ID", voteId);
    	bundle.putParcelable("KEY_ARTICLE_ITEM", articleItem);
    	bundle.putString("KEY_ARTICLE_TOP_FIRST_ITEM", ArticleDetailFragment.class.getName());
    	switchToDetailActivity(
    			context, 
    			ArticleTopFragment.class.getName(), 
    			bundle);
    }
    public static void switchToPicturesBrowseDetail(Context context, final int articleId) {
    	switchToPicturesBrowseDetail(context, null, articleId);
    }
    public static void switchToPicturesBrowseDetail(Context context, ArticleItemRespEntity articleItem, final int articleId) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("KEY_ARTICLE_ID", articleId);
    	bundle.putParcelable("KEY_ARTICLE_ITEM", articleItem);
    	bundle.putString("KEY_ARTICLE_TOP_FIRST_ITEM", ArticlePicturesBrowseFragment.class.getName());
    	switchToDetailActivity(
    			context, 
    			ArticleTopFragment.class.getName(), 
    			bundle);
    }
    /**
     * Starts the given intent unchanged; a null context means nothing starts.
     */
    public static void switchTo(Context context, Intent i) {
		if (!Helper.isNull(context)) {
			context.startActivity(i);
		}
	}
    public static void switchToVideoPlay(Context context, String videoUrl, String originalVideoUrl){
		if(!Helper.isNull(context)){
			final Intent videoIntent = new Intent();
			videoIntent.setClass(context, VideoPlayActivity.class);
			videoIntent.putExtra("KEY_VIDEO_URL", videoUrl); 
			videoIntent.putExtra("KEY_VIDEO_ORIGIN_URL", originalVideoUrl);
			switchTo(context, videoIntent);
		}
	}
    /**
     * The fragment class name and its arguments bundle travel as extras for
     * DetailFragmentActivity; the bundle may be null, as PostiveClickListener passes.
     */
    public static void switchToDetailActivity(Context context, String fragmentName, Bundle fragmentBundle) {
		if(Helper.isNull(context) || Helper.isEmpty(fragmentName)) {
			return ;
		}
	
		Intent intent = new Intent(context, DetailFragmentActivity.class);
		intent.putExtra("KEY_FRAGMENT_NAME", 
		                fragmentName);
		intent.putExtra("KEY_FRAGMENT_ARGUMENTS", 
				        fragmentBundle);
		
		context.startActivity(intent);
	}
	
	/**
	 * view must be the TextView showing the up count, and context must be an Activity for the
	 * animation.
	 */
	public static void upArticle(Context context, 
			ArticleItemRespEntity articleItemEnitty,
			View view, 
			int type) {
		if (Helper.isNull(context) || Helper.isNull(articleItemEnitty)) {
			return ;
		}
		
			
			// Both stored lists are read because an id found in either one blocks a new vote.
			String upArticleIds = PreferencesHelper.getInstance(
					"SP_ARTICLEID").getString(
					"KEY_UP_CLICKED_ARTICLEID");
			String downArticleIds = PreferencesHelper.getInstance(
					"SP_ARTICLEID").getString(
					"KEY_DOWN_CLICKED_ARTICLEID");
			String articleId = String
					.valueOf(articleItemEnitty.getId());

			// The ids are kept in preferences as one string of "id," entries, and an id is looked
			// for as a whole entry.
			if (!("," + upArticleIds).contains("," + articleId + ",")
					&& !("," + downArticleIds).contains("," + articleId + ",")) {
				// Only type 1 logs the analytics event. The vote is then posted with a null
				// listener, so the counter and the stored id change at once, whatever the server
				// answers.
				if(type == 1) {
					sendUMengEvent(context, "004", "\u9876");
				}
				// 请求服务器接口：顶或者踩
				RequestHelper
						.post(new RequestEntity.Builder()
								.setRequestHeader(
										getUserAgent1())
								.setUrl(
										ProjectData.getApiUrl(1003))
								.setRequestParams(
										ProjectData.getRequestOperateArticle(new OperateArticleReqEntity(articleItemEnitty.getId(),
													"good")))
								.getRequestEntity(), null);

				// 界面效果
				articleItemEnitty.setUpCount(articleItemEnitty.getUpCount() + 1);
				
				((TextView)view).setText(String
										.valueOf(articleItemEnitty.getUpCount()));
				view.setSelected(true);
				// 界面效果
				TopEntOperateHelper.showCommentUpDown(
						(Activity) context, 
						view,
						1,
						0);
				// Appending "id," keeps the format the lookup expects. For example, with "12,34,"
				// stored, id 4 is searched as ",4," in ",12,34," and not found, while id 34 is
				// found.
				upArticleIds = upArticleIds
						.concat(articleId).concat(",");
				PreferencesHelper
						.getInstance(
								"SP_ARTICLEID")
						.putString("KEY_UP_CLICKED_ARTICLEID",
								upArticleIds);
			}
	}
	
	public static void downArticle(Context context, 
			ArticleItemRespEntity articleItemEnitty,
			View view, 
			int type) {
		if (Helper.isNull(context) || Helper.isNull(articleItemEnitty)) {
			return ;
		}
			
			String upArticleIds = PreferencesHelper.getInstance(
					"SP_ARTICLEID").getString(
					"KEY_UP_CLICKED_ARTICLEID");
			String downArticleIds = PreferencesHelper.getInstance(
					"SP_ARTICLEID").getString(
					"KEY_DOWN_CLICKED_ARTICLEID");
			String articleId = String
					.valueOf(articleItemEnitty.getId());

			// The same guard as in upArticle covers both lists, so an article voted up cannot then
			// be voted down, and the reverse.
			if (!("," + upArticleIds).contains("," + articleId + ",")
					&& !("," + downArticleIds).contains("," + articleId + ",")) {
				if(type == 1) {
					sendUMengEvent(context, "004", "\u8e29");
				}
				
				RequestHelper
						.post(new RequestEntity.Builder()
								.setRequestHeader(
										getUserAgent1())
								.setUrl(
										ProjectData.getApiUrl(1003))
								.setRequestParams(
										ProjectData.getRequestOperateArticle(new OperateArticleReqEntity( 
												articleItemEnitty.getId(),
												"bad")))
								.getRequestEntity(), null);

				// 界面效果
				articleItemEnitty.setDownCount(articleItemEnitty
								.getDownCount() + 1);
				((TextView)view).setText(
						"-".concat(String
										.valueOf(articleItemEnitty
												.getDownCount())));
				// The down count is shown with a leading minus, so a count of 3 reads "-3".
				view.setSelected(true);
				// 界面效果
				TopEntOperateHelper.showCommentUpDown(
						(Activity) context, 
						view,
						2,
						0);
				downArticleIds = downArticleIds
						.concat(articleId).concat(",");
				PreferencesHelper.getInstance(
						"SP_ARTICLEID").putString(
						"KEY_DOWN_CLICKED_ARTICLEID",
						downArticleIds);
				
			}
	}
	
	/**
	 * Requires a signed-in user (born()); otherwise a confirmation dialog appears, and its
	 * positive button opens the login screen. A from value of 1 selects the "004" analytics event
	 * instead of "001".
	 */
	public static void collectArticle(Context context, 
			ArticleItemRespEntity articleItemEnitty,			
			ImageButton imbCollected, 
			int from ) {
		if (Helper.isNull(context) || Helper.isNull(imbCollected) || Helper.isNull(articleItemEnitty)) {
			return ;
		}
		
		if (!(CurrentUser.getInstance().born())) {
			DialogHelper.showConfirmDialog(context, 
					"",
					ResourceHelper.getString(R.string.dialog_message_collect_must_logined),
					true,
					R.string.dialog_positive,
					new PostiveClickListener(context),
					R.string.dialog_negative,
					null);
		} else {
			// 如果是未收藏
			if (articleItemEnitty.getIsCollected() == 0) {
				if(from == 1) {
					sendUMengEvent(context, "004", "\u6536\u85cf");
				} else {
					sendUMengEvent(context, "001", "\u6536\u85cf");
				}
				// 请求服务器接口：收藏
				RequestHelper.post(new RequestEntity.Builder()
						.setGact(1005)
						.setRequestHeader(getUserAgent1())
						.setUrl(
								ProjectData.getApiUrl(1005))
						.setRequestParams(
								ProjectData
										.getRequestCollectArticle(
												new CollectArticleReqEntity(
														1, 
														String.valueOf(articleItemEnitty.getId()))))
						.getRequestEntity(),
						new HttpListener(context, articleItemEnitty, imbCollected),
						"collect");

				// 界面效果
				articleItemEnitty.setIsCollected(1);
				// The entity and the button flip before the server answers; on error HttpListener
				// sets them back, using the "collect" or "uncollect" tag sent with the request.
				imbCollected.setSelected(true);
				
				// The progress dialog stays open until a response; HttpListener's success branch
				// dismisses it before showing the result.
				TopEntOperateHelper
				.showLoadingProgress((Activity) context);
				
			} else {
				if(from == 1) {
					sendUMengEvent(context, "004", "\u53d6\u6d88\u6536\u85cf");
				} else {
					sendUMengEvent(context, "001", "\u6536\u85cf");
				}
				
				// 请求服务器接口：取消收藏
				RequestHelper.post(new RequestEntity.Builder()
						.setGact(1005)
						.setRequestHeader(getUserAgent1())
						.setUrl(
								ProjectData.getApiUrl(1005))
						.setRequestParams(
								ProjectData
										.getRequestCollectArticle(
												new CollectArticleReqEntity(
														0, 
														String.valueOf(articleItemEnitty.getId()))))
						.getRequestEntity(),
						new HttpListener(context, articleItemEnitty, imbCollected),
						"uncollect");

				// 界面效果
				articleItemEnitty.setIsCollected(0);
				imbCollected.setSelected(false);
				
				TopEntOperateHelper.showLoadingProgress((Activity) context);
			}
		}
	}
	
	/**
	 * Follows the same flow as collectArticle for a detail entity, sending getArticleId; analytics
	 * are logged only when from is 1.
	 */
	public static void collectArticleDetail(Context context, 
			ArticleDetailRespEntity articleDetailEnitty,			
			ImageButton imbCollected, 
			int from ) {
		if (Helper.isNull(context) || Helper.isNull(articleDetailEnitty) || Helper.isNull(imbCollected)) {
			return ;
		}
			
			if (!(CurrentUser.getInstance().born())) {
				DialogHelper.showConfirmDialog(context, 
						"",
						ResourceHelper.getString(R.string.dialog_message_collect_must_logined),
						true,
						R.string.dialog_positive,
						new PostiveClickListener(context),
						R.string.dialog_negative,
						null);
			} else {
				// 如果是未收藏
				if (articleDetailEnitty.getIsCollected() == 0) {
					if(from == 1) {
						sendUMengEvent(context, "004", "\u6536\u85cf");
					}
					// 请求服务器接口：收藏
					RequestHelper.post(new RequestEntity.Builder()
							.setGact(1005)
							.setRequestHeader(getUserAgent1())
							.setUrl(
									ProjectData.getApiUrl(1005))
							.setRequestParams(
									ProjectData
											.getRequestCollectArticle(
													new CollectArticleReqEntity(
															1, 
															String.valueOf(articleDetailEnitty.getArticleId()))))
							.getRequestEntity(),
							new HttpListener(context, articleDetailEnitty, imbCollected),
							"collect");

					// 界面效果
					articleDetailEnitty.setIsCollected(1);
					imbCollected.setSelected(true);
					
					TopEntOperateHelper
					.showLoadingProgress((Activity) context);
					
				} else {
					if(from == 1) {
						sendUMengEvent(context, "004", "\u53d6\u6d88\u6536\u85cf");
					}
					
					// 请求服务器接口：取消收藏
					RequestHelper.post(new RequestEntity.Builder()
							.setGact(1005)
							.setRequestHeader(getUserAgent1())
							.setUrl(
									ProjectData.getApiUrl(1005))
							.setRequestParams(
									ProjectData
											.getRequestCollectArticle(
													new CollectArticleReqEntity(
															0, 
															String.valueOf(articleDetailEnitty.getArticleId()))))
							.getRequestEntity(),
							new HttpListener(context, articleDetailEnitty, imbCollected),
							"uncollect");

					// 界面效果
					articleDetailEnitty.setIsCollected(0);
					imbCollected.setSelected(false);
					
					TopEntOperateHelper.showLoadingProgress((Activity) context);
				}
			} 
	}
	
	/**
	 * Reacts only to gact 1005, and reads the collect or uncollect tag from objs[0]. The result
	 * dialog replaces the progress dialog; on failure the entity and the button get back the
	 * collected state they had before the request.
	 */
	private static class HttpListener implements ResponseListener {
		private Context mContext;
		/**
		 * Holds an ArticleItemRespEntity or an ArticleDetailRespEntity; an entity of any other
		 * type gets the button reset on error but no state rollback.
		 */
		private Object mEntity;
		private View mView;

		public HttpListener(Context context, Object entity, View view) {
			mContext = context;
			mEntity = entity;
			mView = view;
		}

		@Override
		public boolean onResponseSuccess(int gact, String response,
				Object... objs) {
			if (gact == 1005 && "collect".equals(objs[0])) {
				TopEntOperateHelper.dismissProgressDialog();
				
				TopEntOperateHelper.showOperateResult((Activity) mContext,
						R.string.toast_collect_success, 
						R.drawable.ic_collected_success);
			}
			if (gact == 1005 && "uncollect".equals(objs[0])) {
				TopEntOperateHelper.dismissProgressDialog();
				
				TopEntOperateHelper.showOperateResult((Activity) mContext,
						R.string.toast_cancel_collect, 
						R.drawable.ic_collected_error);
			}
			return true;
		}

		@Override
		public boolean onResponseError(int gact, String response,
				VolleyError error, Object... objs) {
			if (gact == 1005) {
				// 恢复请求前的收藏状态
				int isCollected = "uncollect".equals(objs[0]) ? 1 : 0;
				mView.setSelected(isCollected == 1);
				if (mEntity instanceof ArticleItemRespEntity) {
					((ArticleItemRespEntity) mEntity).setIsCollected(isCollected);
				} else if (mEntity instanceof ArticleDetailRespEntity) {
					((ArticleDetailRespEntity) mEntity).setIsCollected(isCollected);
				}
			}
			if (gact == 1005 && "collect".equals(objs[0])) {
				TopEntOperateHelper.showOperateResult((Activity) mContext,
						R.string.toast_collect_failed, 
						R.drawable.ic_operate_fail);
			}
			if (gact == 1005 && "uncollect".equals(objs[0])) {
				TopEntOperateHelper.showOperateResult((Activity) mContext,
						R.string.toast_cancel_collect_failed, 
						R.drawable.ic_operate_fail);
			}
			return false;
		}
	}
	
	/**
	 * Serves as the positive button of the login-required dialog: it opens the login fragment with
	 * no arguments, then dismisses the dialog.
	 */
	public static class PostiveClickListener implements DialogInterface.OnClickListener {
		private Context mContext;
		
		public PostiveClickListener(Context context) {
			this.mContext = context;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ProjectHelper.switchToDetailActivity(
					mContext,
					UserToLoginFragment.class.getName(),
					null);
			dialog.dismiss();
		}
	}
}
