/*
 * Holds the shared constants of the data layer: channel keys looked for in the init config, event
 * codes written under kDefEvent, permission request codes, callback result codes and JSON field
 * names.
 */
package com.privirix.android.channel.data;

public final class DataConst {
    /**
     * Channel keys are matched as exact, case-sensitive JSON keys. getClassNames loads an adapter
     * only when the config has a key equal to one of these strings, so "Adjust" matches but
     * "adjust" does not.
     */
    public static final String ChannelAdjust = "Adjust";
    public static final String ChannelAppLog = "AppLog";
    public static final String ChannelAppsflyer = "Appsflyer";
    public static final String ChannelFacebook = "Facebook";
    public static final String ChannelFirebase = "Firebase";
    public static final String ChannelGDT = "GDT";
    public static final String ChannelHykb = "Hykb";
    public static final String ChannelPriviRix = "PriviRix";
    public static final String ChannelTapTap = "TapTap";
    public static final String ChannelTrackingIO = "TrackingIO";
    public static final String ChannelTurboLog = "TurboLog";
    /**
     * Event codes are the value DataAPI stores under kDefEvent before fanning an event out. For
     * example, createRole sends EVT_CREATE_ROLE, order sends EVT_PURCHASE and purchase sends
     * EVT_PURCHASE_FINISHED, so adapters see the event kind only as this number.
     */
    public static final int EVT_ACTIVATE = 5; //激活
    public static final int EVT_ACTIVE_APP = 19; // 应用激活
    public static final int EVT_ADD_PAYMENT_CHANNEL = 13; // 充值渠道
    public static final int EVT_ADD_TO_FAVORITE = 14; // 加入收藏
    public static final int EVT_BIND_ACCOUNT = 12; // 绑定账号
    public static final int EVT_CHANNEL_LOGIN = 8; // 渠道登录
    public static final int EVT_COMPLETE_QUEST = 16; // 提交任务
    public static final int EVT_CREATE_ROLE = 6; //创建角色
    /**
     * DataAPI.logEvent uses this for caller-defined events; being negative sets it apart from
     * every predefined code, all of which are zero or above.
     */
    public static final int EVT_CUSTOM = -1; //自定义事件
    public static final int EVT_FAILURE = 911; // 失败
    /**
     * AbsAdapter.callbackSuccess with this code marks the adapter as initialized, after which
     * AbsAdapter.init returns without calling initSdk again.
     */
    public static final int EVT_Init = 0; //初始化
    public static final int EVT_OPEN_BROWSER = 20; // 打开浏览器
    public static final int EVT_PURCHASE = 2; //下单
    public static final int EVT_PURCHASE_FINISHED = 3; //支付
    public static final int EVT_PUT_CART = 7; //加入购物车
    public static final int EVT_RATE_APP = 17; // 应用评级
    public static final int EVT_REGISTER = 1; // 注册
    public static final int EVT_REWARDED_AD_LOAD = 9; // 激励广告加载
    public static final int EVT_REWARDED_AD_REWARD = 11; // 激励广告播放奖励
    public static final int EVT_REWARDED_AD_SHOW = 10; // 激励广告播放
    public static final int EVT_ROLE_LOGIN = 4; // 角色登录
    public static final int EVT_UPDATE_GAME = 18; // 游戏更新
    public static final int EVT_UPDATE_LEVEL = 15; // 更新等级
    /**
     * Request codes are distinct, so a permission-results callback can tell which component asked.
     * DataAPI.onRequestPermissionsResult acts only on RC_DATA_API_PERMISSION and only logs any
     * other code.
     */
    public static final int RC_APPS_FLYER_PERMISSION = 40005;
    public static final int RC_APP_LOG_PERMISSION = 40001;
    public static final int RC_DATA_API_PERMISSION = 41000;
    public static final int RC_GDT_PERMISSION = 40004;
    public static final int RC_QC_PLAY_PERMISSION = 40000;
    public static final int RC_TRACKING_IO_PERMISSION = 40002;
    public static final int RC_TURBO_LOG_PERMISSION = 40003;
    /**
     * Passed as the ret argument of ChannelDataCallback.callback; AbsAdapter reports only
     * ResultSuccess or ResultFailed.
     */
    public static final int ResultCancelled = -2; //取消
    public static final int ResultFailed = -1; //失败
    public static final int ResultSuccess = 0; //成功
    /**
     * JSON field names for parameter objects. kDefEvent is the one DataAPI itself writes,
     * overwriting any value the caller put there.
     */
    public static final String kAppId = "app_id";
    public static final String kAppKey = "app_key";
    public static final String kAppName = "app_name";
    public static final String kAppToken = "app_token";
    public static final String kAppVersion = "app_version";
    public static final String kAutoTrackEnabled = "is_auto_track_enabled";
    public static final String kChannelId = "channel_id";
    public static final String kChannelName = "channel_name";
    public static final String kCnyPrice = "cny_price";
    public static final String kCurrency = "currency";
    public static final String kCustomEvent = "custom_evt";  //转换自定义事件
    public static final String kDefEvent = "def_event";
    public static final String kInt = "kInt";  //通用参数
    public static final String kIsRelease = "is_release";
    public static final String kIsSuccess = "is_success";
    public static final String kLevelId = "level_id";
    public static final String kLoginTypeId = "login_type";
    public static final String kMessage = "message";
    public static final String kMethod = "method";
    public static final String kOAIDCert = "kOAIDCert"; // oaid
    public static final String kOrderId = "order_id";
    public static final String kPaymentChannel = "payment_channel";
    public static final String kPermissionHint = "permission_hint";
    public static final String kPermissions = "permissions";
    public static final String kPrice = "price";
    public static final String kProductDesc = "sku_desc";
    public static final String kProductId = "sku";
    public static final String kProductName = "sku_name";
    public static final String kPublicKey = "publicKey";
    public static final String kPurchaseData = "purchaseData";
    public static final String kPurchaseTime = "purchaseTime";
    public static final String kPurchaseToken = "purchaseToken";
    public static final String kQuantity = "quantity";
    public static final String kRoleId = "role_id";
    public static final String kServerId = "server_id";
    public static final String kSignature = "signature";
    public static final String kTaskId = "task_id";
    public static final String kTaskLevel = "task_level";
    public static final String kTaskName = "task_name";
    public static final String kTaskType = "task_type";
    public static final String kTransactionId = "transaction_id";
    public static final String kUrl = "kUrl"; // url链接
    public static final String kUserId = "user_id";
    public static final String kVendor = "vendor";

    public static final String kVersion = "kVersion";
}
