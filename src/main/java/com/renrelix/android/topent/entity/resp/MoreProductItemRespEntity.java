/*
 * One entry of the list that MoreProductRespEntity carries: name, icon URL, description,
 * promotional image URL, an int operation mark, jump URL and price. Its fields have no
 * @SerializedName, so under Gson's default naming the JSON keys must match the capitalised field
 * names such as Name and IconUrl.
 */
package com.renrelix.android.topent.entity.resp;

/**
 * 更多产品列表子项
 */
public class MoreProductItemRespEntity
{
    /**
     * 产品名称
     */
    private String Name;
    /**
     * 产品图标
     */
    private String IconUrl;
    /**
     * 产品描述
     */
    private String Des;
    /**
     * 推广大图
     */
    private String DUrl;
    /**
     * 产品运营标识
     */
    private int Mark;
    /**
     * 产品跳转地址
     */
    private String OpenUrl;
    /**
     * 该软件价格
     */
    private String Price;

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        // The setters assign the capitalised fields without this., since the parameter names
        // differ in case.
        Name = name;
    }

    public String getIconUrl()
    {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        IconUrl = iconUrl;
    }

    public String getDes()
    {
        return Des;
    }

    public void setDes(String des)
    {
        Des = des;
    }

    public String getDUrl()
    {
        return DUrl;
    }

    public void setDUrl(String dUrl)
    {
        DUrl = dUrl;
    }

    /**
     * Mark is a primitive int, so a missing JSON value leaves it at 0.
     */
    public int getMark()
    {
        return Mark;
    }

    public void setMark(int mark)
    {
        Mark = mark;
    }

    public String getOpenUrl()
    {
        return OpenUrl;
    }

    public void setOpenUrl(String openUrl)
    {
        OpenUrl = openUrl;
    }

    /**
     * Price is kept as a string, so it holds whatever text the server sent.
     */
    public String getPrice()
    {
        return Price;
    }

    public void setPrice(String price)
    {
        Price = price;
    }
}
