/*
 * Routes share requests from a host game to per-channel delegates, which are found by reflection
 * and stored by channel name in mImplList, and forwards activity lifecycle calls, activity results
 * and application creation to each of them. onApplicationCreate must run first: it clears the map
 * and fills it, so initShareSDK, the share methods and the lifecycle calls reach only delegates
 * registered by then. The file-based share methods can check storage permissions first, keep the
 * request in mInfo and replay it from onRequestPermissionsResult. Screenshot URI changes arrive
 * through change, which either passes them to CaptureScreenUtils or shows permission prompts
 * limited per day by dates saved through CommonUtil.
 */
package com.privirix.qcsdk.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.share.data.BaseShareInfo;
import com.privirix.qcsdk.share.dialog.QCAlertDialog;
import com.privirix.qcsdk.share.misc.CommonUtil;
import com.privirix.qcsdk.share.misc.CrashUtil;
import com.privirix.qcsdk.share.misc.PermissionPageUtil;
import com.privirix.qcsdk.share.misc.QCShareCallback;
import com.privirix.qcsdk.share.misc.ShareInterface;
import com.privirix.qcsdk.share.screen.CaptureScreenUtils;
import com.privirix.qcsdk.share.screen.UriObserver;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the ShareInterface the host calls and as the UriChangeListener handed to
 * CaptureScreenUtils in init; the runnables and dialog buttons reach it through getInstance, so
 * one shared object holds all state.
 */
public class QCSharePlatform implements
        ShareInterface,
        UriObserver.UriChangeListener {
    private static final String TAG = "QCSharePlatform";

    /**
     * Eagerly built shared instance; initShareSDK's runnable and the screenshot prompt call
     * getInstance explicitly, so the state they set lands on this object.
     */
    private static final QCSharePlatform sInstance = new QCSharePlatform();
    /**
     * Guards the delegate initialisation loop so each delegate's initShareSDK runs at most once
     * per process; nothing resets it, so a later initShareSDK call only refreshes activity,
     * callback and permission mode and registers screen capture again.
     */
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Latest activity seen by init or onResume; the permission result handler and the screenshot
     * prompts use it, not the activity passed to the original share call.
     */
    private Activity mActivity = null;
    /**
     * Callback given to init; each delegate receives the same callback directly through its own
     * initShareSDK.
     */
    private QCShareCallback callback = null;
    /**
     * Channel name to delegate, filled by register; the share methods look delegates up by literal
     * keys such as "WX", "QQ", "Bilibili" and "TapTap", so these must equal what each delegate
     * returns from getShareChannelName.
     */
    private HashMap<String, ShareInterface> mImplList;
    /**
     * Holds the logo, text and URL settings that the fluent setters below forward to; also exposed
     * through getQCShareImpl.
     */
    private QCShareImpl mQCShareImpl;
    /**
     * When true, the four file-based share methods check storage permission before dispatching;
     * set by init from initShareSDK.
     */
    private boolean isNeedPermission = false;
    /**
     * Last request passed to a file-based share method, kept so onRequestPermissionsResult can
     * replay it after a grant; each such call overwrites it, so only the newest pending request
     * survives.
     */
    private BaseShareInfo mInfo = null;
    /**
     * Request code of the screenshot flow; the codes ending 1 to 4 tag single image, multi image,
     * single video and multi video shares so the result handler knows which method to replay.
     */
    public static final int RC_QCShare_Permissions = 10927;
    public static final int RC_QCShare_Permissions1 = 109271;
    public static final int RC_QCShare_Permissions2 = 109272;
    public static final int RC_QCShare_Permissions3 = 109273;
    public static final int RC_QCShare_Permissions4 = 109274;
    /**
     * Screenshot prompt created in change; while non-null, further screenshot events show no new
     * prompt and are not saved.
     */
    private QCAlertDialog mAlertDialog1 = null;
    /**
     * Permission-failed dialog; change shows one only while this is null, and each of its buttons
     * clears it.
     */
    private QCAlertDialog mAlertDialog2 = null;
    /**
     * Screenshot event saved by the prompt's grant button when access is still missing, and passed
     * to CaptureScreenUtils.change once the screenshot permission result reports a full grant.
     */
    private Boolean mSelfChange = null;
    private Uri mUri = null;
    /**
     * Static time of the last screenshot event, shared by all instances and read and written only
     * by isFastClick.
     */
    private static long lastClickTime;

    /**
     * Window in milliseconds within which a following screenshot event is dropped.
     */
    private static final int MIN_DELAY_TIME = 1000;

    /**
     * Starts with an empty channel map and a fresh settings holder; delegates arrive later through
     * registerServiceImpls.
     */
    public QCSharePlatform() {
        mImplList = new HashMap<>();
        mQCShareImpl = new QCShareImpl();
    }

    public static QCSharePlatform getInstance() {
        return sInstance;
    }

    /**
     * Binds activity, callback and permission mode, then installs this object as the
     * CaptureScreenUtils listener and registers its observer; runs on every initShareSDK call,
     * before the isInit test.
     */
    protected void init(Activity activity, QCShareCallback cb, boolean isNeedPermission) {
        mActivity = activity;
        callback = cb;
        this.isNeedPermission = isNeedPermission;
        CaptureScreenUtils.instance().init(this);
        registerScreen(mActivity);
    }

    /**
     * Returns the entries of requiredPermissions not yet granted, in list order; an empty list
     * means both are granted. checkSelfPermission exists from API 23, which is why
     * requestNeedPermission tests the SDK level before calling this.
     */
    private ArrayList<String> getNeedPermission(Activity activity) {
        ArrayList<String> result = new ArrayList<String>(requiredPermissions().size());
        for (String permission : requiredPermissions()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * The storage permission pair checked before file shares and screenshot handling;
     * Arrays.asList gives a fixed-size list, built afresh on each call.
     */
    private List<String> requiredPermissions() {
        return Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    public HashMap<String, ShareInterface> getImplList() {
        return mImplList;
    }

    public QCShareImpl getQCShareImpl() {
        return mQCShareImpl;
    }

    /**
     * Fluent setters: each forwards one value to mQCShareImpl and returns this, so calls chain,
     * for example getInstance().setLogoPosition(p).setShareContent(s).
     */
    public QCSharePlatform setLogoPosition(String position) {
        mQCShareImpl.setLogoPosition(position);
        return this;
    }

    public QCSharePlatform setLogoWidthAndHeight(int width, int height) {
        mQCShareImpl.setLogoWidthAndHeight(width, height);
        return this;
    }

    public QCSharePlatform setOpenScreenShare(boolean openScreenShare) {
        mQCShareImpl.setOpenScreenShare(openScreenShare);
        return this;
    }

    public QCSharePlatform setUrlParamsMap(HashMap<String, Object> map) {

        mQCShareImpl.setUrlParamsMap(map);
        return this;
    }

    public QCSharePlatform setShareContent(String content) {
        mQCShareImpl.setShareContent(content);
        return this;
    }

    public QCSharePlatform setUserAavatar(Bitmap bitmap) {
        mQCShareImpl.setUserAavatar(bitmap);
        return this;
    }

    public QCSharePlatform setGameLogo(Bitmap bitmap) {
        mQCShareImpl.setGameLogo(bitmap);
        return this;
    }

    public QCSharePlatform setShareContentTextSize(int textSize) {
        mQCShareImpl.setShareContentTextSize(textSize);
        return this;
    }

    public QCSharePlatform setShareContentColorInt(int defColor, int highlightColor) {
        mQCShareImpl.setShareContentColorInt(defColor, highlightColor);
        return this;
    }

    /**
     * init shareSdk
     *
     * @param activity activity
     * @param cb       share callback
     */
    public void initShareSDK(Activity activity, QCShareCallback cb) {
        // Same as the three-argument form with storage permission checks turned off.
        initShareSDK(activity, false, cb);
    }

    /**
     * 初始化分享sdk
     */
    public void initShareSDK(final Activity activity, final boolean isNeedPermission, final QCShareCallback cb) {
        // Work is posted to the UI thread because it touches the activity; runOnUiThread runs it
        // at once when already on that thread, otherwise this method returns before init is done.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init runs before the isInit test, so even a repeated call updates activity,
                // callback and permission mode.
                QCSharePlatform.getInstance().init(activity, cb, isNeedPermission);
                if (!isInit.get()) {
                    // The map is filled by onApplicationCreate; if that has not run yet the loop
                    // does nothing and isInit is still set, so delegates registered later never
                    // get initShareSDK from here.
                    for (ShareInterface impl : mImplList.values()) {
                        try {
                            Log.i(TAG, "init: " + impl.getShareChannelName());
                            impl.initShareSDK(activity, cb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isInit.set(true);
                    Log.i(TAG, "ShareSDK init success!");
                } else {
                    Log.e(TAG, "ShareSDK initialize failed! It has already initialize success before.");
                }
            }
        });
    }

    /**
     * Only the "KUAISHOU" channel has login here; any other platform, or no registered delegate
     * under that key, does nothing.
     */
    public void login(Activity activity, BaseShareInfo.PlatformType platform) {
        if (platform == BaseShareInfo.PlatformType.KUAISHOU && mImplList.containsKey("KUAISHOU")) {
            mImplList.get("KUAISHOU").login(activity, platform);
        }
    }

    /**
     * Dispatches text sharing by platform type. A null info shows the params-null message; a
     * platform with no delegate under its key returns without any message; XHS shows a
     * not-supported message; an unknown type shows the params-error message. After each delegate
     * call addAction logs a fixed event tag per branch, for example WEB logs "share:weibo".
     */
    public void shareText(Activity activity, BaseShareInfo info) {
        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);
            return;
        }

        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            if (!mImplList.containsKey("WEB")) {
                return;
            }
            mImplList.get("WEB").shareText(activity, info);
            addAction("share:weibo");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            if (!mImplList.containsKey("WX")) {
                return;
            }
            mImplList.get("WX").shareText(activity, info);
            addAction("share:wechat");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            if (!mImplList.containsKey("QQ")) {
                return;
            }
            mImplList.get("QQ").shareText(activity, info);
            addAction("share:qq");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            if (!mImplList.containsKey("QZONE")) {
                return;
            }
            mImplList.get("QZONE").shareText(activity, info);
            addAction("share:qzone");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            if (!mImplList.containsKey("DOUYIN")) {
                return;
            }
            mImplList.get("DOUYIN").shareText(activity, info);
            addAction("share:douyin");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            if (!mImplList.containsKey("KUAISHOU")) {
                return;
            }
            mImplList.get("KUAISHOU").shareText(activity, info);
            addAction("share:kuaishou");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_text_not_support), "小红书");
            CommonUtil.showMessage(activity, messages);
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            // Keys are case-sensitive: this channel is stored as "Bilibili" and the next as
            // "TapTap", unlike the upper-case keys above.
            if (!mImplList.containsKey("Bilibili")) {
                return;
            }
            mImplList.get("Bilibili").shareText(activity, info);
            addAction("share:bilibili");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            if (!mImplList.containsKey("TapTap")) {
                return;
            }
            mImplList.get("TapTap").shareText(activity, info);
            addAction("share:taptap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), "Class<? extends BaseShareInfo> platformType");
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * Only QQ, QZONE and BILIBILI dispatch an image URL; the other known types only set a
     * not-supported message. messages stays null after a dispatch, so the final check shows text
     * only for those branches, and a missing delegate returns early with no message.
     */
    public void shareImageUrl(Activity activity, BaseShareInfo info) {
        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);

            return;
        }

        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgurl_not_support), "微博");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgurl_not_support), "微信");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            if (!mImplList.containsKey("QQ")) {
                return;
            }
            mImplList.get("QQ").shareImageUrl(activity, info);
            addAction("share:qq");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            if (!mImplList.containsKey("QZONE")) {
                return;
            }
            mImplList.get("QZONE").shareImageUrl(activity, info);
            addAction("share:qzone");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgurl_not_support), "抖音");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgurl_not_support), "快手");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgurl_not_support), "小红书");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            if (!mImplList.containsKey("Bilibili")) {
                return;
            }
            mImplList.get("Bilibili").shareImageUrl(activity, info);
            addAction("share:bilibili");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgurl_not_support), "TapTap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), "Class<? extends BaseShareInfo> platformType");
        }

        if (messages != null) {
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * Only WX dispatches a video URL; every other type ends with a not-supported or params-error
     * message shown by the final check.
     */
    public void shareVideoUrl(Activity activity, BaseShareInfo info) {
        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);

            return;
        }
        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "微博");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            if (!mImplList.containsKey("WX")) {
                return;
            }
            mImplList.get("WX").shareVideoUrl(activity, info);
            addAction("share:wechat");

        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "QQ");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "QQ空间");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "抖音");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "快手");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "小红书");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "哔哩哔哩");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videourl_not_support), "TapTap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), " Class<? extends BaseShareInfo> platformType");
        }

        if (messages != null) {
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * With isNeedPermission, the request is stored in mInfo first and the method returns when
     * storage is not fully granted; the grant then replays this method through
     * RC_QCShare_Permissions1 with the stored info. info is checked for null only after the
     * permission step, so a null request can still trigger a permission prompt. Every known type
     * dispatches here, including XHS.
     */
    public void shareSingleImage(final Activity activity, BaseShareInfo info) {
        mInfo = info;
        if (isNeedPermission) {
            // request is true, so the runtime dialog and, on devices that need it, the settings
            // page for all-files access may both open from here.
            if (!requestNeedPermission(activity, true, RC_QCShare_Permissions1)) {
                return;
            }
        }

        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);
            return;
        }
        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            if (!mImplList.containsKey("WEB")) {
                return;
            }
            mImplList.get("WEB").shareSingleImage(activity, info);
            addAction("share:weibo");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            if (!mImplList.containsKey("WX")) {
                return;
            }
            mImplList.get("WX").shareSingleImage(activity, info);
            addAction("share:wechat");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            if (!mImplList.containsKey("QQ")) {
                return;
            }
            mImplList.get("QQ").shareSingleImage(activity, info);
            addAction("share:qq");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            if (!mImplList.containsKey("QZONE")) {
                return;
            }
            mImplList.get("QZONE").shareSingleImage(activity, info);
            addAction("share:qzone");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            if (!mImplList.containsKey("DOUYIN")) {
                return;
            }
            mImplList.get("DOUYIN").shareSingleImage(activity, info);
            addAction("share:douyin");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            if (!mImplList.containsKey("KUAISHOU")) {
                return;
            }
            mImplList.get("KUAISHOU").shareSingleImage(activity, info);
            addAction("share:kuaishou");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            if (!mImplList.containsKey("XHS")) {
                return;
            }
            mImplList.get("XHS").shareSingleImage(activity, info);
            addAction("share:red");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            if (!mImplList.containsKey("Bilibili")) {
                return;
            }
            mImplList.get("Bilibili").shareSingleImage(activity, info);
            addAction("share:bilibili");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            if (!mImplList.containsKey("TapTap")) {
                return;
            }
            mImplList.get("TapTap").shareSingleImage(activity, info);
            addAction("share:taptap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), "Class<? extends BaseShareInfo> platformType");
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * Same permission gate with code 2. WX, QQ and BILIBILI show not-supported messages inside
     * their branches; the other known types dispatch to their delegates.
     */
    public void shareMultiImage(Activity activity, BaseShareInfo info) {
        mInfo = info;
        if (isNeedPermission) {
            if (!requestNeedPermission(activity, true, RC_QCShare_Permissions2)) {
                return;
            }
        }
        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);
            return;
        }
        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            if (!mImplList.containsKey("WEB")) {
                return;
            }
            mImplList.get("WEB").shareMultiImage(activity, info);
            addAction("share:weibo");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgfiles_not_support), "微信");
            CommonUtil.showMessage(activity, messages);
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgfiles_not_support), "QQ");
            CommonUtil.showMessage(activity, messages);
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            if (!mImplList.containsKey("QZONE")) {
                return;
            }
            mImplList.get("QZONE").shareMultiImage(activity, info);
            addAction("share:qzone");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            if (!mImplList.containsKey("DOUYIN")) {
                return;
            }
            mImplList.get("DOUYIN").shareMultiImage(activity, info);
            addAction("share:douyin");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            if (!mImplList.containsKey("KUAISHOU")) {
                return;
            }
            mImplList.get("KUAISHOU").shareMultiImage(activity, info);
            addAction("share:kuaishou");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            if (!mImplList.containsKey("XHS")) {
                return;
            }
            mImplList.get("XHS").shareMultiImage(activity, info);
            addAction("share:red");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_imgfiles_not_support), "哔哩哔哩");
            CommonUtil.showMessage(activity, messages);
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            if (!mImplList.containsKey("TapTap")) {
                return;
            }
            mImplList.get("TapTap").shareMultiImage(activity, info);
            addAction("share:taptap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), "Class<? extends BaseShareInfo> platformType");
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * Same permission gate with code 3. BILIBILI and TAPTAP set not-supported messages shown by
     * the final check; the other known types dispatch.
     */
    public void shareSingleVideo(Activity activity, BaseShareInfo info) {
        mInfo = info;
        if (isNeedPermission) {
            if (!requestNeedPermission(activity, true, RC_QCShare_Permissions3)) {
                return;
            }
        }
        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);
            return;
        }
        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            if (!mImplList.containsKey("WEB")) {
                return;
            }
            mImplList.get("WEB").shareSingleVideo(activity, info);
            addAction("share:weibo");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            if (!mImplList.containsKey("WX")) {
                return;
            }
            mImplList.get("WX").shareSingleVideo(activity, info);
            addAction("share:wechat");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            if (!mImplList.containsKey("QQ")) {
                return;
            }
            mImplList.get("QQ").shareSingleVideo(activity, info);
            addAction("share:qq");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            if (!mImplList.containsKey("QZONE")) {
                return;
            }
            mImplList.get("QZONE").shareSingleVideo(activity, info);
            addAction("share:qzone");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            if (!mImplList.containsKey("DOUYIN")) {
                return;
            }
            mImplList.get("DOUYIN").shareSingleVideo(activity, info);
            addAction("share:douyin");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            if (!mImplList.containsKey("KUAISHOU")) {
                return;
            }
            mImplList.get("KUAISHOU").shareSingleVideo(activity, info);
            addAction("share:kuaishou");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            if (!mImplList.containsKey("XHS")) {
                return;
            }
            mImplList.get("XHS").shareSingleVideo(activity, info);
            addAction("share:red");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofile_not_support), "哔哩哔哩");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofile_not_support), "TapTap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), "Class<? extends BaseShareInfo> platformType");
        }

        if (messages != null) {
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * Same permission gate with code 4. Only DOUYIN and KUAISHOU dispatch multiple videos; every
     * other type sets a message shown at the end.
     */
    public void shareMultiVideo(Activity activity, BaseShareInfo info) {
        mInfo = info;
        if (isNeedPermission) {
            if (!requestNeedPermission(activity, true, RC_QCShare_Permissions4)) {
                return;
            }
        }
        String messages = null;
        if (info == null) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_null), "Class<? extends BaseShareInfo>");
            CommonUtil.showMessage(activity, messages);
            return;
        }
        if (info.getPlatformType() == BaseShareInfo.PlatformType.WEB) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "微博");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.WX) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "微信");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QQ) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "QQ");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.QZONE) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "QQ空间");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.DOUYIN) {
            if (!mImplList.containsKey("DOUYIN")) {
                return;
            }
            mImplList.get("DOUYIN").shareMultiVideo(activity, info);
            addAction("share:douyin");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.KUAISHOU) {
            if (!mImplList.containsKey("KUAISHOU")) {
                return;
            }
            mImplList.get("KUAISHOU").shareMultiVideo(activity, info);
            addAction("share:kuaishou");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.XHS) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "小红书");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.BILIBILI) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "哔哩哔哩");
        } else if (info.getPlatformType() == BaseShareInfo.PlatformType.TAPTAP) {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.share_videofiles_not_support), "TapTap");
        } else {
            messages = String.format(Locale.getDefault(), activity.getString(R.string.qc_share_params_err), "Class<? extends BaseShareInfo> platformType");
        }

        if (messages != null) {
            CommonUtil.showMessage(activity, messages);
        }
    }

    /**
     * Passes the application context taken from mActivity, which init has just set, to
     * CaptureScreenUtils.register.
     */
    private void registerScreen(Activity activity) {
        CaptureScreenUtils.instance().register(mActivity.getApplicationContext());
    }

    /**
     * Called from onDestroy after every delegate has been told.
     */
    private void unregisterScreen() {
        CaptureScreenUtils.instance().unregister();
    }

    /**
     * Updates mActivity so later dialogs and permission checks use the resumed activity, then
     * forwards to each delegate.
     */
    public void onResume(Activity activity) {
        mActivity = activity;
        for (ShareInterface impl : mImplList.values()) {
            try {
                impl.onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to every delegate; an exception from one is printed and the loop goes on. onPause
     * below works the same way.
     */
    public void onRestart() {
        for (ShareInterface impl : mImplList.values()) {
            try {
                impl.onRestart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates are destroyed first, then the screenshot observer is unregistered; isInit is not
     * reset, so a later initShareSDK does not initialise delegates again.
     */
    public void onDestroy() {
        for (ShareInterface impl : mImplList.values()) {
            try {
                impl.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterScreen();
    }

    public void onPause() {
        for (ShareInterface impl : mImplList.values()) {
            try {
                impl.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before initShareSDK: installs CrashUtil with the application context, clears and
     * rebuilds the delegate map through registerServiceImpls, then gives each delegate the
     * application.
     */
    @Override
    public void onApplicationCreate(Application app) {
        CrashUtil.getInstance().init(app.getApplicationContext());
        mImplList.clear();
        registerServiceImpls();
        for (ShareInterface impl : mImplList.values()) {
            try {
                impl.onApplicationCreate(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every delegate receives every result; no request code filtering is done here, so that is
     * left to each delegate.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ShareInterface impl : mImplList.values()) {
            try {
                impl.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores all but the five codes above. It rechecks the live grant state instead of reading
     * grantResults, so a permission granted in settings meanwhile also counts. With everything
     * granted it replays the stored share or screenshot event; otherwise it asks again, explains,
     * or offers the settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_QCShare_Permissions ||
                requestCode == RC_QCShare_Permissions1 ||
                requestCode == RC_QCShare_Permissions2 ||
                requestCode == RC_QCShare_Permissions3 ||
                requestCode == RC_QCShare_Permissions4) {
            List<String> permissionDeniedList = new ArrayList<>();
            // Ends false if any denied permission has no rationale to show; after a denial this
            // commonly means the system will no longer show the runtime dialog for it.
            boolean bShowRequest = true;
            for (String per : getNeedPermission(mActivity)) {
                if (mActivity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    permissionDeniedList.add(per);
                    if (!mActivity.shouldShowRequestPermissionRationale(per)) {
                        bShowRequest = false;
                    }
                }
            }
            // All granted: codes 1 to 4 call the matching share method with mInfo, which checks
            // permission again and now passes the runtime check.
            if (permissionDeniedList.size() == 0) {
                if(requestCode == RC_QCShare_Permissions1) {
                    shareSingleImage(mActivity, mInfo);
                } else if(requestCode == RC_QCShare_Permissions2) {
                    shareMultiImage(mActivity, mInfo);
                } else if(requestCode == RC_QCShare_Permissions3) {
                    shareSingleVideo(mActivity, mInfo);
                } else if(requestCode == RC_QCShare_Permissions4) {
                    shareMultiVideo(mActivity, mInfo);
                } else if (requestCode == RC_QCShare_Permissions) {
                    // Screenshot path: stores today's day-level string under
                    // request_permission_count1, the same key change compares against to limit its
                    // prompts to once per day.
                    String date = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
                    Log.e(TAG, "当前日期 date=" + date);
                    mAlertDialog1 = null;
                    CommonUtil.setRequestPermissionValue(mActivity, "request_permission_count1", date);
                    // On API 30 and up, devices matched by the isHarmonyOs 3.0.0 check or
                    // isSamsungPhone also need all-files access; without it the settings page
                    // opens and the saved event is not passed on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (CommonUtil.isHarmonyOs() && "3.0.0".equals(CommonUtil.getHarmonyVersion())) {
                            if (!Environment.isExternalStorageManager()) {
                                PermissionPageUtil.goToSetting(mActivity);
                                return;
                            }
                        } else if (PermissionPageUtil.isSamsungPhone(mActivity) && !Environment.isExternalStorageManager()) {
                            PermissionPageUtil.goToSetting(mActivity);
                            return;
                        }
                    }
                    // Passes on the screenshot event saved by the prompt's grant button.
                    CaptureScreenUtils.instance().change(mActivity, mSelfChange, mUri);
                }
            } else {
                // Denied: the screenshot code always gets the failure dialog; a share code asks
                // again only while bShowRequest holds, and otherwise gets an explanation with a
                // settings button.
                if (bShowRequest || requestCode == RC_QCShare_Permissions) {
                    if (requestCode == RC_QCShare_Permissions) {
                        // Posted to the UI thread of mActivity, since dialogs must be built there
                        // and the thread of this call is not fixed here.
                        mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        String messages = "截屏分享功能需要以下权限：\n\n" +
                                                "• 获取手机的读写存储权限，以便您能试用分享照片和视频功能。\n" +
                                                "\n您可以在设置-应用和通知-权限管理中打开权限（不同机型上操作会略有不同）。";
                                        // On API 30 and up the text gains a note about all-files
                                        // access, chosen by the same device tests as
                                        // requestNeedPermission.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            if (CommonUtil.isHarmonyOs() && "3.0.0".equals(CommonUtil.getHarmonyVersion())) {
                                                if (!Environment.isExternalStorageManager()) {
                                                    messages = "截屏分享功能需要以下权限：\n\n" +
                                                            "• 获取手机的读写存储权限，以便您能试用分享照片和视频功能。\n" +
                                                            "特别说明：华为鸿蒙系统3.0.0需要获取访问所有文件的权限。\n\n" +
                                                            "您可以在设置-应用和通知-权限管理中打开权限（不同机型上操作会略有不同）。";
                                                }
                                            } else if (PermissionPageUtil.isSamsungPhone(mActivity) && !Environment.isExternalStorageManager()) {
                                                messages = "截屏分享功能需要以下权限：\n\n" +
                                                        "• 获取手机的读写存储权限，以便您能试用分享照片和视频功能。\n" +
                                                        "特别说明：Android 11及以上系统需要获取允许管理所有文件的权限。\n\n" +
                                                        "您可以在设置-应用和通知-权限管理中打开权限（不同机型上操作会略有不同）。";
                                            }
                                        }
                                        // Both buttons stamp today under request_permission_count1
                                        // and clear both dialog fields, so change treats the day's
                                        // first prompt as used.
                                        mAlertDialog2 = QCAlertDialog.create(mActivity, "授权失败", messages)
                                                .setPositiveBtn("去设置", new Runnable() {
                                                    public void run() {
                                                        mAlertDialog1 = null;
                                                        PermissionPageUtil.goToSetting(mActivity);
                                                        String date = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
                                                        Log.e(TAG, "当前日期 date=" + date);
                                                        CommonUtil.setRequestPermissionValue(mActivity, "request_permission_count1", date);
                                                        mAlertDialog2 = null;
                                                    }
                                                }).setNegativeBtn("暂不开启", new Runnable() {
                                                    public void run() {
                                                        mAlertDialog1 = null;
                                                        String date = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
                                                        Log.e(TAG, "当前日期 date=" + date);
                                                        CommonUtil.setRequestPermissionValue(mActivity, "request_permission_count1", date);
                                                        mAlertDialog2 = null;
                                                    }
                                                });
                                        mAlertDialog2.show();
                                    }
                                });
                    } else {
                        // 再次请求权限
                        mActivity.requestPermissions(permissionDeniedList.toArray(new String[0]), requestCode);
                    }
                } else {
                    // 弹窗提示权限说明
                    mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Shown for share codes when bShowRequest is false, so the runtime
                                // dialog is not requested again; cancel does nothing.
                                QCAlertDialog.create(mActivity, "权限说明",
                                        "分享功能需要以下权限：\n\n" +
                                                "• 获取手机的存储权限，以便您能使用分享照片和视频功能。\n" +
                                                "\n可以在设置 - 应用和通知 - 权限管理中打开权限（在不同机型上操作会略有不同）。")
                                        .setPositiveBtn("去设置", new Runnable() {
                                            @Override
                                            public void run() {
                                                PermissionPageUtil.goToSetting(mActivity);
                                            }
                                        }).setNegativeBtn("取消", new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }).show();
                            }
                        });
                }
            }
        }
    }

    /**
     * Loads each known delegate class by name, calls its static getInstance and then its register
     * method. A class not packaged in the app only logs a warning, so the map ends up holding just
     * the channels present; any other reflection failure is printed and the next class is tried.
     */
    public void registerServiceImpls() {
        for (String delegateName : new String[] {
                "com.privirix.qcsdk.share.plugin.WechatShareDelegate",
                "com.privirix.qcsdk.share.plugin.QQShareDelegate",
                "com.privirix.qcsdk.share.plugin.QzoneShareDelegate",
                "com.privirix.qcsdk.share.plugin.WeiboShareDelegate",
                "com.privirix.qcsdk.share.plugin.DouYinShareDelegate",
                "com.privirix.qcsdk.share.plugin.KuaishouShareDelegate",
                "com.privirix.qcsdk.share.plugin.XhsShareDelegate",
                "com.privirix.qcsdk.share.plugin.BilibiliShareDelegate",
                "com.privirix.qcsdk.share.plugin.TaptapShareDelegate"
        }) {
            try {
                Class<?> cls = Class.forName(delegateName);
                Method method = cls.getMethod("getInstance");
                Object delegate = method.invoke(null);
                if (delegate != null) {
                    Method register = cls.getMethod("register");
                    register.invoke(delegate);
                }
            } catch (ClassNotFoundException ignored) {
                Log.w(TAG, delegateName + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a delegate under its own channel name; a second delegate with the same name replaces
     * the first, and a null name becomes the map's null key.
     */
    public void register(ShareInterface impl) {
        mImplList.put(impl.getShareChannelName(), impl);
    }

    /**
     * This facade is not a channel itself and reports no name.
     */
    @Override
    public String getShareChannelName() {
        return null;
    }

    /**
     * Sends an analytics event to an optional log plugin by reflection; if that class is absent
     * the event is dropped with a debug log. The payload is a JSON string with position "game",
     * the event tag, result 1 and a millisecond timestamp. Every exception is caught here, so
     * logging cannot abort the share that called it.
     */
    private void addAction(String action) {
        try {
            Class<?> cls = Class.forName("com.privirix.qcsdk.plugin.sdklog.QCSdkLogDelegate");
            Method method = cls.getMethod("getInstance");
            Object o = method.invoke(null);
            if (o != null) {
                Method act = cls.getMethod("addAction", String.class);
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT+8"));
                long time = cal.getTimeInMillis();
                JSONObject jobj = new JSONObject();
                jobj.put("position", "game");
                jobj.put("event", action);
                jobj.put("result", 1);
                jobj.put("timestamp", time);

                act.invoke(o, jobj.toString());
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "com.privirix.qcsdk.plugin.sdklog.QCSdkLogDelegate addAction ClassNotFoundException：" + e.getMessage());
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
            Log.d(TAG, "addAction JSONException：" + jsonE.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "addAction Exception：" + e.getMessage());
        }
    }

    /**
     * Checks without prompting: request false means neither the runtime dialog nor the settings
     * page opens.
     */
    public boolean requestNeedPermission(Activity activity, int requestCode) {
        return requestNeedPermission(activity, false, requestCode);
    }

    /**
     * One flag drives both prompts, the runtime dialog and the settings page for all-files access.
     */
    public boolean requestNeedPermission(Activity activity, boolean request, int requestCode) {
        return requestNeedPermission(activity, request, request, requestCode);
    }

    /**
     * Returns true only when every required storage permission is granted and, on API 30 and up,
     * all-files access is present on the devices that need it. request controls whether the
     * runtime dialog is shown, and isShowDialog controls whether settings are opened for all-files
     * access.
     */
    public boolean requestNeedPermission(Activity activity, boolean request, boolean isShowDialog, int requestCode) {
        // Below API 23 runtime permissions do not apply, so the method returns true. If any
        // storage permission is missing it returns false before the all-files check; for example
        // with only WRITE missing and request true, requestPermissions asks for just that one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionDeniedList = new ArrayList<>();
            for (String per : getNeedPermission(activity)) {
                permissionDeniedList.add(per);
            }

            if (permissionDeniedList.size() != 0) {
                Log.i(TAG, "need require permissions when toShareSdk");
                if (request) {
                    activity.requestPermissions(permissionDeniedList.toArray(new String[0]), requestCode);
                }
                return false;
            }

            // Only on API 30 and up, and only for devices matched by the isHarmonyOs 3.0.0 check
            // or isSamsungPhone, is all-files access required too; other devices pass with the
            // runtime grant alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (CommonUtil.isHarmonyOs() && "3.0.0".equals(CommonUtil.getHarmonyVersion())) {
                    if (!Environment.isExternalStorageManager()) {
                        if (isShowDialog) {
                            PermissionPageUtil.goToSetting(activity);
                        }
                        return false;
                    }
                } else if (PermissionPageUtil.isSamsungPhone(activity) && !Environment.isExternalStorageManager()) {
                    if (isShowDialog) {
                        PermissionPageUtil.goToSetting(activity);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when called within 1000 ms of the previous call and records the time either
     * way, so each call restarts the window: events at 0, 600 and 1200 ms give false, true, true.
     * The first call compares with 0 and returns false.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = currentTime - lastClickTime < MIN_DELAY_TIME;
        lastClickTime = currentTime;
        return isFastClick;
    }

    /**
     * Handles a new screenshot URI from the observer. Empty URIs and events inside the isFastClick
     * window are dropped; with permission the event goes straight to CaptureScreenUtils.change,
     * and without it a prompt chosen by stored dates is shown on the UI thread.
     */
    @Override
    public void change(final Boolean selfChange, final Uri uri) {
        Log.e(TAG, "selfChange=" + selfChange + ",  uri=" + uri.toString());
        if (TextUtils.isEmpty(uri.toString())) {
            return;
        }

        if (isFastClick()) {
            return;
        }

        // Checks without prompting, using the code the result handler maps to the screenshot path.
        if (!QCSharePlatform.getInstance().requestNeedPermission(mActivity, RC_QCShare_Permissions)) {
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Stored dates decide: both keys today means nothing is shown; count1
                            // today with count2 empty shows the failure dialog once and stamps
                            // count2; count1 today with count2 holding another day shows nothing;
                            // count1 not today leads to the first prompt below.
                            String date = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
                            Log.e(TAG, "当前日期 date=" + date);
                            String requestPermissionDay1Value = CommonUtil.getRequestPermissionValue(mActivity, "request_permission_count1");
                            String requestPermissionDay2Value = CommonUtil.getRequestPermissionValue(mActivity, "request_permission_count2");
                            if (date.equals(requestPermissionDay1Value) && date.equals(requestPermissionDay2Value)) {
                                return;
                            } else if (date.equals(requestPermissionDay1Value) && TextUtils.isEmpty(requestPermissionDay2Value)) {
                                // Not stacked over a failure dialog already up from the result
                                // handler or an earlier event.
                                if (mAlertDialog2 == null) {
                                    String messages = "截屏分享功能需要以下权限：\n\n" +
                                            "• 获取手机的读写存储权限，以便您能试用分享照片和视频功能。\n" +
                                            "\n您可以在设置-应用和通知-权限管理中打开权限（不同机型上操作会略有不同）。";
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (CommonUtil.isHarmonyOs() && "3.0.0".equals(CommonUtil.getHarmonyVersion())) {
                                            if (!Environment.isExternalStorageManager()) {
                                                messages = "截屏分享功能需要以下权限：\n\n" +
                                                        "• 获取手机的读写存储权限，以便您能试用分享照片和视频功能。\n" +
                                                        "特别说明：华为鸿蒙系统3.0.0需要获取访问所有文件的权限。\n\n" +
                                                        "您可以在设置-应用和通知-权限管理中打开权限（不同机型上操作会略有不同）。";
                                            }
                                        } else if (PermissionPageUtil.isSamsungPhone(mActivity) && !Environment.isExternalStorageManager()) {
                                            messages = "截屏分享功能需要以下权限：\n\n" +
                                                    "• 获取手机的读写存储权限，以便您能试用分享照片和视频功能。\n" +
                                                    "特别说明：Android 11及以上系统需要获取允许管理所有文件的权限。\n\n" +
                                                    "您可以在设置-应用和通知-权限管理中打开权限（不同机型上操作会略有不同）。";
                                        }
                                    }
                                    mAlertDialog2 = QCAlertDialog.create(mActivity, "授权失败", messages)
                                            .setPositiveBtn("去设置", new Runnable() {
                                                public void run() {
                                                    PermissionPageUtil.goToSetting(mActivity);
                                                    mAlertDialog2 = null;
                                                }
                                            }).setNegativeBtn("暂不开启", new Runnable() {
                                                public void run() {
                                                    mAlertDialog2 = null;
                                                }
                                            });
                                    mAlertDialog2.show();
                                    // Stamped only when the dialog is actually shown, so an event
                                    // that arrives while one is up leaves count2 empty.
                                    CommonUtil.setRequestPermissionValue(mActivity, "request_permission_count2", date);
                                }
                                return;
                            } else if (date.equals(requestPermissionDay1Value)) {
                                return;
                            }

                            String messages = "开启存储权限，截屏后即可快速分享哦！";
                            // Prompt text, again extended with the all-files note for the same
                            // devices and API levels as requestNeedPermission.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (CommonUtil.isHarmonyOs() && "3.0.0".equals(CommonUtil.getHarmonyVersion())) {
                                    if (!Environment.isExternalStorageManager()) {
                                        messages = "开启存储权限，截屏后即可快速分享哦！\n特别说明：华为鸿蒙系统3.0.0需要获取访问所有文件的权限。";
                                    }
                                } else if (PermissionPageUtil.isSamsungPhone(mActivity) && !Environment.isExternalStorageManager()) {
                                    messages = "开启存储权限，截屏后即可快速分享哦！\n特别说明：Android 11及以上系统需要获取允许管理所有文件的权限。";
                                }
                            }

                            // One prompt at a time; while mAlertDialog1 is set, further events are
                            // ignored and not saved.
                            if (mAlertDialog1 == null) {
                                mAlertDialog1 = QCAlertDialog.create(mActivity,
                                                "温馨提示！",
                                                messages)
                                        .setPositiveBtn("去授权", new Runnable() {
                                            @Override
                                            public void run() {
                                                // Asks with both prompts enabled; true means access
                                                // was already complete, so today is stamped and the
                                                // event is forwarded at once.
                                                if (QCSharePlatform.getInstance().requestNeedPermission(mActivity, true, true, RC_QCShare_Permissions)) {
                                                    mAlertDialog1 = null;
                                                    CommonUtil.setRequestPermissionValue(mActivity, "request_permission_count1", date);
                                                    CaptureScreenUtils.instance().change(mActivity, selfChange, uri);
                                                } else {
                                                    // Access is not yet granted, so keep the event.
                                                    // onRequestPermissionsResult replays it with
                                                    // RC_QCShare_Permissions once the user grants
                                                    // access. The prompt is closed either way, also
                                                    // when settings opened and no result comes.
                                                    mAlertDialog1 = null;
                                                    mSelfChange = selfChange;
                                                    mUri = uri;
                                                }
                                            }
                                        })
                                        .setNegativeBtn("暂不开启", new Runnable() {
                                            @Override
                                            public void run() {
                                                // Declining stamps today, so later events today take
                                                // the count1 branches above instead of this prompt.
                                                mAlertDialog1 = null;
                                                CommonUtil.setRequestPermissionValue(mActivity, "request_permission_count1", date);
                                            }
                                        });
                                mAlertDialog1.show();
                            }
                        }
                    });
        } else {
            // Access already complete: no prompt and no date stamp.
            CaptureScreenUtils.instance().change(mActivity, selfChange, uri);
        }
    }
}
