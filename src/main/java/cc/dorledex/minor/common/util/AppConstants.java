/*
 * Gathers constants used across the app: language codes, dotted action names, many lowercase key
 * strings, payment and app-name identifiers, and a few numbers. Every String and primitive field
 * except DB_PATH_FORMAT is static final with a literal or constant-expression initializer. The
 * Java compiler therefore copies each such value into every class that reads it, so a changed
 * value takes effect only in code that is recompiled. At run time only the string text matters. A
 * constant can be renamed without effect, but editing its text changes what any comparison or
 * lookup built on it sees.
 */
package cc.dorledex.minor.common.util;

/**
 * All members are static and read through the class name. MILLIS_PER_DAY below is 24 × 60 × 60 ×
 * 1000 = 86,400,000, computed in int arithmetic before widening to long. That result is under the
 * int limit of 2,147,483,647. Multiplying in a further day count of 25 or more (2,160,000,000)
 * would overflow in int unless one factor were made long.
 */
public class AppConstants {

    /**
     * Language values are short lowercase codes. Together with LANG_AUTO, LANG_CHINESE_SIMPLIFIED
     * and LANG_CHINESE_TRADITIONAL further down, they form the full set of language strings
     * defined in this class.
     */
    public static final String LANG_ENGLISH = "en";
    public static final String LANG_RUSSIAN = "ru";
    public static final String LANG_PORTUGUESE ="pt";
    public static final String LANG_PERSIAN = "fa";
    public static final String LANG_THAI = "th";
    public static final String LANG_ARABIC = "ar";
    public static final String LANG_VIETNAMESE = "vi";
    public static final String LANG_JAPANESE = "ja";

    /**
     * These five action names share one dotted prefix and differ only in their final segment, for
     * example ad_switch_amount. The same prefix also begins KEY_FCM_TO_PAGE further down.
     */
    public static final String ACTION_AD_SWITCH_AMOUNT = "cc.speedin.international.global.ad_switch_amount";
    public static final String ACTION_MODULE_CONTROL = "cc.speedin.international.global.module_control";
    public static final String ACTION_MSG_COUNT = "cc.speedin.international.global.msg_count";
    public static final String ACTION_USER_INFO_CHANGE = "cc.speedin.international.global.user_info_change";
    public static final String ACTION_REFRESH_USER_INFO = "cc.speedin.international.global.receiver_refresh_user_info";

    /**
     * Unlike the other action names, these two carry an extra main segment between the shared
     * prefix and the action word.
     */
    public static final String ACTION_START_VPN = "cc.speedin.international.global.main.start_vpn";
    public static final String ACTION_STOP_VPN = "cc.speedin.international.global.main.stop_vpn";
    public static final String ACTION_SHOW_STICK = "cc.speedin.international.global.show_stick";

    public static final String KEY_FIRST_SHOW_HELP = "first_show_help";

    // 国内线路
    public static final String KEY_MANAGED_LINE_CHINA = "managered_line_china";
    // 国外线路
    public static final String KEY_MANAGED_LINE_OTHER = "managered_line_ohter";
    // 国内线路分组
    public static final String KEY_LINE_GROUP_CHINA = "line_group_china";
    // 国外线路分组
    public static final String KEY_LINE_GROUP_OTHER = "line_group_other";
    // 上次请求线路的时间
    public static final String KEY_LAST_REQUEST_LINE_TIME = "lasttime_request_line";
    // 线路页面选中的标签，国内线路或国外线路
    public static final String KEY_LINE_SELECTED_TAB = "line_selected_tab";
    // 当前在线路页面选中的线路对象
    public static final String KEY_SELECTED_LINE_OBJ = "selected_line_obj";

    //登陆用户名
    public static final String KEY_LOGIN_USER_NAME ="login_user_name";
    //登陆用户密码
    public static final String KEY_LOGIN_USER_PASS ="login_user_pass";
    //APP版本号
    public static final String APP_VERSION = "2.0.04.20";
    // 下次请求开通会员权限的时间
    public static final String KEY_NEXT_AUTHORITY_UPDATE_TIME = "next_time_authority_update";
    // 分享助力信息
    public static final String KEY_SHARE_MSG_STRING = "share_msg_string";
    // 分享助力成功的时间
    public static final String KEY_SHARE_MSG_SUCCESS_TIME = "share_msg_success_time";
    // 需要助力的每日分享信息
    public static final String KEY_EVERY_SHARE_MSG = "every_share_msg";
    // 每日分享助力成功的时间
    public static final String KEY_EVERY_SHARE_MSG_SUCCESS_TIME = "every_share_msg_success_time";
    // 需要助力的活动分享信息
    public static final String KEY_ACTIVITY_SHARE_MSG = "activity_share_msg";
    // 活动分享助力成功的时间
    public static final String KEY_ACTIVITY_SHARE_MSG_SUCCESS_TIME = "activity_share_msg_success_time";
    // 获取模块控制成功的时间
    public static final String KEY_MODULE_CONTROL_SUCCESS_TIME = "module_control_success_time";
    // 模块控制的版本标识
    public static final String KEY_MODULE_CONTROL_VERSION_FLAG = "module_control_version_flag";
    // 轮播广告
    public static final String KEY_CAROUSEL_ADVERTISING = "carousel_advertising";
    // 社交分享
    public static final String KEY_SOCIAL_SHARE = "social_share";
    // APP商店评分
    public static final String KEY_APP_STORE_RATE = "app_store_rate";
    //视频模块
    public static final String KEY_MODULE_VIDEO = "module_vedio";
    //商店模块
    public static final String KEY_MODULE_SHOP = "module_shop";
    //用户信息横幅
    public static final String KEY_USER_INFO_BANNER = "user_info_banner";
    //商店页面顶部图片
    public static final String KEY_MODULE_STORE_BANNER = "module_store_banner";
    //商城二级界面分类
    public static final String KEY_MALL_HOME_ALL_CATEGORY ="mall_home_all_category";
    //商城购物车模块
    public static final String KEY_MODULE_MALL_CART ="module_mall_cart";

    //stripe信用卡支付
    public static final String KEY_MODULE_STRIPE_NAME ="module_stripe_name";
    /**
     * The values keep their own spellings, module_stripe_emial and module_stripe_adress. Anything
     * that already uses these strings matches only on exactly this text, not on the constant name.
     */
    public static final String KEY_MODULE_STRIPE_EMAIL ="module_stripe_emial";
    public static final String KEY_MODULE_STRIPE_ADDRESS ="module_stripe_adress";
    public static final String KEY_MODULE_STRIPE_PHONE ="module_stripe_phone";

    //微信登陆
    public static final String KEY_MODULE_LOGIN_WEIXIN = "module_login_weixin";
    //QQ登陆
    public static final String KEY_MODULE_LOGIN_QQ = "module_login_qq";

    //首页底部横幅广告
    public static final String KEY_MODULE_HOME_BOTTOM_BANNER = "module_home_bottom_banner";

    //首页悬浮窗广告
    public static final String KEY_MODULE_HOME_SUSPEND_ADS = "module_home_suspend_ads";

    //用户登录返回的登录方式
    public static final String KEY_LOGIN_TYPE = "login_type";

    //临时保存的用户邮箱
    public static final String KEY_TEMP_USER_EMAIL = "temp_user_e_mail";
    // 复制用户名,用于登陆
    public static final String KEY_LOGIN_USER_NAME_COPY = "login_user_name_copy";
    // 复制密码，用于登陆
    public static final String KEY_LOGIN_USER_PASS_COPY = "login_user_pass_copy";
    // 用户登录后是否发送过邮件
    public static final String KEY_SEND_MAIL_FLAG ="send_mail_flag";
    // 用户登录后的token
    public static final String KEY_LOGIN_TOKEN = "login_token";
    // 用户登录后的id
    public static final String KEY_LOGIN_USER_ID ="login_user_id";
    //第三方登录后的唯一标识
    public static final String KEY_LOGIN_OPEN_ID ="login_open_id";

    // Web页面地址
    public static final String KEY_WEB_URL = "web_url";
    // Web页面标题
    public static final String KEY_WEB_TITLE = "web_title";

    // 触发评价的版本
    public static final String KEY_APPRAISE_VERSION = "appraise_version";
    // 触发评价的VPN使用次数
    public static final String KEY_APPRAISE_VPN_NUM = "appraise_vpn_num";
    // 用户是否为会员标识
    public static final String KEY_USER_IS_VIP = "user_is_vip";
    // 用户vip会员的结束时间
    public static final String KEY_USER_VIP_END_TIME = "user_vip_end_time";
    // 未读消息数量
    public static final String KEY_UNREAD_COUNT = "unread_count";
    // 已读公告消息
    public static final String KEY_READ_MSG_LIST = "read_msg_list";
    // 签到奖励信息
    public static final String KEY_CHECK_IN_GIFT_INFO = "check_in_gift_info";
    // 下次签到日期
    public static final String KEY_NEXT_CHECK_IN_TIME = "next_check_in_time";
    // 连续签到周期内的流量总和
    public static final String KEY_CHECK_IN_PROCESS_DENO = "Check_in_process_deno";
    // 连续签到周期内的流量领取量
    public static final String KEY_CHECK_IN_PROCESS_MEM = "Check_in_process_mem";
    // 签到是否给礼物
    public static final String KEY_CHECK_IN_GIVE_GIFT = "check_in_give_gift";
    // 签到规则
    public static final String KEY_CHECK_IN_GIFT_RULE_MSG = "Check_in_gift_rule_msg";
    // VPN开启之后的测速类型
    public static final String KEY_SPEED_TYPE_AFTER_VPN = "speed_type_after_vpn";

    // 一天的毫秒数
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * These two values differ only in the leading free_. A suffix test such as
     * endsWith("vpn_authority_info") would therefore match both.
     */
    public static final String KEY_VPN_AUTHORITY_INFO = "vpn_authority_info";
    public static final String KEY_FREE_VPN_AUTHORITY_INFO = "free_vpn_authority_info";

    /**
     * An uppercase platform identifier, unlike the lowercase key strings around it.
     */
    public static final String PLATFORM_ANDROID = "ANDROID";
    // APP辅助加速的APP列表
    public static final String KEY_ACCELERATE_APP_LIST = "accelerate_app_list";
    // 第一次使用辅助加速页面
    public static final String KEY_FIRST_TIME_USE_ACCELERATE = "first_time_use_accelerate";

    //PayPal支付
    public static final String PAY_PAYPAL ="PAYPAL";
    //微信支付
    public static final String PAY_WEIXIN ="WEIXIN";
    //支付宝支付
    public static final String PAY_ALIPAY ="ALIPAY";
    /**
     * Payment identifiers are uppercase words. PAYPAL_CREDIT begins with the same text as PAYPAL,
     * so a startsWith or contains check on PAYPAL matches both, while equals tells them apart.
     */
    public static final String PAY_PAYPAL_CREDIT ="PAYPAL_CREDIT";
    public static final String PAY_GOOGLE ="GOOGLE";
    public static final String PAY_STRIPE ="STRIPE";

    //Google商店评分对话框版本
    public static final String KEY_GOOGLE_PRAISE_VERSION = "google_praise_version";
    //请求客户端配置信息的最后一次成功时间
    public static final String KEY_REQ_CLIENT_CFG_INFO_TIME = "req_client_cfg_info_time";

    public static final String KEY_QQ_GROUP_NUM = "qq_group_num_key";
    public static final String KEY_QQ_GROUP_NUM_QQ = "qq_group_num_qq";
    public static final String KEY_QQ_CUSTOM_QQ = "qq_custom_qq";
    //支付方式顺序
    public static final String KEY_PAY_WAY_ORDER = "pay_way_order";

    public static final String KEY_APPS_FLYER_SWITCH ="apps_flyer_switch";
    //VIP会员购买时选择过的支付方式
    public static final String KEY_BUY_VIP_SELECT_WAY = "buy_vip_select_way";
    //商品购买时选择过的支付方式
    public static final String KEY_BUY_GOODS_SELECT_WAY = "buy_goods_select_way";

    //商品购买
    public static final String GOODS_SPEEDIN = "SpeedinGoods";
    //VIP会员购买
    public static final String VIP_METRO = "MetroVIP";
    //自动选中的标签
    public static final String KEY_AUTO_SELECT_TAB = "auto_select_tab";
    /**
     * Each local_ value here has a last_time_ counterpart: KEY_LAST_TIME_LOCAL_VIP_GOODS just
     * below, and KEY_LAST_TIME_LOCAL_GOODS_CATEGORY_LIST further down.
     */
    public static final String KEY_LOCAL_VIP_GOODS = "local_vip_goods";
    public static final String KEY_LOCAL_SHOP_HOME = "local_shop_home";
    public static final String KEY_VIP_GOODS_CATEGORY_INFO = "vip_goods_category_info";
    public static final String KEY_LAST_TIME_LOCAL_VIP_GOODS = "last_time_local_vip_goods";
    //Notification使用开关
    public static final String KEY_NOTIFICATION_USE_SWITCH = "notification_use_switch";
    //FCM Token
    public static final String KEY_FCM_TOKEN = "fcm_token";
    // 线路页头部广告模块
    public static final String KEY_MODULE_CONTROL_LINES_TOP_ADS = "module_control_lines_top_ads";
    //首页广告
    public static final String KEY_HOME_PAGE_AD = "home_page_ad";
    //商店页广告
    public static final String KEY_STORE_PAGE_AD = "store_page_ad";
    //首页轮播广告
    public static final String KEY_HOME_CYCLER_AD = "home_cycler_ad";
    //首页检测广告
    public static final String KEY_HOME_CHECK_AD = "home_check_ad";
    //线路页头部广告
    public static final String KEY_LINES_TOP_AD = "lines_top_ad";
    /**
     * The value contains a capital L (unLogin). String equality is case-sensitive, so it must be
     * used exactly as written.
     */
    public static final String KEY_LINES_TOP_UNLOGIN_AD = "lines_top_unLogin_ad";
    //首页断开VPN广告
    public static final String KEY_HOME_STOP_VPN_AD = "home_stop_vpn_ad";
    //VIP会员页顶部广告
    public static final String KEY_VIP_PAGE_HEAD_AD = "vip_page_head_ad";
    //首页视频标签广告
    public static final String KEY_HOME_Tab_VIDEO_AD = "home_tab_video_ad";
    //VPN关闭的获取谷歌市场评分模块，后台控制
    public static final String KEY_MODULE_APP_VPN_PRAISE = "module_app_vpn_praise";
    //发现页
    public static final String KEY_MODULE_APP_MAIN_FIND = "module_app_main_find";
    //商城模块
    public static final String KEY_MODULE_APP_MAIN_MALL = "module_app_main_mall";
    //是否显示google会员购买按钮，后台控制
    public static final String KEY_MODULE_APP_VIP_GOODS_GOOGLE = "module_app_vip_goods_google";
    //消息模块
    public static final String KEY_MODULE_APP_MESSAGE = "module_app_message";
    //是否显示分享给朋友按钮，后台控制
    public static final String KEY_MODULE_APP_SOCIAL_SHARE = "module_app_social_share";
    //忘记密码请求邮件标识
    public static final String KEY_FORGET_PWD_EMAIL_REQED = "forget_pwd_email_reqed";
    //优惠券页面需要刷新的标识
    public static final String KEY_COUPON_USED_LIST_NEED_REFRESH = "coupon_used_list_need_refresh";
    //忽略检测更新
    public static final String KEY_IGNORE_CHECK_UPDATE = "ignore_check_update";
    //VIP特权时间
    public static final String KEY_VIP_PRIVILEGE_TIME = "vip_privilege_time";
    //VPN停止次数
    public static final String KEY_VPN_STOP_COUNT = "vpn_stop_count";
    //VPN停止后触发评价的次数
    public static final String KEY_VPN_STOP_APPRAISE_COUNT = "vpn_stop_appraise_count";
    //首页引导图片版本
    public static final String KEY_SHOW_INDEX_GUIDE_VERSION = "show_index_guide_version";
    //报错帮助版本
    public static final String KEY_SHOW_ERR_HELP_VERSION = "show_err_help_version";
    /**
     * app_first_start and first_start are two separate strings, so they never name the same entry.
     */
    public static final String KEY_APP_FIRST_START = "app_first_start";
    public static final String KEY_FIRST_START = "first_start";
    /**
     * The two app-name values are uppercase words, unlike the lowercase keys.
     */
    public static final String APP_NAME_METRO = "METRO";
    public static final String APP_NAME_MINOR = "MINOR";
    /**
     * A single shared array of length zero. Because it has no elements, callers cannot change its
     * contents, so it can be handed out wherever an empty String[] is needed instead of allocating
     * a new one.
     */
    public static final String[] EMPTY_STRING_ARRAY = {};
    //当前商店虚拟商品分类列表
    public static final String KEY_LOCAL_GOODS_CATEGORY_LIST = "local_goods_category_list";
    public static final String KEY_LAST_TIME_LOCAL_GOODS_CATEGORY_LIST = "last_time_local_goods_category_list";
    //极光推送更新ID成功标识
    public static final String KEY_PUSH_UPDATE_ID_SUCCESS = "j_push_updata_id_success" ;
    /**
     * Unlike other KEY_ values, this one uses the dotted action-name prefix rather than a
     * lowercase key word.
     */
    public static final String KEY_FCM_TO_PAGE = "cc.speedin.international.global.fcm_to_page" ;
    //APP列表更新标识
    public static final String KEY_APP_LIST_UPDATE_TIME = "app_list_update_time";
    //测速地址
    public static final String KEY_SPEED_URL = "speed_url";
    public static final String KEY_SPEED_URL_2 = "speed_url_2";
    //测速文件下载时间
    public static final String KEY_SPEED_URL_DOWNLOAD_TIME = "speed_url_download_time";
    /**
     * This field is not final, so it is read at run time and any code may reassign it. It is a
     * String.format pattern with a single %s. For example, formatting it with base gives
     * base/databases/metro_app.db.
     */
    public static String DB_PATH_FORMAT = "%s/databases/metro_app.db";
    public static final String ANALYTICS_TRACKING_ID = "UA-XXXXXXXX-X";
    //微信登陆ID
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    //时区偏移小时数
    public static final int UTC_OFFSET_HOURS = -5;
    /**
     * The value repeats the constant name in capitals, unlike most KEY_ values, which are
     * lowercase.
     */
    public static final String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * A nine-character String, a 1 followed by eight zeros. Using it as a number needs parsing; as
     * an int, 100,000,000 fits well below 2,147,483,647.
     */
    public static final String DEFAULT_ID_VALUE = "100000000";
    //用户邮箱后缀
    public static final String MAIL_DOMAIN_SUFFIX = "@mail.example" ;
    // 支付资源更新标识
    public static final String KEY_PAY_RESOURCE_UPDATE = "key_pay_resource_update";
    //用于查询线路信息的URL
    public static final String KEY_SELECT_URL = "select_url";
    //判断是智能分流 模式
    public static final String KEY_SMART_MODELS_SWITCH_B = "smartmodels_switch_b";
    //更多节点选择
    public static final String KEY_MODULE_MORE_LINES = "Module_more_lies";
    //对话框标识
    public static final String KEY_DIALOG_FLAG = "dialog_flag";
    public static final int VALUE_ONE = 1 ;
    //当前选择线路的host
    public static final String KEY_SELECTED_LINE_HOST = "selected_line_host";


    // 设置的语言
    public static final String KEY_LANGUAGE = "language";
    /**
     * This value is the word auto rather than a two-letter code, so it can never equal any of the
     * code values.
     */
    public static final String LANG_AUTO = "auto";
    public static final String LANG_CHINESE_SIMPLIFIED = "zh" ;
    /**
     * Traditional Chinese uses tw, a different two-letter value from zh, so the two Chinese
     * options never compare equal.
     */
    public static final String LANG_CHINESE_TRADITIONAL = "tw" ;
    /**
     * This is an inner, non-static class, yet its fields are static compile-time constants, which
     * Java allows. They are read as AppConstants.VpnUsageStats.LAST_PRAISE_TIME and need no
     * instance of either class.
     */
    public class VpnUsageStats {
        // 上次评级时间
        public static final String LAST_PRAISE_TIME = "last_praise_time";
        // 上次评级等级
        public static final String LAST_PRAISE_LEVEL = "last_praise_level";
        // 上次断开连接的日期
        public static final String LAST_DISCONNECT_DAY = "last_dis_connect_day";
        // 连续使用VPN的天数
        public static final String SERIAL_USE_VPN_DAYS = "serial_use_vpn_days";
        // 上次使用VPN的日期
        public static final String LAST_USE_VPN_DAY = "last_use_vpn_day";
    }

    // 服务器动态地址
    public static final String KEY_SERVER_DYNAMIC_HOST = "server_dynamic_host";
    public static final String KEY_IS_SHOW_STICK_FUNCTION = "is_show_stick_function";
    // 收藏的国内线路
    public static final String KEY_FAVORITE_LINES_MAINLAND = "favorite_lines_mainland";
    // 收藏的国外线路
    public static final String KEY_FAVORITE_LINES_OTHER = "favorite_lines_other";
    /**
     * These values begin with key_, unlike most keys above, and the exact text, case included, is
     * what any match depends on.
     */
    public static final String KEY_DISCOVERY_NEWS_READ = "key_discovery_news_read";
    public static final String KEY_USER_PROPERTY_LIST = "key_user_property_list";
    public static final String KEY_STRIPE_CARD_INFO = "key_stripe_card_info";
    public static final String KEY_PAY_GOOGLE_PUBLIC_KEY = "key_pay_google_public_key";
    /**
     * This value and the next two repeat their own constant names in capitals.
     */
    public static final String KEY_USER_LOGIN_STATE = "KEY_USER_LOGIN_STATE";
    public static final String KEY_AUTO_GROUP_ID = "KEY_AUTO_GROUP_ID";
    public static final String KEY_AUTO_GROUP_NAME = "KEY_AUTO_GROUP_NAME";
    // 线路测速周期
    public static final String KEY_LINE_SPEED_CHECK_PERIOD = "lineSpeedCheckPeriod";
    /**
     * An int, while the key just above it is a String: the key names an entry and this number is a
     * value.
     */
    public static final int DEFAULT_LINE_SPEED_CHECK_PERIOD = 3600;
    // 绑定邮箱标识
    public static final String KEY_SQL_BIND_MAIL = "key_sql_bind_mail";
}
