/*
 * Home menu item, with string constants that identify menu types and icon URL keys for the screens
 * to match against. The type field is meant to hold one of the TYPE_ constants, and any type
 * starting with TYPE_DYNAMIC_EXTEND_START counts as a dynamically loaded menu. getItemViewType
 * always returns 0, so every menu item uses the same list row layout.
 */
package com.almetor.footballapp.model;

/**
 * 首页-菜单项
 */
public class MenuItemEntity extends BaseItemEntity {
    /**
     * 菜单列表KEY
     */
    public final static String TYPE_NEWS = "NEWS";// 新闻
    /**
     * Type values are compared as exact case-sensitive strings, so the literals must match what
     * the server sends. TYPE_COMPETITION maps to "INFORMATION", not to a word that matches its
     * name.
     */
    public final static String TYPE_BLOG = "BLOG";// 微博
    public final static String TYPE_COMPETITION = "INFORMATION";// 赛事资讯
    public final static String TYPE_TICKET = "TICKET";// 门票系统
    public final static String TYPE_BUSINESS = "BUSINESS";// 商城系统
    public final static String TYPE_SCRATCH = "SCRATCH";// 刮奖系统
    public final static String TYPE_APP = "APPS";// 手机推广
    public final static String TYPE_VIP = "VIP";//贵宾会
    public final static String TYPE_CLUB = "CLUB";//俱乐部
    public final static String TYPE_ABOUT = "ABOUT";//关于
    public final static String TYPE_BULLETIN = "BULLETIN";//公告
    public final static String TYPE_ACTIVITY = "ACTIVITY";//活动
    public final static String TYPE_PICTURE = "PICTURE";//图片
    /**
     * A prefix, not a full type, so callers test types with startsWith instead of equals.
     */
    public final static String TYPE_DYNAMIC_EXTEND_START =
            "DYNAMIC_";// 动态加载菜单开始
    public final static String TYPE_TEAM= "TEAM";// 球队
    public final static String TYPE_MARKET= "MARKET";// 市场部信息
    /**
     * 优惠介绍
     */
    public final static String YOUHUI_JIESHAO  = "YOUHUI_JIESHAO";

    /**
     * 菜单列表ICON
     */
    public final static String KEY_HOME  = "URL_HOME";
    /**
     * These keys all share the "URL_" prefix, which keeps them apart from the TYPE_ values even
     * where the suffixes match, such as TYPE_MARKET and KEY_MARKET.
     */
    public final static String KEY_SYNOPSIS  = "URL_SYNOPSIS";
    public final static String KEY_SCORE_SELECT  = "URL_SCORE_SELECT";
    public final static String KEY_VIP_CARD  = "URL_VIP_CARD";
    public final static String KEY_PHONE_CARD  = "URL_PHONE_CARD";
    public final static String KEY_CODE_SHARE  = "URL_CODE_SHARE";
    public final static String KEY_GRAB_TICKET  = "URL_GRAB_TICKET";
    public final static String KEY_BOOK_TICKET  = "URL_BOOK_TICKET";
    public final static String KEY_TRANSFER  = "URL_TRANSFER";
    public final static String KEY_OUTER_RENT  = "URL_OUTER_RENT";
    public final static String KEY_MASCOT  = "URL_MASCOT";
    public final static String KEY_COACH  = "URL_COACH";
    public final static String KEY_CLOTHES  = "URL_CLOTHES";
    public final static String KEY_CITY_CARD  = "URL_CITY_CARD";
    public final static String KEY_HISTORY  = "URL_HISTORY";
    public final static String KEY_ACHIEVEMENT  = "URL_ACHIEVEMENT";
    public final static String KEY_TROPHIES  = "URL_TROPHIES";
    public final static String KEY_INTEGRAL  = "URL_INTEGRAL";
    public final static String KEY_EVENTS  = "URL_EVENTS";
    public final static String KEY_BLOG  = "URL_BLOG";
    public final static String KEY_TICKET  = "URL_TICKET";
    public final static String KEY_NOTICE  = "URL_NOTICE";
    public final static String KEY_HELP  = "URL_HELP";
    public final static String KEY_FORWARD  = "URL_FORWARD";
    public final static String KEY_GOALKEEPER  = "URL_GOALKEEPER";
    public final static String KEY_DEFENDER  = "URL_DEFENDER";
    public final static String KEY_MIDFIELDER  = "URL_MIDFIELDER";
    public final static String KEY_MARKET  = "URL_MARKET";

    /**
     * Fixes the Java serialization id, so changing the field layout without updating this can
     * break reading data that was stored earlier.
     */
    private static final long serialVersionUID = -2638645427771815688L;
    public String name;// KEY值
    public String type;// 类型
    public String url;// URL
    public String code;// 菜单编码
    public String logo;// 图标
    /**
     * Sort key for menu display order.
     */
    public int order;// 排序
    /**
     * An Android drawable id set on the client rather than parsed from the response; it defaults
     * to 0 when unset.
     */
    public int iconResourceId;// 图标资源ID

    /**
     * Always 0, so a list adapter treats all menu items as one row type.
     */
    @Override
    public int getItemViewType() {
        return 0;
    }

}
