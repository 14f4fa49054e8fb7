/*
 * Holds two strings from the config object of the remote configuration response: words to watch
 * for and update words. It is the type of RemoteConfigRespEntity's regardWords field, which has
 * the same name as this class's own regardWords string, so the two are easy to confuse.
 */
package com.renrelix.android.topent.entity.resp;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 重点关注字符型
 */
public class ResourceWordRespEntity extends BaseRespEntity
{
    /**
     * 关注字串
     */
    private String regardWords;
    /**
     * 更新字串
     */
    private String updateWords;

    /**
     * @see #updateWords
     */
    public String getUpdateWords()
    {
        return updateWords;
    }

    /**
     * @see #updateWords
     */
    public void setUpdateWords(String updateWords)
    {
        this.updateWords = updateWords;
    }

    /**
     * @see #regardWords
     */
    public String getRegardWords()
    {
        return regardWords;
    }

    /**
     * @see #regardWords
     */
    public void setRegardWords(String regardWords)
    {
        this.regardWords = regardWords;
    }
}
