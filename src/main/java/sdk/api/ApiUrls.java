/*
 * Holds the endpoint URLs the SDK calls. Each one is built once at class load by joining a host
 * from UrlHelper with a fixed path. Trade, config, logging, notice, identity, share and login
 * endpoints use the game host. Captcha refresh, code sending and OAuth authorization use the auth
 * host. The fields are static final, so the host system properties are read when the class
 * initializes, and changing them later does not change these values.
 */
package sdk.api;

import sdk.util.UrlHelper;

/**
 * Extends UrlHelper, whose protected builders the field initializers call. UPLOAD_VIDEO_URL and
 * SHARE_DOUYIN_URL are aliases that hold the same strings as the share shortcut and quality video
 * constants. Changing either original path therefore changes both names.
 */
public class ApiUrls extends UrlHelper {
    /**
     * 检查是否可支付
     */
    public static final String CAN_BE_PAID_URL = buildGameUrl("/game_sdk/light_game/trade/can_be_paid");

    /**
     * 获取互推列表
     */
    public static final String CROSS_RECOMMEND_URL = buildGameUrl("/game_sdk/cross_recommend/v2");

    /**
     * 创建交易单
     */
    public static final String CREATE_ORDER_URL = buildGameUrl("/game_sdk/light_game/trade/create_order");

    /**
     * 交易单查询
     */
    public static final String ORDER_STATUS_URL = buildGameUrl("/game_sdk/light_game/trade/order_status");

    /**
     * 获取游戏游戏配置
     */
    public static final String CONFIG_URL = buildGameUrl("/game_sdk/config");

    /**
     * 获取设备的 A/B 实验配置
     */
    public static final String AB_CONFIG_URL = buildGameUrl("/game_sdk/ab_config");


    /**
     * 接口调用日志
     */
    public static final String LOG_URL = buildGameUrl("/game_sdk/log/");

    /**
     * 错误日志
     */
    public static final String ERROR_LOG_URL = buildGameUrl("/game_sdk/log/error");

    /**
     * 获取游戏公告接口
     */
    public static final String NOTICES_URL = buildGameUrl("/game_sdk/light_game_notices");

    /**
     * 初始化参数接口
     */
    public static final String INIT_PARAM_URL = buildGameUrl("/game_sdk/light_game_init_param");

    /**
     * 更新图形验证码
     */
    public static final String REFRESH_CAPTCHA_URL = buildAuthUrl("/oauth/refresh_captcha/");

    // 发送验证码、短信授权登录、授权
    // These three use the auth host, as REFRESH_CAPTCHA_URL does; every other constant uses the
    // game host.
    public static final String SEND_CODE_URL = buildAuthUrl("/oauth/send_code/v2/");

    /**
     * Like the other auth paths it ends with a slash, and UrlHelper appends the path verbatim, so
     * that slash is part of the final URL.
     */
    public static final String SMS_AUTHORIZE_URL = buildAuthUrl("/oauth/sms/authorize/");

    /**
     * This is not the same endpoint as AUTHORIZED_LOGIN_URL below. That one is on the game host,
     * and it is the one LoginApi's authorizedLogin calls.
     */
    public static final String AUTHORIZE_URL = buildAuthUrl("/oauth/authorize/");

    /**
     * 授权登录
     */
    public static final String AUTHORIZED_LOGIN_URL = buildGameUrl("/game_sdk/light_game/authorized_login");

    /**
     * 游客登录
     */
    public static final String GUEST_LOGIN_URL = buildGameUrl("/game_sdk/light_game/guest_login");

    /**
     * 自动登录
     */
    public static final String AUTO_LOGIN_URL = buildGameUrl("/game_sdk/light_game/auto_login");

    /**
     * 绑定登录方式
     */
    public static final String BIND_URL = buildGameUrl("/game_sdk/light_game/bind");

    /**
     * 协议界面
     */
    public static final String DEAL_URL = buildGameUrl("/game_sdk/fe/deal");

    /**
     * 用户协议界面
     */
    public static final String CLAUSE_URL = buildGameUrl("/game_sdk/fe/clause");

    /**
     * Sdk日志
     */
    public static final String DEBUG_LOG_URL = buildGameUrl("/game_sdk/light_game/debug_log");

    /**
     * 抖音分享
     */
    public static final String DOUYIN_SHARE_SHORTCUT_URL = buildGameUrl("/game_sdk/light_game/douyin_share_shortcut");

    /**
     * 分享优质视频
     */
    public static final String QUALITY_VIDEO_SHARE_URL = buildGameUrl("/game_sdk/light_game/quality_video_share");

    /**
     * 录屏视频、MV 上传
     */
    public static final String UPLOAD_VIDEO_URL = DOUYIN_SHARE_SHORTCUT_URL;

    /**
     * 优质视频分享
     */
    public static final String SHARE_DOUYIN_URL = QUALITY_VIDEO_SHARE_URL;

    /**
     * 实名验证
     */
    public static final String IDENTIFY_VALIDATE_URL = buildGameUrl("/game_sdk/light_game/identify_validate");

    /**
     * 设备实名验证信息
     */
    public static final String IDENTIFY_VALIDATE_INFO_DEVICE_URL = buildGameUrl("/game_sdk/light_game/identify_validate_info/device");

    /**
     * 设备实名验证
     */
    public static final String IDENTIFY_VALIDATE_DEVICE_URL = buildGameUrl("/game_sdk/light_game/identify_validate/device");

    /**
     * 实名制防沉迷相关信息
     */
    public static final String ANTI_ADDICTION_INFO_URL = buildGameUrl("/game_sdk/light_game/anti_addiction_info");

    /**
     * 云游手机授权登录
     */
    public static final String APP_CLOUD_MOBILE_LOGIN_URL = buildGameUrl("/game_sdk/light_game/app_cloud_mobile_login");
}
