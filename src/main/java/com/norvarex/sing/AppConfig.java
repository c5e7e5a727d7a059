/*
 * Builds every server URL as a static string from one HOST base, which is read once from the
 * app.host system property with a built-in default. Also holds a few plain key strings. All
 * derived constants are concatenated at class initialization and are fixed from then on.
 */
package com.norvarex.sing;

/**
 * 应用配置文件
 */
public class AppConfig {

    /** 服务器地址，可由系统属性 app.host 指定 */
    public static String HOST = System.getProperty("app.host", "http://www.app-service.example");

    /**
     * HOST must stay declared above these lines, since static fields are initialized in textual
     * order. HOST is public and not final, but reassigning it later does not change these strings,
     * which already hold the old value.
     */
    public static String App_Down = HOST + "/download/client.apk";

        /**
         * API_URL ends with a slash, so each endpoint below appends a bare path. For a HOST of
         * "h", LOGIN becomes "h/api/v1/login/Account".
         */
        public static String API_URL = HOST + "/api/v1/";
        /**
         * API_WEB ends with "token=", so callers append the token value directly; nothing here
         * encodes it.
         */
        public static String API_WEB = HOST + "/invite?token=";
        /**
         * App_Xieyi is a static page under HOST, not under API_URL.
         */
        public static String App_Xieyi = HOST + "/html/xieyi.html";


    /**
     * 设置短信验证码
     */
    public static final String SET_CODE = API_URL+"set_code";

    /**
     * 获取验证码
     */
    public static final String GET_CODE = API_URL+"get_code";
    /**
     * 注册
     */
    public static final String REGISTER = API_URL+"regist";
    /**
     * 登陆
     */
    public static final String LOGIN = API_URL+"login/Account";
    /**
     * 忘记密码
     */
    public static final String FORGET = API_URL+"find_password";

    /**
     * 首页城市列表
     */
    public static final String GET_CITY = API_URL+"index/get_city";

    /**
     * 首页城市轮播图
     */
    public static final String GET_BANNER = API_URL+"index/advertisement";
    /**
     * 首页我的信息
     */
    public static final String MY_INFO = API_URL+"user/get_info";
    /**
     *我的信息
     */
    public static final String INFO = API_URL+"user/my_info";
    /**
     *保险详情
     */
    public static final String INSURANCE = API_URL+"index/get_insurance_info";
    /**
     *获取企业信息
     */
    public static final String QIYE = API_URL+"index/get_company";
    /**
     *上传社保计算结果
     */
    public static final String SUN = API_URL+"index/get_insurance_fee";
    /**
     *填写保险信息
     */
    public static final String ORDER_INSURANCE = API_URL+"index/order_insurance";
    /**
     *资讯列表
     */
    public static final String INFORMATION = API_URL+"index/information";
    /**
     *资讯详情
     */
    public static final String INFORMATIONINFO = API_URL+"index/information_info";
    /**
     *用户消息列表
     */
    public static final String MESSAGE = API_URL+"user/get_message";
    /**
     *用户消息已阅读
     */
    public static final String SET_READ = API_URL+"user/set_message_read";
    /**
     *精品铺列表
     */
    public static final String GOODS_LIST = API_URL+"goods/list";
    /**
     *精品铺详情
     */
    public static final String GOODS_INFO = API_URL+"goods/info";
    /**
     *点击轮播图
     */
    public static final String CLICK_BANNER = API_URL+"index/advertisement_click";
    /**
     *区域列表
     */
    public static final String GET_DISTRICT = API_URL+"index/get_district";
    /**
     *收货地址列表
     */
    public static final String MY_ADDRESS = API_URL+"user/my_address";
    /**
     *新增或者编辑收货地址
     */
    public static final String HANDLE_ADDRESS = API_URL+"user/handle_address";
    /**
     *删除收货地址
     */
    public static final String DEL_ADDRESS = API_URL+"user/del_address";
    /**
     *把收货地址设为默认地址
     */
    public static final String DEFAULT_ADDRESS = API_URL+"user/set_default_address";
    /**
     *修改密码
     */
    public static final String EDIT_PASSWORD = API_URL+"user/edit_password";
    /**
     *修改手机号
     */
    public static final String EDIT_MOBILE = API_URL+"user/edit_mobile";
    /**
     *积分列表
     */
    public static final String GET_SCORE = API_URL+"user/get_score";
    /**
     *兑换记录
     */
    public static final String GET_EXCHANGE = API_URL+"user/get_exchange";
    /**
     *订单记录
     */
    public static final String GET_ORDER = API_URL+"user/get_order";
    /**
     *商城订单详情
     */
    public static final String GET_ORDERINFO = API_URL+"user/get_order_info";
    /**
     *圈子签到获取信息
     */
    public static final String GET_TB_INFO = API_URL+"user/get_yb_card_info";
    /**
     *精品铺兑换
     */
    public static final String GOODS_EXCHANGE = API_URL+"goods/exchange";
    /**
     *获取默认地址
     */
    public static final String GETDEFAULT_ADDRESS = API_URL+"user/get_default_address";

    /**
     *圈子是否签到
     */
    public static final String GET_TB_RELA = API_URL+"user/get_card_info";
    /**
     *获取版本
     */
    public static final String GET_VERSION = API_URL+"get_version";

    /**
     * _APPCODE, CONFIG, CITY and PROVINCE are bare strings, not URLs, and are unaffected by
     * app.host.
     */
    public static final String _APPCODE = "shebaoappcode";
    public static final String CONFIG = "configlinghuotong";
    /**
     * GET_PHOTO is built from HOST directly, bypassing API_URL. Like API_WEB, it ends with
     * "token=" for the caller to append to.
     */
    public static final String GET_PHOTO = HOST + "/get_invite_img?token=";
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
}
