/*
 * Request pairing an operate code with an article id. The id is held as a String under the JSON
 * key "articleid", unlike the int id in ArticleDetailReqEntity.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 用户收藏文章
 */
public class CollectArticleReqEntity extends BaseReqEntity {

    private int operate;

    @SerializedName("articleid")
    private String articleId;

    public CollectArticleReqEntity(int operate, String articleId) {
        this.operate = operate;
        this.articleId = articleId;
    }
}
