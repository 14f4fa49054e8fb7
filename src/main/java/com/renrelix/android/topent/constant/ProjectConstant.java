/*
 * Groups web page string constants in a nested Url class, and both classes are only read
 * statically.
 */
package com.renrelix.android.topent.constant;

/**
 * 项目常量
 */
public final class ProjectConstant {

    /**
     * The private constructors here and in Url prevent instances. Callers append an id or a sign
     * name to the entries whose comments say so.
     */
    private ProjectConstant() {
    }

    /**
     * 网页地址
     */
    public static final class Url {

        private Url() {
        }

        /**
         * 文章分享页地址，调用处在其后拼接文章id
         */
        public static final String ENT_DETAIL = "http://app.example/ent/detail.html?id=";

        /**
         * 等级、金币帮助页地址
         */
        public static final String LEVEL_HELP = "http://app.example/help/level.html";

        /**
         * 用户协议页地址
         */
        public static final String USER_TERM = "http://app.example/help/terms.html";

        /**
         * 星座运势页地址，调用处在其后拼接星座英文名（如 aries）
         */
        public static final String STARSIGN_URL = "http://app.example/starsign/";
    }
}
