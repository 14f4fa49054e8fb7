/*
 * Request body naming one article by id. Gson writes articleId under the JSON key "articleid", and
 * the getter lets callers read the id back.
 */
package com.renrelix.android.topent.entity.req;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseReqEntity;

/**
 * 文章详细
 */
public class ArticleDetailReqEntity extends BaseReqEntity {

    @SerializedName("articleid")
    private int articleId;

    public int getArticleId() {
        return articleId;
    }

    public ArticleDetailReqEntity(int articleId) {
        this.articleId = articleId;
    }
}
