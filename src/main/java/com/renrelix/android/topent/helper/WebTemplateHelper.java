/*
 * Renders an article's HTML page from a template and writes it to a file next to the template. The
 * page gets the header, the comments, the related links, the body with its media placeholders
 * replaced by markup and, if enabled, a vote section. The template is parsed once into the static
 * sMiniTemplator, but only after the bundled "html" asset tree has been copied to the base file
 * path, because parsing reads the copied file. Each build fills a reset clone, so the shared
 * instance stays empty. buildArticleDetailWeb returns true only when output was both generated and
 * written, at the path getTemplatorSuccessPath returns.
 */
package com.renrelix.android.topent.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import biz.source_code.miniTemplator.MiniTemplator;

import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.entity.resp.ArticleDetailRespEntity;
import com.renrelix.android.topent.entity.resp.CommentRespEntity;
import com.renrelix.android.topent.entity.resp.ContentAttributeRespEntity;
import com.renrelix.android.topent.entity.resp.RelateNewsRespEntity;
import com.renrelix.android.topent.entity.resp.VoteOptionRespEntity;
import com.renrelix.android.topent.entity.resp.VoteProjectRespEntity;
import com.renrelix.android.topent.entity.resp.VoteResultRespEntity;
import com.renrelix.android.topent.entity.resp.VoteSubProjectRespEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WebTemplateHelper {
	private static final String	TAG						= WebTemplateHelper.class.getSimpleName();
	private static final String	TEMPLATOR_FILE_NAME		= "article_detail.html";
	private static final String	TEMPLATOR_SUCCESS_NAME	= "article.html";
	/**
	 * Parsed template shared by every build. It stays null until getMiniTemplator succeeds, so a
	 * failed load is retried on the next call.
	 */
	private static MiniTemplator	sMiniTemplator;

	/**
	 * Returns false without writing when context or entity is null, when voting is on (nonzero)
	 * but voteProjectRespEntity is null, or when no template loads. resultList is read only when
	 * voting is on.
	 */
	public static boolean buildArticleDetailWeb(final Context context, final ArticleDetailRespEntity entity,
			final int isVoteOpen, final VoteProjectRespEntity voteProjectRespEntity,
			final List<ContentAttributeRespEntity> imageList, final List<ContentAttributeRespEntity> videoList,
			final List<VoteResultRespEntity> resultList) {
		if (Helper.isNull(context)) return false;
		if (Helper.isNull(entity)) return false;
		if (isVoteOpen != 0 && Helper.isNull(voteProjectRespEntity)) return false;
		if (Helper.isNull(getMiniTemplator())) return false;

		String htmlContent = null;
		// The clone has no variables or block rows set, so rows added by an earlier build never
		// leak into this page.
		MiniTemplator miniTemplator = getMiniTemplator().cloneReset();
		try {

			// Set Value to miniTemplator about detail
			miniTemplator.setVariable("title", entity.getTitle());
			miniTemplator.setVariable("source", entity.getSource());
			miniTemplator.setVariable("time", entity.getpTime());
			miniTemplator.setVariable("commentCount", entity.getComCount());
			miniTemplator.setVariable("upCount", entity.getUpCount());
			miniTemplator.setVariable("downCount", entity.getDownCount());

			// Set Value to miniTemplator about comments
			List<CommentRespEntity> listComment = entity.getRelateComs();
			if (Helper.isNotEmpty(listComment)) {
				// Each pass sets the row variables and then addBlock appends one "comment" row
				// with those values. Comment fields are HTML-encoded, but related-news values are
				// inserted as they are.
				for (CommentRespEntity commentRespEntity : listComment) {
					miniTemplator.setVariable("avater", htmlEncode(commentRespEntity.getProfileImageUrl()));
					miniTemplator.setVariable("nickName", htmlEncode(commentRespEntity.getNickName()));
					miniTemplator.setVariable("commentContent", htmlEncode(commentRespEntity.getReviewContent()));
					miniTemplator.addBlock("comment");
				}
			}

			// Set Value to miniTemplator about relate News
			List<RelateNewsRespEntity> listNews = entity.getRelateNewses();
			if (Helper.isNotEmpty(listNews)) {
				for (RelateNewsRespEntity relateNewsRespEntity : listNews) {
					miniTemplator.setVariable("relativeUrl", relateNewsRespEntity.getUrl());
					miniTemplator.setVariable("relativeNewsTitle", relateNewsRespEntity.getTitle());
					miniTemplator.addBlock("relativeNews");
				}
			}

			// Set Value to miniTemplator about content
			String content = entity.getContent().getText();
			if (Helper.isNotEmpty(imageList)) {
				for (ContentAttributeRespEntity image : imageList) {
					String sourceKey = ProjectHelper.obtainWebDocumentID(image.getKey());// Use image unique key
					// The image's key is swapped for markup built from its document ID, the
					// bundled placeholder image and its list position. indexOf returns the first
					// equal element, so equal duplicates share an index.
					String destKey = context.getString(R.string.model_web_img, sourceKey, "file:///android_asset/web_default.png",
																				imageList.indexOf(image));
					// replace swaps every occurrence of the key, not just the first.
					content = content.replace(image.getKey(), destKey);
				}
			}

			if (Helper.isNotEmpty(videoList)) {
				for (ContentAttributeRespEntity video : videoList) {
					String sourceKey = ProjectHelper.obtainWebDocumentID(video.getKey());// Use video unique key
					String destKey = context.getString(R.string.model_web_video, sourceKey, "file:///android_asset/web_default.png",
																				 videoList.indexOf(video), videoList.indexOf(video));
					content = content.replace(video.getKey(), destKey);
				}
			}

			miniTemplator.setVariable("content", content);

			// Set Value to vote
			if (isVoteOpen != 0) {
				miniTemplator.setVariable("voteNum", voteProjectRespEntity.getVoteTotal());
				List<VoteSubProjectRespEntity> subVoteList = voteProjectRespEntity.getSubProjects();
				if (Helper.isNotEmpty(subVoteList)) {
					for (VoteSubProjectRespEntity subVoteRespEntity : subVoteList) {
						// questionTag is the sub-vote's position. It feeds dataOptionIndex and
						// both option tag variables, while optionQuestion gets the option's
						// position. For example, the second option of the first question gives
						// tags 0, 0 and optionQuestion 1.
						int questionTag = subVoteList.indexOf(subVoteRespEntity);
						miniTemplator.setVariable("subTitle", subVoteRespEntity.getTitle());
						miniTemplator.setVariable("dataIndex", voteProjectRespEntity.getShowResult());
						miniTemplator.setVariable("dataOptionIndex", questionTag);

						List<VoteOptionRespEntity> optionsList = subVoteRespEntity.getOptions();
						int type = subVoteRespEntity.getType();
						if (Helper.isNotEmpty(optionsList)) {
							for (VoteOptionRespEntity voteOptionRespEntity : optionsList) {
								miniTemplator.setVariable("option", voteOptionRespEntity.getTitle());
								miniTemplator.setVariable("dataNum", voteOptionRespEntity.getCount());

								int optionsTag = optionsList.indexOf(voteOptionRespEntity);
								miniTemplator.setVariable("optionOptionTag", questionTag);
								miniTemplator.setVariable("optionQuestionTag", questionTag);
								miniTemplator.setVariable("optionQuestion", optionsTag);

								// 1: radio vote, 2: multiple vote
								switch (type) {
									case 1 :
										miniTemplator.addBlock("voteRadioOptions");
										break;
									case 2 :
										miniTemplator.addBlock("voteMultipleOptions");
										break;
									default :
										break;
								}
							}
						}

						// The question block is added after its option rows so that they nest
						// inside it. A type other than 1 or 2 emits neither options nor question.
						switch (subVoteRespEntity.getType()) {
							case 1 :
								miniTemplator.addBlock("radioVote");
								break;
							case 2 :
								miniTemplator.addBlock("multipleVote");
								break;
							default :
								break;
						}
					}
				}

				// Set Answer View
				if (Helper.isNotEmpty(resultList)) {
					for (int i = 0; i < resultList.size(); i++) {
						// Add The desc
						miniTemplator.setVariable("answerDesc", resultList.get(i).getDesc());

						String imgUrl = resultList.get(i).getImageUrl();
						// Media is set only when an image URL exists. A non-empty play URL
						// switches to the video format. The element id is derived from the row
						// index, e.g. i = 2 gives "vote_result_2".
						if (Helper.isNotEmpty(imgUrl)) {
							String videoUrl = resultList.get(i).getPlayUrl();

							if (Helper.isEmpty(videoUrl)) {
								// Add The Image
								miniTemplator.setVariable("answerMedia",
										context.getString(R.string.model_vote_result_img, "vote_result_" + i, imgUrl, i));
							} else {
								miniTemplator.setVariable("answerMedia",
										context.getString(R.string.model_vote_result_video,	"vote_result_" + i, imgUrl, i, i));
							}
						}

						miniTemplator.addBlock("answerDetail");
					}
				}

				// Added last so that the vote block encloses the question and answer rows filled
				// above. Without it none of that markup is emitted.
				miniTemplator.addBlock("vote");
			}

			htmlContent = miniTemplator.generateOutput();
		} catch (MiniTemplator.TemplateSyntaxException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MiniTemplator.BlockNotDefinedException e) {
			e.printStackTrace();
		}

		if (Helper.isEmpty(htmlContent)) return false;

		try {
			// Overwrites the previous page each time. getBytes encodes with the platform default
			// charset.
			File f = new File(getTemplatorSuccessPath());
			FileOutputStream outputStream = new FileOutputStream(f);
			outputStream.write(htmlContent.getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Loads the template lazily. The asset copy runs first so that the template file is on disk
	 * before MiniTemplator reads htmlPath plus "article_detail.html".
	 */
	public static MiniTemplator getMiniTemplator() {
		if (Helper.isNull(sMiniTemplator)) {
			RemoteConfigHelper.getHtmlTemplatePath();
			Log.d(TAG, "ObtainTemplateFile");

			saveInitTemplateFile(TopEntApplication.getInstance());

			String htmlPath = RemoteConfigHelper.getHtmlTemplatePath();
			// Returning null leaves the cache empty, so the next call repeats both the copy and
			// the parse.
			if (Helper.isEmpty(htmlPath)) return null;

			try {
				sMiniTemplator = new MiniTemplator(htmlPath.concat(TEMPLATOR_FILE_NAME));
			} catch (MiniTemplator.TemplateSyntaxException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return sMiniTemplator;
	}

	private static String htmlEncode(final String text) {
		// A null string is passed through as null and never reaches TextUtils.htmlEncode.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	public static String getTemplatorSuccessPath() {
		// The rendered page sits in the same directory the template is read from.
		return RemoteConfigHelper.getHtmlTemplatePath().concat(TEMPLATOR_SUCCESS_NAME);
	}

	private static final String	RESOURCE_NAME_HTML		= "html";

	public static void saveInitTemplateFile(final Context context) {

		deepAssetFile(context, RESOURCE_NAME_HTML);

	}

	/**
	 * Mirrors an asset path recursively under AppHelper.getBaseFilePath(). AssetManager.list
	 * returns children for a directory and an empty array for a file, so an empty length means
	 * "copy this as a file".
	 */
	public static void deepAssetFile(final Context context, String path) {
		AssetManager assetManager = context.getAssets();
		String fileNames[];
		try {
			fileNames = assetManager.list(path);
			if (fileNames.length > 0) {// the path is directory
				File file = new File(AppHelper.getBaseFilePath().concat(path));
				file.mkdirs();
				for (String s : fileNames) {
					// The child name is appended for the recursive call and then trimmed back, so
					// the next sibling is appended to the parent again. For example, "html"
					// becomes "html/a.css" and then returns to "html".
					path = path.concat(File.separator).concat(s);
					deepAssetFile(context, path);
					path = path.substring(0, path.lastIndexOf(File.separator));
				}
			} else {// the path is file
				InputStream inputStream = assetManager.open(path);
				FileOutputStream fileOutputStream = new FileOutputStream(new File(AppHelper.getBaseFilePath().concat(path)));
				int len = -1;
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1.
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				inputStream.close();
				fileOutputStream.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "IOException error");
		}
	}
}
