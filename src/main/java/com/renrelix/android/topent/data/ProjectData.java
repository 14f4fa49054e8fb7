/*
 * Converts between the app's request and response entity classes and JSON text, and builds the
 * endpoint URLs those requests go to. Each request method serializes one entity through
 * JsonHelper.toJson, and each response method parses a JSON string back into its entity type
 * through JsonHelper.fromJson. The URL builders add a numeric gact value to one of three handler
 * addresses. There is no shared state, so calls may be made in any order, and a request string,
 * its URL and its response parser are matched up by the caller.
 */
package com.renrelix.android.topent.data;

import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.JsonHelper;
import com.renrelix.android.topent.entity.req.ArticleDetailReqEntity;
import com.renrelix.android.topent.entity.req.AuctionReqEntity;
import com.renrelix.android.topent.entity.req.ChannelListReqEntity;
import com.renrelix.android.topent.entity.req.CollectAppReqEntity;
import com.renrelix.android.topent.entity.req.CollectArticleReqEntity;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.req.DownloadAppRegisterReqEntity;
import com.renrelix.android.topent.entity.req.ExchangeReqEntity;
import com.renrelix.android.topent.entity.req.LoginReqEntity;
import com.renrelix.android.topent.entity.req.MyInfoReqEntity;
import com.renrelix.android.topent.entity.req.OperateArticleReqEntity;
import com.renrelix.android.topent.entity.req.OperateCommentReqEntity;
import com.renrelix.android.topent.entity.req.OperateVoteReqEntity;
import com.renrelix.android.topent.entity.req.PublishCommentReqEntity;
import com.renrelix.android.topent.entity.req.ReplyCommentReqEntity;
import com.renrelix.android.topent.entity.req.VoteDetailReqEntity;
import com.renrelix.android.topent.entity.resp.ActivityRespEntity;
import com.renrelix.android.topent.entity.resp.ArticleDetailRespEntity;
import com.renrelix.android.topent.entity.resp.ChannelListRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.ErrorRespEntity;
import com.renrelix.android.topent.entity.resp.LoginReportRespEntity;
import com.renrelix.android.topent.entity.resp.MoreProductRespEntity;
import com.renrelix.android.topent.entity.resp.MyInfoRespEntity;
import com.renrelix.android.topent.entity.resp.OperateActivityRespEntity;
import com.renrelix.android.topent.entity.resp.OperateVoteResultRespEntity;
import com.renrelix.android.topent.entity.resp.PushEntity;
import com.renrelix.android.topent.entity.resp.RemoteConfigRespEntity;
import com.renrelix.android.topent.entity.resp.ResultRespEntity;
import com.renrelix.android.topent.entity.resp.VoteProjectRespEntity;

import java.util.List;

public class ProjectData {

    // -----------------------
    // Request Data Transform
    // -----------------------

    /**
     * 请求：频道列表
     *
     * @return String
     */
    public static String getRequestChannelList(ChannelListReqEntity channelListEntity) {
        // Only serializes the channel list request entity; everything it returns comes from
        // JsonHelper.toJson, so the output follows that helper's Gson settings.
        return JsonHelper.toJson(channelListEntity);
    }

    /**
     * 请求：普通列表
     *
     * @return String
     */
    public static String getRequestCommonList(CommonListReqEntity commonListEntity) {
        return JsonHelper.toJson(commonListEntity);
    }

    /**
     * 请求：更多列表
     *
     * @return String
     */
    public static String getRequestCommonMoreList(CommonMoreListReqEntity commonMoreListEntity) {
        // Separate from getRequestCommonList because the "more" list uses its own entity type,
        // even though both are serialized the same way.
        return JsonHelper.toJson(commonMoreListEntity);
    }

    /**
     * 请求：文章详情
     *
     * @return String
     */
    public static String getRequestArticleDetail(ArticleDetailReqEntity articleDetailEntity) {
        return JsonHelper.toJson(articleDetailEntity);
    }

    /**
     * 请求：操作观点、操作评论点赞
     *
     * @return String
     */
    public static String getRequestOperateArticle(OperateArticleReqEntity operateArticleEntity) {
        // Pairs with getResponseOperateArticle, which reads the reply as a ResultRespEntity.
        return JsonHelper.toJson(operateArticleEntity);
    }

    /**
     * 请求：apk 下载注册
     *
     * @return String
     */
    public static String getRequestDownloadAppRegister(DownloadAppRegisterReqEntity downloadAppRegisterEntity) {
        return JsonHelper.toJson(downloadAppRegisterEntity);
    }

    /**
     * 请求：发布评论
     *
     * @return String
     */
    public static String getRequestPublishComment(PublishCommentReqEntity publishCommentEntity) {
        return JsonHelper.toJson(publishCommentEntity);
    }

    /**
     * 请求：回复评论
     *
     * @return String
     */
    public static String getRequestReplyComment(ReplyCommentReqEntity replyCommentEntity) {
        return JsonHelper.toJson(replyCommentEntity);
    }

    /**
     * 请求：操作评论（评论顶、评论点赞）
     *
     * @return String
     */
    public static String getRequestOperateComment(OperateCommentReqEntity operateCommentEntity) {
        return JsonHelper.toJson(operateCommentEntity);
    }

    /**
     * 请求：个人中心
     *
     * @return String
     */
    public static String getRequestMyInfo(MyInfoReqEntity myInfoReqEntity) {
        // Produces the request for the personal centre; its parsed reply (getResponseMyInfo) is
        // what CurrentUser.setMyInfoRespEntity expects.
        return JsonHelper.toJson(myInfoReqEntity);
    }

    /**
     * 请求：收藏文章
     *
     * @return String
     */
    public static String getRequestCollectArticle(CollectArticleReqEntity collectArticleReqEntity) {
        return JsonHelper.toJson(collectArticleReqEntity);
    }

    /**
     * 请求：收藏应用
     *
     * @return String
     */
    public static String getRequestCollectApp(CollectAppReqEntity collectAppReqEntity) {
        return JsonHelper.toJson(collectAppReqEntity);
    }

    /**
     * 请求：登录、注册应用
     *
     * @return String
     */
    public static String getRequestLogin(LoginReqEntity loginReqEntity) {
        // Used for both login and registration, so one entity shape must cover both cases.
        return JsonHelper.toJson(loginReqEntity);
    }

    /**
     * 请求：投票详情
     *
     * @return String
     */
    public static String getRequestVoteDetail(VoteDetailReqEntity voteDetailReqEntity) {
        return JsonHelper.toJson(voteDetailReqEntity);
    }

    /**
     * 请求：操作投票
     *
     * @return String
     */
    public static String getRequestOperateVote(OperateVoteReqEntity operateVoteReqEntity) {
        return JsonHelper.toJson(operateVoteReqEntity);
    }

    /**
     * Serializes the exchange request with the same single toJson call as the methods above.
     */
    public static String getRequestExchangeActivity(ExchangeReqEntity exchangeReqEntity) {
        return JsonHelper.toJson(exchangeReqEntity);
    }

    /**
     * Serializes the auction request the same way; its reply has no dedicated parser here beyond
     * getResponseOperateActivity.
     */
    public static String getRequestAuctionActivity(AuctionReqEntity auctionReqEntity) {
        return JsonHelper.toJson(auctionReqEntity);
    }

    // ------------------------
    // Response Data Transform
    // ------------------------

    /**
     * 响应：推送内容
     *
     * @return PushEntity
     */
    public static PushEntity getPushExtra(String pushExtra) {
        // Parses the extra payload of a push message into a PushEntity; a class literal is enough
        // because PushEntity is not generic.
        return JsonHelper.fromJson(pushExtra, PushEntity.class);
    }

    /**
     * 响应：所有Error
     *
     * @return ErrorRespEntity
     */
    public static ErrorRespEntity getResponseError(String error) {
        // Shared by every call whose reply is an error, whichever request produced it.
        return JsonHelper.fromJson(error, ErrorRespEntity.class);
    }

    /**
     * 响应：频道列表
     *
     * @return ChannelListRespEntity
     */
    public static ChannelListRespEntity getResponseChannelList(String channelList) {
        return JsonHelper.fromJson(channelList, ChannelListRespEntity.class);
    }

    /**
     * 响应：普通列表
     *
     * @return CommonListRespEntity
     */
    public static CommonListRespEntity getResponseCommonList(String commonList) {
        return JsonHelper.fromJson(commonList, CommonListRespEntity.class);
    }

    /**
     * 响应：文章详情
     *
     * @return ArticleDetailRespEntity
     */
    public static ArticleDetailRespEntity getResponseArticleDetail(String articleDetail) {
        return JsonHelper.fromJson(articleDetail, ArticleDetailRespEntity.class);
    }

    /**
     * 响应：操作观点、操作评论点赞
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponseOperateArticle(String operateArticle) {
        // Article operations, download registration, comment publishing, replies, comment
        // operations and both collect calls all parse into ResultRespEntity, so they differ only
        // in name, and a change to that class affects all of them.
        return JsonHelper.fromJson(operateArticle, ResultRespEntity.class);
    }

    /**
     * 响应：apk 下载注册
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponseDownloadAppRegister(String downloadAppRegister) {
        return JsonHelper.fromJson(downloadAppRegister, ResultRespEntity.class);
    }

    /**
     * 响应：发布评论
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponsePublishComment(String publishComment) {
        return JsonHelper.fromJson(publishComment, ResultRespEntity.class);
    }

    /**
     * 响应：回复评论
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponseReplyComment(String replyComment) {
        return JsonHelper.fromJson(replyComment, ResultRespEntity.class);
    }

    /**
     * 响应：操作评论（评论顶、评论点赞）
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponseOperateComment(String operateComment) {
        return JsonHelper.fromJson(operateComment, ResultRespEntity.class);
    }

    /**
     * 响应：个人中心
     *
     * @return MyInfoRespEntity
     */
    public static MyInfoRespEntity getResponseMyInfo(String myInfo) {
        // Returns the entity that CurrentUser.setMyInfoRespEntity stores and persists.
        return JsonHelper.fromJson(myInfo, MyInfoRespEntity.class);
    }

    /**
     * 响应：收藏文章
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponseCollectArticle(String collectArticle) {
        return JsonHelper.fromJson(collectArticle, ResultRespEntity.class);
    }

    /**
     * 响应：收藏应用
     *
     * @return ResultRespEntity
     */
    public static ResultRespEntity getResponseCollectApp(String collectApp) {
        return JsonHelper.fromJson(collectApp, ResultRespEntity.class);
    }

    /**
     * 响应：投票详情
     *
     * @return VoteProjectRespEntity
     */
    public static VoteProjectRespEntity getResponseVoteDetail(String voteDetail) {
        // The vote detail reply parses into VoteProjectRespEntity, while the vote operation below
        // has its own result type.
        return JsonHelper.fromJson(voteDetail, VoteProjectRespEntity.class);
    }

    /**
     * 响应：投票操作
     *
     * @return OperateVoteResultRespEntity
     */
    public static OperateVoteResultRespEntity getResponseOperateVote(String operateVote) {
        return JsonHelper.fromJson(operateVote, OperateVoteResultRespEntity.class);
    }

    /**
     * 响应：远程配置
     *
     * @return RemoteConfigRespEntity
     */
    public static RemoteConfigRespEntity getResponseRemoteConfig(String remoteConfig) {
        // Parses the remote configuration reply; whatever JsonHelper returns on malformed input is
        // passed straight through.
        return JsonHelper.fromJson(remoteConfig, RemoteConfigRespEntity.class);
    }

    /**
     * 响应：活动(所有)
     */
    public static List<ActivityRespEntity> getResponseAllActivities(String allActivities) {
        // A class literal cannot express List<ActivityRespEntity> because of type erasure, so an
        // anonymous TypeToken subclass captures the full generic type for Gson.
        return JsonHelper.fromJson(allActivities, new TypeToken<List<ActivityRespEntity>>() {
        }.getType());
    }

    /**
     * Parses the reply to an activity operation, such as the exchange or auction requests built
     * above.
     */
    public static OperateActivityRespEntity getResponseOperateActivity(String operateActivity) {
        return JsonHelper.fromJson(operateActivity, OperateActivityRespEntity.class);
    }

    /**
     * 响应：启动报告
     */
    public static LoginReportRespEntity getResponseLoginReport(String loginReport) {
        // Parses the startup report reply into LoginReportRespEntity.
        return JsonHelper.fromJson(loginReport, LoginReportRespEntity.class);
    }

    /**
     * 响应：查询更多产品
     */
    public static MoreProductRespEntity getResponseMoreProduct(String moreProduct) {
        // Parses the reply listing more products.
        return JsonHelper.fromJson(moreProduct, MoreProductRespEntity.class);
    }

    // ---------
    // Api
    // ---------

    public static String getApiUrl(int gact) {
        // Joins the general handler address, the query key and the gact number; for gact 12 the
        // result ends in ?gact=12. Any int is accepted, and a negative value keeps its minus sign.
        return String.format("%s%s%s", "https://api.example/gact.ashx", "?gact=", gact);
    }

    public static String getUserApiUrl(int gact) {
        // Same layout as getApiUrl, but for the user handler.
        return String.format("%s%s%s", "https://api.example/UserHandler.ashx", "?gact=", gact);
    }

    public static String getActivityApiUrl(int gact) {
        // Same layout again, for the activity handler used by the exchange and auction requests.
        return String.format("%s%s%s", "https://api.example/ActivityHandler.ashx", "?gact=", gact);
    }

}
