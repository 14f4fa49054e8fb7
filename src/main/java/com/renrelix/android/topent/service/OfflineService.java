/*
 * Downloads content for offline reading as one chain of callbacks. For each channel in turn it
 * fetches the article ids, stores the list items for ids not yet cached, then fetches and stores
 * each article's detail and downloads the images that detail refers to. Requests 1001, 1002 and
 * 1010 all report back through one shared listener, which routes each response by its gact to the
 * next step, and each step starts the next only from the previous one's callback. The channel, id
 * and image-url queues are consumed from the front, and the head of each is the item being worked
 * on. Progress and the end of the run go out as broadcasts.
 */
package com.renrelix.android.topent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.JsonHelper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.OfflineStatusEntity;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.cache.ArticleItemCacheEntity;
import com.renrelix.android.topent.entity.req.ArticleDetailReqEntity;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleDetailRespEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.entity.resp.ResourceOfflineRespEntity;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;
import com.renrelix.android.topent.helper.WebImageHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线下载Service
 */
public class OfflineService extends Service {

    public static final String TAG = OfflineService.class.getSimpleName();

    /**
     * 是否停止服务
     */
    private boolean mIsServiceStopped;

    /**
     * 当前文章详情图片对应的url列表
     */
    private LinkedList<String> mArticleDetailImages = new LinkedList<>();
    /**
     * 当前频道文章对应的id列表
     */
    private LinkedList<IdRespEntity> mCurrentIds = new LinkedList<>();

    /**
     * 离线频道列表
     */
    private LinkedList<ResourceOfflineRespEntity> mOfflineChannels = new LinkedList<>();

    /**
     * 正在离线的频道
     */
    private ResourceOfflineRespEntity mCurrentChannel = null;

    /**
     * 离线的状态信息
     */
    private OfflineStatusEntity mCurrentStatus;

    /**
     * 网络请求的监听
     */
    private OfflineResponseListener mOfflineResponseListener = new OfflineResponseListener();

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no work.
        if (!Helper.isNull(intent)) {
            // 获取离线频道缓存列表
            ArrayList<ResourceOfflineRespEntity> offlineChannels = intent.getParcelableArrayListExtra(
                    OfflineHelper.EXTRA_OFFLINE_CHANNELS);
            // The extra is copied into a LinkedList because the chain reads and removes channels
            // from the front. An empty list is refilled from the remote config by the first
            // getOfflineChannels call in requestOffline.
            setOfflineChannels(new LinkedList<>(offlineChannels));

            // Cleared before the chain starts, because onDestroy sets it and every step checks it.
            setIsServiceStopped(false);

            // 开始离线下载
            requestOffline();
        }
        // If the system kills the process, the service is not recreated, so an interrupted run is
        // not resumed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Requests and image downloads may still answer after this. Setting the flag makes each of
     * their callbacks end the run instead of starting the next step. notifyOfflineFinish passes
     * the package name to RequestHelper.cancelAll and sends the finish broadcast, so receivers
     * hear of the end even when the service was stopped from outside.
     */
    @Override
    public void onDestroy() {
        // 停止服务运行，不再做任何操作
        setIsServiceStopped(true);

        // 通知结束离线
        notifyOfflineFinish();

        super.onDestroy();
    }

    /**
     * 开始离线
     */
    private void requestOffline() {
        // 检查是否结束当前服务
        if (isServiceStopped() || getOfflineChannels().isEmpty()) {
            // getOfflineChannels reloads an empty list from the remote config, so this branch runs
            // only when the service is stopped or that reload also yields no channels.
            notifyOfflineFinish();
            return;
        }

        // 获取离线状态信息(设置当前离线频道、切换当前离线频道后，再通知离线状态)
        setCurrentChannel(getOfflineChannels().getFirst());
        // The status object is shared by all channels. Only the channel name is set here, so the
        // counts keep the previous channel's values until fillCurrentIds sets the new total.
        getCurrentStatus().setChannel(getCurrentChannel().getChName());
        notifyOfflineStatus();

        // 根据当前频道获取id列表
        requestCurrentIds();
    }

    /**
     * 响应离线频道的ids
     *
     * @param responseString 响应的消息
     */
    private void responseCurrentIds(String responseString) {
        // Each response handler repeats this check because the response can arrive after onDestroy
        // has set the flag.
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }

        // 获取当前正在离线频道的文章ids列表（失败时已结束离线）
        if (!fillCurrentIds(responseString)) {
            // When fillCurrentIds returns false it has already ended the run. An empty id list
            // from the server ends the whole run, not only this channel.
            return;
        }

        // 获取频道ids对应的文章基本信息
        requestCurrentArticleItems();
    }

    /**
     * 响应当前离线频道的文章列表，并将其存入数据库
     * <p>
     * 之后开始请求文章详情
     *
     * @param responseString 响应的消息
     */
    private void responseCurrentArticleItems(String responseString) {
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }

        // 解析返回的类
        CommonListRespEntity response = ProjectData.getResponseCommonList(responseString);

        // 解析失败则结束离线
        if (Helper.isNull(response)) {
            Log.e(TAG, "responseCurrentArticleItems() -> CommonListRespEntity is ：" + response);
            notifyOfflineFinish();
            return;
        }

        // 获取响应实体类的ArticleList
        List<ArticleItemRespEntity> articleItems = response.getArticleList();

        // 判断是否有可缓存的文章
        if (Helper.isEmpty(articleItems)) {
            // A response with no articles ends the whole run rather than moving on to the next
            // channel.
            notifyOfflineFinish();
            return;
        }

        // 将文章item内容存储到数据库
        for (int i = 0, size = articleItems.size(); i < size; i++) {

            ArticleItemRespEntity articleItem = articleItems.get(i);

            // Each item is serialised back to JSON and stored under its own article id, one
            // database call per item, before any detail is requested.
            ArticleItemCacheEntity articleItemCacheEntity = new ArticleItemCacheEntity(articleItem.getId(),
                    JsonHelper.toJson(articleItem));

            OfflineHelper.saveToArticleItemDb(articleItemCacheEntity);
        }

        // 开始下载当前频道的文章详情
        requestCurrentArticleDetail();
    }

    /**
     * 响应文章详情，并将其存入数据库
     * <p>
     * 之后下载文章详情中的图片
     *
     * @param responseString 响应的消息
     */
    private void responseCurrentArticleDetail(String responseString) {
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }

        // 解析返回的类
        ArticleDetailRespEntity response = ProjectData.getResponseArticleDetail(responseString);

        // 解析失败则结束离线
        if (Helper.isNull(response)) {
            Log.e(TAG, "responseCurrentArticleDetail() -> ArticleDetailRespEntity is ：" + response);
            notifyOfflineFinish();
            return;
        }

        // 将文章详情的响应内容存储到数据库
        ArticleDetailCacheEntity articleDetailCacheEntity = new ArticleDetailCacheEntity(response.getArticleId(),
                responseString);

        // The raw response string is stored as the detail, keyed by the article id from the parsed
        // response rather than by the head of the id queue.
        OfflineHelper.saveToArticleDetailDb(articleDetailCacheEntity);

        // Images are queued before the loop starts. The loop removes the head id only after the
        // last image, so until then the head of the id queue stays the article in progress.
        fillArticleDetailImages(responseString);
        requestArticleDetailImagesDownload();
    }

    /**
     * 下载获取图片内容并存入本地文件
     */
    private void requestArticleDetailImagesDownload() {
        // This is the hub of the chain. Each call downloads one image, and once the image queue is
        // empty it picks the next step from the id and channel queues. With ids left it removes
        // the head id, which is the article just finished, and requests the next detail. With no
        // ids left it removes the finished channel and starts the next one.
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }

        // 判断当前文章详情中的图片是否全部下载
        if (getArticleDetailImages().isEmpty()) {
            // 判断下一步的ids
            if (getCurrentIds().isEmpty()) {
                // 判断当前频道集合
                if (!getOfflineChannels().isEmpty()) {
                    // 移除第一个离线下载成功的频道并继续下载剩余频道的离线内容
                    getOfflineChannels().removeFirst();
                    // 最后一个频道已完成：结束（不再从远程配置重新读取频道）
                    if (Helper.isEmpty(mOfflineChannels)) {
                        // The field is read directly because getOfflineChannels would reload an
                        // empty list from the remote config and start the channels over.
                        notifyOfflineFinish();
                        return;
                    }
                    // 开始下一频道下载
                    requestOffline();
                } else {
                    // Reached when the channel list is still empty even after getOfflineChannels
                    // reloaded it.
                    notifyOfflineFinish();
                }
            } else {
                // 移除下载成功的文章id，准备下载下一篇文章详情
                getCurrentIds().removeFirst();
                // 文章详情下载
                requestCurrentArticleDetail();
            }

            // Every branch above has already started the next step or ended the run, so no image
            // download may begin for an empty queue.
            return;
        }

        //下载图片
        WebImageHelper.startDownLoadImg(getArticleDetailImages().getFirst(), new WebImageHelper.DownLoadCallBack() {
            // Only one download runs at a time. The next starts only from this callback or from
            // onFail, and the head url is removed only after its download has ended.
            @Override public void onSuccess(String fileName, Object... params) {

                if (isServiceStopped()) {
                    notifyOfflineFinish();
                    return;
                }

                //执行成功的操作
                if (!getArticleDetailImages().isEmpty()) {
                    // The check avoids the NoSuchElementException that removeFirst throws on an
                    // empty list.
                    getArticleDetailImages().removeFirst();
                }
                //下载下一个图片
                requestArticleDetailImagesDownload();
            }

            @Override public void onLoading(long progress, Object... params) {
                //更新离线状态下载流大小
                getCurrentStatus().setCurrentBytes(progress);
                notifyOfflineStatus();
            }

            @Override public void onFail(String cause, Object... params) {

                //执行失败的操作（跳过此图片的下载）
                if (!getArticleDetailImages().isEmpty()) {
                    // A failed image is dropped and not retried, so one bad url does not end the
                    // run. This callback skips the stop check, but the next hub call makes it.
                    getArticleDetailImages().removeFirst();
                }
                //下载下一个图片
                requestArticleDetailImagesDownload();
            }
        });
    }

    /**
     * 递归下载文章详情
     */
    private void requestCurrentArticleDetail() {
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }
        // 本频道的文章已全部下载：回到下载循环，由它转到下一频道
        if (Helper.isEmpty(getCurrentIds())) {
            // With no ids left, the hub removes the finished channel and starts the next one.
            requestArticleDetailImagesDownload();
            return;
        }

        // The head id is only read, not removed here. The hub removes it once this article's
        // detail and images are done.
        try {
            // 获取需下载的文章id
            int articleId = Integer.valueOf(getCurrentIds().getFirst().getId());

            // 获取下载下一个文章内容的请求实体类
            ArticleDetailReqEntity articleDetailReqEntity = new ArticleDetailReqEntity(articleId);

            // 获取类型为文章详情的GACT，获取URL
            int gact = 1010;

            // 获取单个请求实体类
            RequestEntity requestEntity = new RequestEntity.Builder().setGact(gact)
                    .setRequestHeader(RequestHelper.getUserAgent1())
                    .setUrl(ProjectData.getApiUrl(gact))
                    .setRequestParams(ProjectData.getRequestArticleDetail(articleDetailReqEntity))
                    .getRequestEntity();

            // 网络请求
            RequestHelper.post(requestEntity, mOfflineResponseListener);

        } catch (NumberFormatException e) {
            // An id that does not parse as an int is dropped and the next id is tried at once.
            // When none are left, the recursive call hands over to the hub.
            Log.e(TAG, "requestCurrentArticleDetail -- 文章id转换为int出错，id为：" + getCurrentIds().getFirst().getId());
            getCurrentIds().removeFirst();
            requestCurrentArticleDetail();
        }

        //更新状态
        getCurrentStatus().setCurrentCount(getCurrentStatus().getTotalCount() - getCurrentIds().size());
        // The count set just above counts finished articles, because the head id is still queued.
        // With a total of 5 and 5 ids left it is 0; after the first article is removed and the
        // next is requested it is 1. On the NumberFormatException path this update also runs after
        // the recursive call has made its own.
        notifyOfflineStatus();
    }

    /**
     * 获取当前离线频道获取的文章ids列表对应的文章基本内容，并将其存储到数据库供文章详情使用
     */
    private void requestCurrentArticleItems() {
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }

        // 获取当前正在离线频道对象
        ResourceOfflineRespEntity currentOfflineChannel = getCurrentChannel();

        if (Helper.isNull(currentOfflineChannel)) {
            Log.e(TAG, "requestCurrentArticleItems() ---- 未指定当前离线频道");
            notifyOfflineFinish();
            return;
        }

        // 获取当前正在离线频道获取的id列表
        LinkedList<IdRespEntity> currentIds = getCurrentIds();

        // An empty list (every id is already in both tables) ends this channel only: the
        // download loop goes on to the next channel.
        if (Helper.isEmpty(currentIds)) {
            requestArticleDetailImagesDownload();
            return;
        }

        // 获取当前正在离线频道频道名
        String channel = currentOfflineChannel.getChannel();

        // 获取当前正在离线频道的id列表逗号分隔的字符串
        String ids = ProjectHelper.getIdsString(currentIds);

        // 获取请求上拉列表的请求包实体类
        CommonMoreListReqEntity commonMoreListReqEntity = new CommonMoreListReqEntity(channel, ids, 1);


        // 获取类型为公共获取列表的GACT，获取URL
        int gact = 1002;

        // 获取完整请求实体类
        RequestEntity requestEntity = new RequestEntity.Builder().setGact(gact)
                .setRequestHeader(RequestHelper.getUserAgent1())
                .setUrl(ProjectData.getApiUrl(gact))
                .setRequestParams(ProjectData.getRequestCommonMoreList(commonMoreListReqEntity))
                .getRequestEntity();

        // 网络请求
        RequestHelper.post(requestEntity, mOfflineResponseListener);
    }

    /**
     * 获取当前正在离线频道对应的文章id列表
     */
    private void requestCurrentIds() {
        if (isServiceStopped()) {
            notifyOfflineFinish();
            return;
        }

        // 获取当前正在离线频道对象
        ResourceOfflineRespEntity currentOfflineChannel = getCurrentChannel();

        // requestOffline sets the current channel before calling this, so null means that order
        // was not kept.
        if (Helper.isNull(currentOfflineChannel)) {
            Log.e(TAG, "requestCurrentOfflineIds() ---- 未指定当前离线频道");
            notifyOfflineFinish();
            return;
        }

        // 获取当前正在离线频道频道名
        String channel = currentOfflineChannel.getChannel();

        // 获取请求列表的请求包实体类
        CommonListReqEntity commonListReqEntity = new CommonListReqEntity(channel, "", "");

        // 获取类型为公共获取列表的GACT，获取URL
        int gact = 1001;

        // 获取完整请求实体类
        RequestEntity requestEntity = new RequestEntity.Builder().setGact(gact)
                .setRequestHeader(RequestHelper.getUserAgent1())
                .setUrl(ProjectData.getApiUrl(gact))
                .setRequestParams(ProjectData.getRequestCommonList(commonListReqEntity))
                .getRequestEntity();

        // 网络请求
        RequestHelper.post(requestEntity, mOfflineResponseListener);
    }

    /**
     * 获取文章详情的图片地址
     *
     * @param responseString 文章详情的响应内容
     */
    private void fillArticleDetailImages(String responseString) {
        // Removing every backslash undoes JSON escaping in the array's text, such as
        // backslash-escaped slashes, before urls are matched.
        try {
            // 实例化图片地址列表
            LinkedList<String> articleDetailImages = new LinkedList<String>();

            // 获取文章详情内的所有属性内容
            JSONObject json = new JSONObject(responseString);

            // 获取文章属性内容中的图片内容
            String attribute = json.getJSONArray("attribute").toString().replaceAll("\\\\", "");

            // 获取图片的url（链接保持原样的大小写，后缀不分大小写）
            Pattern pattern = Pattern.compile("[a-zA-z]+://[^\":,]+[.jpg|.jpeg|.png|.gif]", Pattern.CASE_INSENSITIVE);
            // Each match starts with letters and "://" and runs up to a quote, colon or comma. The
            // bracketed part is a set of single characters, so a match must end on one of them.
            // For example, a url ending in ".png" before its closing quote is matched whole,
            // because its final g is in the set. CASE_INSENSITIVE applies to the whole pattern.
            Matcher matcher = pattern.matcher(attribute);
            while (matcher.find()) {
                articleDetailImages.add(matcher.group());
            }
            // The new list replaces the old one. On a JSONException no list is set, and the old
            // one is kept.
            setArticleDetailImages(articleDetailImages);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从响应结果中获取当前正在离线频道id的数量，相应设置文章获取数量
     * <p>
     * 根据两个数值中较小者而定：1，响应返回的id数量 2，离线频道配置的数量
     *
     * @param responseString 响应字符串
     * @return false：解析失败，已结束离线
     */
    private boolean fillCurrentIds(String responseString) {

        ResourceOfflineRespEntity currentOfflineChannel = getCurrentChannel();

        if (Helper.isNull(currentOfflineChannel)) {
            Log.e(TAG, "fillCurrentIds() ---- 未指定当前离线频道");
            notifyOfflineFinish();
            return false;
        }

        // 解析返回的类
        CommonListRespEntity response = ProjectData.getResponseCommonList(responseString);

        // 解析失败则结束离线
        if (Helper.isNull(response)) {
            Log.e(TAG, "fillCurrentIds() -> CommonListRespEntity is ：" + response);
            notifyOfflineFinish();
            return false;
        }

        // 获取响应信息的id列表
        List<IdRespEntity> currentRespIds = response.getiDs();

        if (Helper.isEmpty(currentRespIds)) {
            notifyOfflineFinish();
            return false;
        }

        // 获取响应给出的id数量
        final int currentCount = currentRespIds.size();

        // 获取离线频道的离线数量
        final int offlineCount = currentOfflineChannel.getCount();

        // 取两者中较小的数量
        final int currentTotal = Math.min(currentCount, offlineCount);

        // 获取响应数量中最小的id列表
        List<IdRespEntity> idsSub = currentRespIds.subList(0, currentTotal);

        // Only the first min(response count, channel count) ids are used, in server order. With 30
        // ids returned and a channel count of 10, ids 0 to 9 are checked. An id is queued when
        // either table lacks it, so an article stored only as a list item is fetched again, item
        // and detail.
        LinkedList<IdRespEntity> currentIds = new LinkedList<>();

        // 提交列表至缓存列表，剔除缓存表已经存在的文章id
        for (int i = 0; i < currentTotal; i++) {
            String articleId = idsSub.get(i).getId();

            // 将尚未缓存的文章id添加到下载列表中
            if (!OfflineHelper.isExistInArticleItemDb(articleId) || !OfflineHelper.isExistInArticleDetailDb(articleId)) {
                currentIds.add(idsSub.get(i));
            }
        }

        // 设置频道id缓存
        setCurrentIds(currentIds);

        // 缓存列表在缓存数据库中不存在，获取实际离线下载数量，为后面实时更新状态离线下载数量提供基本数值
        getCurrentStatus().setTotalCount(getCurrentIds().size());

        // 发送当前离线状态(已有此频道数量，可以对文章总数赋值)
        notifyOfflineStatus();
        // The total counts only the ids still to fetch. With 10 ids of which 4 are in both tables
        // it is 6. It may be 0, which requestCurrentArticleItems turns into a move to the next
        // channel.
        return true;
    }

    /**
     * 获取当前的缓存状态实体类
     *
     * @return 当前的缓存状态实体类
     */
    private OfflineStatusEntity getCurrentStatus() {
        // Created on first use and kept for the service's life, so every status broadcast reads
        // this one object.
        if (Helper.isNull(mCurrentStatus)) {
            mCurrentStatus = new OfflineStatusEntity();
        }
        return mCurrentStatus;
    }

    /**
     * 通知缓存结束，并且取消所有缓存网络连接
     */
    private void notifyOfflineFinish() {
        // 取消所有缓存网络连接
        RequestHelper.cancelAll(TopEntApplication.getInstance().getPackageName());
        // 发送缓存完成命令
        sendBroadcast(new Intent(OfflineHelper.ACTION_OFFLINE_FINISH));
        // 停止服务
        stopSelf();
    }

    /**
     * 发送缓存状态信息（缓存及保存状态）
     */
    private void notifyOfflineStatus() {
        // Sent on each channel switch, each new id total, each detail request, each image progress
        // callback, and for responses with any other gact.
        Intent broadcast = new Intent(OfflineHelper.ACTION_UPDATE_OFFLINE_STATUS);
        broadcast.putExtra(OfflineHelper.EXTRA_OFFLINE_STATUS, getCurrentStatus());
        sendBroadcast(broadcast);
    }

    /**
     * 设置文章详情的图片地址列表
     *
     * @param articleDetailImages 图片地址列表
     */
    private void setArticleDetailImages(LinkedList<String> articleDetailImages) {
        mArticleDetailImages = articleDetailImages;
    }

    /**
     * 获取文章详情的图片地址列表
     *
     * @return 文章详情的图片地址列表
     */
    private LinkedList<String> getArticleDetailImages() {
        return mArticleDetailImages;
    }

    /**
     * 设置当前正在离线的id列表
     *
     * @param ids id列表
     */
    private void setCurrentIds(LinkedList<IdRespEntity> ids) {
        mCurrentIds = ids;
    }

    /**
     * 获取当前正在离线的id列表
     *
     * @return 当前正在离线的id列表
     */
    private LinkedList<IdRespEntity> getCurrentIds() {
        return mCurrentIds;
    }


    /**
     * 设置需要离线内容的频道列表
     *
     * @param offlineChannels 离线内容的频道列表
     */
    private void setOfflineChannels(LinkedList<ResourceOfflineRespEntity> offlineChannels) {
        // The given list is stored as is, and the chain later removes channels from it.
        mOfflineChannels = offlineChannels;
    }

    /**
     * 获取需要离线内容的频道列表，列表为空时从远程配置中读取
     *
     * @return 需要离线内容的频道列表
     */
    private LinkedList<ResourceOfflineRespEntity> getOfflineChannels() {
        // Any call made while the list is empty reloads it from the remote config. The download
        // loop ends after the last channel without calling it.
        if (Helper.isEmpty(mOfflineChannels)) {
            // init runs before every reload, each time the list is found empty.
            RemoteConfigHelper.init();
            mOfflineChannels = RemoteConfigHelper.getOfflineChannels();
        }

        return mOfflineChannels;
    }

    /**
     * 设置当前正在离线的频道
     *
     * @param channel 当前正在离线的频道
     */
    private void setCurrentChannel(ResourceOfflineRespEntity channel) {
        mCurrentChannel = channel;
    }

    /**
     * 获取当前正在离线的频道
     *
     * @return 当前正在离线的频道
     */
    private ResourceOfflineRespEntity getCurrentChannel() {
        return mCurrentChannel;
    }

    /**
     * 设置服务状态
     *
     * @param isServiceStopped 服务状态
     */
    public void setIsServiceStopped(boolean isServiceStopped) {
        // Within this class it is set to false only by onStartCommand and to true only by
        // onDestroy.
        this.mIsServiceStopped = isServiceStopped;
    }

    /**
     * 获取服务状态
     *
     * @return true：服务不运行， false：服务继续运行
     */
    public boolean isServiceStopped() {
        return mIsServiceStopped;
    }

    /**
     * 网络请求响应监听类
     */
    class OfflineResponseListener implements ResponseListener {

        @Override
        public boolean onResponseSuccess(int gact, String responseString, Object... params) {
            // Returns true for the three chain steps and false for any other gact.
            boolean isRequestNetOnce = true;

            if (1001 == gact) {
                responseCurrentIds(responseString);
            } else if (1002 == gact) {
                responseCurrentArticleItems(responseString);
            } else if (1010 == gact) {
                responseCurrentArticleDetail(responseString);
            } else {
                // Any other gact does not advance the chain. Only the byte size of its response is
                // reported as progress.
                isRequestNetOnce = false;
                // 更新当前离线状态
                getCurrentStatus().setCurrentBytes(ProjectHelper.getStringByte(responseString));
                notifyOfflineStatus();
            }
            return isRequestNetOnce;
        }

        @Override
        public boolean onResponseError(int gact, String errorMsg, VolleyError error, Object... params) {
            // An error on any request, whatever its gact, ends the whole run after a retry-later
            // toast. No step is retried.
            ToastHelper.showToast(R.string.hint_retry_later);
            //结束离线
            notifyOfflineFinish();
            return false;
        }
    }
}
