/*
 * Holds the shared constants of the channel layer: integer function codes, category and result
 * codes, a heartbeat interval, request codes, four reassignable URL strings, and a long set of
 * string keys for parameter maps and UI settings. Nothing here runs logic. The values matter only
 * when they are compared or looked up, so changing a value changes which stored entry or which
 * branch elsewhere matches it. Several key names share one string value, and the integer groups
 * reuse the same small numbers, so each group has to be read as its own namespace.
 */
package com.privirix.android.channel;

public final class ChannelConst {
    public static final String kPushToken = "pushToken";
    public static final String kPushPlatform = "pushPlatform";

    /**
     * Function codes start at 1 and are not contiguous. 18, 19 and 28 are unused, 61 to 63 sit
     * between 27 and 29 in the listing, 64 to 69 and 71 to 99 are unused, and the last code is
     * 100. No two Func values are equal, so a new code must be checked against all of them rather
     * than taken as one more than the line above it.
     */
    public static final int FuncInit = 1;
    public static final int FuncLogin = 2;
    public static final int FuncLogout = 3;
    public static final int FuncPurchase = 4;
    public static final int FuncExitReact = 5;

    public static final int FuncQueryProducts = 6;
    public static final int FuncVerifyPurchases = 7;
    public static final int FuncTraversePurchases = 8;
    public static final int FuncSwithAccount = 9;
    public static final int FuncRealName = 10;
    public static final int FuncBindAccount = 11;
    public static final int FuncBindPhone = 12;
    public static final int FuncCheckUpdate = 13;

    public static final int FuncPrivacyPolicy = 14;
    public static final int FuncRealNameState = 15;
    public static final int FuncActionEvent = 16;
    public static final int FuncCancelAccount = 17;
    public static final int FuncUserCenter = 20;
    public static final int FuncAddiction = 21;
    public static final int FuncCustomerService = 22;
    public static final int FuncJoinQQGroup = 23;

    public static final int FuncGetUserInfo = 24;
    public static final int FuncNotifyServer = 25;
    public static final int FuncNotifyRole = 26;
    public static final int FuncPreOrderUser = 27;
    /**
     * These three take 61, 62 and 63 even though they are listed before 29, so position in this
     * listing does not follow numeric order.
     */
    public static final int FuncGetUserChannelMark = 61;
    public static final int FuncSetGameRidName = 62;
    public static final int FuncSetGameGift = 63;

    public static final int FuncConsumeOwnedPurchase = 29;
    public static final int FuncReportUserGameInfoData = 30;
    public static final int FuncOpenBBS = 31;
    public static final int FuncPurchaseUpdate = 32;
    public static final int FuncServiceChat = 33;
    public static final int FuncShare = 34;
    public static final int FuncServiceMsgUnreadCount = 35;
    public static final int FuncLaunchMiniProgram = 36;
    public static final int FuncPurchaseRecord = 37;
    public static final int FuncReportHeart = 38;
    public static final int FuncArtificialCertification = 39;
    public static final int FuncGetUUID = 40;
    public static final int FuncFbEventLogger = 41;
    public static final int FuncChangeAppLanguage = 42;
    public static final int FuncSetHttpReqFailCb = 43;
    public static final int FuncSetPushTokenAndPlatform = 44;
    public static final int FuncUnlockGoogleAchievement = 45;
    public static final int FuncShowGoogleAchievements = 46;
    public static final int FuncRevealGoogleAchievement = 47;
    public static final int FuncSubmitGoogleLeaderBoardScore = 48;
    public static final int FuncShowGoogleLeaderBoard = 49;
    public static final int FuncOpenStartIap = 50;
    public static final int FuncSetStartIap = 51;
    public static final int FuncServiceChatUserCustomData = 52;
    public static final int FuncAppsflyerEvent = 53;
    public static final int FuncJoinLineGroup = 54;
    public static final int FuncOpenLiveRoom = 55;
    public static final int FuncOpenAppPage = 56;

    public static final int FuncSetCustomUIWithConfig = 57;
    public static final int FuncOpenServiceAgreement = 58;
    public static final int FuncOpenPrivacyPolicy = 59;
    public static final int FuncOpenChildPrivacyPolicy = 60;

    public static final int FuncCancelSubIap = 70;

    public static final int FuncUmengEvent = 100;

    /**
     * Category codes reuse 1 to 3, the same numbers as FuncInit, FuncLogin and FuncLogout, so a
     * category and a function code cannot be told apart by value alone.
     */
    public static final int CategoryMsgCntChg = 1;
    public static final int CategoryOpen = 2;
    public static final int CategoryClose = 3;

    /**
     * Success is 0, and cancelled, failed and expired are negative, but ResultClosed is +3. A test
     * such as result < 0 therefore does not catch it, and its value equals CategoryClose.
     */
    public static final int ResultSuccess = 0;
    public static final int ResultCancelled = -1;
    public static final int ResultFailed = -2;
    public static final int ResultExpired = -3;
    public static final int ResultClosed = 3;

    /**
     * 60 * 1000 = 60000, well inside int range, and read as milliseconds it is one minute.
     */
    public static final int HEART_BEAT_INTERVAL = 60*1000;

    /**
     * Request codes 1018 to 1023, all distinct and non-negative. RC_RealName holds the lowest
     * value although it is listed last, and a new code must avoid this block.
     */
    public static final int RC_Login = 1019;
    public static final int RC_IapQuery = 1020;
    public static final int RC_IapPurchase = 1021;
    public static final int RC_ReqPermissions = 1022;
    public static final int RC_Welcome = 1023;
    public static final int RC_RealName = 1018;

    /**
     * Unlike the rest of the class these four are public static but not final. Any code can
     * reassign them at run time, and later reads see the new value. Because they are not
     * compile-time constants, they are read from this class on each access rather than copied into
     * callers.
     */
    public static String URL_PRIVACY_PROTOCOL = "https://law.publisher.example/zh-cn/privacy_policy.html";
    public static String URL_Child_PRIVACY_PROTOCOL = "https://www.publisher.example/child_privacy_policy.html";
    public static String URL_SERVICE_PROTOCOL = "https://law.publisher.example/zh-cn/service_agreement.html";
    public static String URL_Share_PRIVACY_PROTOCOL = "https://law.publisher.example/zh-cn/share_policy.html";

    /**
     * Each of the three consent keys has a twin whose value adds _url, so the flag and its address
     * are stored as separate entries under the same stem.
     */
    public static final String WELCOME_AGREE_PRIVACY = "welcome_agree_privacy";
    public static final String WELCOME_AGREE_PRIVACY_URL = "welcome_agree_privacy_url";
    public static final String WELCOME_AGREE_CHILDREN_PRIVACY = "welcome_agree_children_privacy";
    public static final String WELCOME_AGREE_CHILDREN_PRIVACY_URL = "welcome_agree_children_privacy_url";
    public static final String WELCOME_AGREE_SERVICE_PROTOCOL = "welcome_agree_svc_protocol";
    public static final String WELCOME_AGREE_SERVICE_PROTOCOL_URL = "welcome_agree_svc_protocol_url";

    public static final String kAppId = "appId";
    public static final String kAppKey = "appKey";
    public static final String kAppName = "appName";
    public static final String kRoleEventState = "roleEvtState";
    public static final String kPayChannelOrderId = "payChanOrderId";
    public static final String kRequest = "request";
    public static final String kVerifyCode = "verifyCode";
    public static final String kCancelAccount = "cancel_account";
    public static final String kParamsMap = "paramsMap";
    /**
     * kUserId has the same value as kPayUserId further down. The same holds for kServerId and
     * kPayServerId, kServerName and kPayServerName, kRoleName and kPayRoleName, kRoleId and
     * kPayRoleId, and kRoleLevel and kPayRoleLevel. In one map or JSON object each pair addresses
     * a single entry, so writing one overwrites the other, and editing only one value of a pair
     * splits them.
     */
    public static final String kUserId = "userId";
    public static final String kCpId = "cpId";
    public static final String kCpName = "cpName";

    // 功能函数通用参数
    public static final String kParam = "param";
    public static final String kMessage = "message";
    public static final String kPlayerData = "playerData";
    public static final String kFlag = "flag";
    public static final String kStatusCode = "statusCode";
    public static final String kResult = "result";
    public static final String kCategory = "category";
    public static final String kChannel = "channel";
    public static final String kHttpCode = "httpCode";
    // 数据上报
    public static final String kEventType = "eventType";
    public static final String kPriceType = "priceType";
    public static final String kPointValue = "pointValue";
    public static final String kIncrement = "increment";

    // 付费相关参数
    public static final String kPayPrice = "price";
    public static final String kPayCnyPrice = "cnyPrice";
    public static final String kPayUsdPrice = "usdPrice";

    public static final String kPayCurrencyCode = "currencyCode";

    public static final String kPayNotifyUrl = "notifyUrl";
    public static final String kPayExtra = "payExtra";
    public static final String kPayServerName = "serverName";
    public static final String kPayServerId = "serverId";
    public static final String kPayUserId = "userId";
    public static final String kPayUserNickName = "userNickName";
    public static final String kPaySignAlgorithm = "signAlg";
    public static final String kPaySign = "sign";
    public static final String kShareChannel = "shareChannel";
    public static final String kPayMarkpetPlace = "markpetplace";
    public static final String kUUID = "uuid";
    public static final String kPayConsumeParams = "payConsumeParam";
    public static final String kShareImageUrl = "shareImageUrl";

    public static final String kShareText = "shareText";

    public static final String kSandbox = "sandbox";

    public static final String kShareImagePath = "shareImagePath";
    public static final String kShareFilePath = "shareFilePath";
    public static final String kShareImagePaths = "shareImagePaths";
    public static final String kShareVideoUris = "shareVideoUris";

    public static final String kShareUrl = "shareUrl";
    public static final String kUrl = "url";
    public static final String kShareVideoPaths = "shareVideoPaths";
    public static final String kShareImageUri = "shareImageUri";
    public static final String kShareVideoUri = "shareVideoUri";
    public static final String kShareVideoPath = "shareVideoPath";
    public static final String kShareApps = "shareApps";
    public static final String kShareType = "shareType";
    public static final String kExtra = "extra";
    public static final String kPaySubPeriod = "subPeriod";
    public static final String kAge = "age";

    /**
     * Age codes are ints, not keys, and 0 is kAgeUnknown, so an int left at Java's default of 0
     * compares equal to the unknown case.
     */
    public static final int kAgeUnknown = 0;
    public static final int kAgeAdult = 1;
    public static final int kAgeChildren = 2;
    public static final String kActivationUuid = "activation_uuid";
    public static final String kPayRoleLevel = "roleLevel";
    public static final String kPayData = "payData";
    public static final String kSkuDetails = "skuDetails";
    public static final String kPaySubCode = "paySubCode";
    public static final String kLogEventName = "logEventName";
    public static final String kProvider = "provider";
    public static final String kNewLanguage = "newLanguage";
    public static final String kPurchaseState = "purchaseState";
    public static final String kAchievementID = "achievementID";
    public static final String kLeaderBoardID = "leaderBoardID";
    public static final String kScore = "score";

    /**
     * Key strings all prefixed with sdk. The ...Land and ...Port entries are separate keys, so a
     * value stored under one is not found under the other.
     */
    public static final String kSdkBGImgPathLand = "sdkBGImgPathLand";
    public static final String kSdkBGImgPathPort = "sdkBGImgPathPort";
    public static final String kSdkMainLightColor = "sdkMainLightColor";
    public static final String kSdkMainDarkColor = "sdkMainDarkColor";
    public static final String kSdkUnEnabledColor = "sdkUnEnabledColor";
    public static final String kSdkPayTypeBtnBackgroundCheckedColor = "sdkPayTypeBtnBackgroundCheckedColor";
    public static final String kSdkPayTypeBtnBackgroundUnCheckedColor = "sdkPayTypeBtnBackgroundUnCheckedColor";
    public static final String kSdkDialogBGColor = "sdkDialogBGColor"; // dialog 背景色
    public static final String kSdkCloseBtnImgPath = "sdkCloseBtnImgPath";
    public static final String kSdkBackBtnImgPath = "sdkBackBtnImgPath";
    public static final String kSdkChartServiceBtnTextColorLand = "sdkChartServiceBtnTextColorLand";
    public static final String kSdkChartServiceBtnTextColorPort = "sdkChartServiceBtnTextColorPort";
    public static final String kSdkLargeBtnBackgroundPath = "sdkLargeBtnBackgroundPath";
    public static final String kSdkAfCertAddImgPath = "sdkAfCertAddImgPath";
    public static final String kSdkAfCertDeleteImgPath = "sdkAfCertDeleteImgPath";
    public static final String kSdkAppPrivacyUncheckedImgPath = "sdkAppPrivacyUncheckedImgPath";
    public static final String kSdkAppPrivacyCheckedImgPath = "sdkAppPrivacyCheckedImgPath";

    public static final String kExtendData = "extendData";
    public static final String kPayStatus = "payStatus";
    public static final String kExt = "ext";
    public static final String kSubscribeId = "subscribeId";

    public static final String kRoleName = "roleName";
    public static final String kRoleId = "roleId";
    public static final String kServerId = "serverId";
    public static final String kCombatValue = "combatValue";
    public static final String kRoleLevel = "roleLevel";
    public static final String kChapter = "chapter";

    /**
     * The Java names carry a Pay prefix that the stored values lack, so trace where an entry is
     * read by searching for the value, not the constant name.
     */
    public static final String kPaySku = "sku";
    public static final String kPayDisplayPrice = "displayPrice";
    public static final String kPayMicroPrice = "microPrice";
    public static final String kPayPeriodUnit = "periodUnit";

    public static final String kCount = "count";
    public static final String kServerName = "serverName";
    public static final String kEventId = "eventId";
    public static final String kShowPrivacy = "showPrivacy";
    public static final String kMiniProgramId = "miniProgramId";
    public static final String kServiceChatType = "serviceType";

    public static final String kPayItemDesc = "itemDesc";
    public static final String kPayItemName = "itemName";


    public static final String kPath = "path";

    public static final String kPayRoleName = "roleName";

    public static final String kPayRoleId = "roleId";
    public static final String kPayGameId = "gameId";
    public static final String kPayReceiptId = "receiptId";
    public static final String kPayContext = "context";
    public static final String kPayGameMoney = "payGameMoney";

    /**
     * UUID_DEVICE_ID, kUUID and kActivationUuid are three different strings, so each names its own
     * entry.
     */
    public static final String UUID_DEVICE_ID = "uuid_device_id";
    public static final String kPayChannel = "payChannel";
    public static final String kPayCpOrderId = "cpOrderId";
    public static final String kPaySubIapOrderNo = "subIapOrderNo";
    public static final String kPayAgreementNo = "agreementNo";

    public static final String kPageName = "pageName";
    public static final String kPageClassOverride = "pageClassOverride";

    public static final String kRidName = "ridName";

    /**
     * Differs from WELCOME_AGREE_PRIVACY by the open_ prefix, so the two never match the same
     * entry.
     */
    public static final String kWelcomeAgreePrivacy = "open_welcome_agree_privacy";
}
