/*
 * Fronts a channel implementation picked at construction, and gates initialization and login
 * behind a welcome clause and runtime permission checks. The singleton loads the implementation by
 * reflection, and most methods forward to it, often after turning a null JSON string into "{}".
 * Until acceptance is stored in SharedPreferences, init shows a welcome dialog. That dialog's
 * result reaches handleWelcomeResult, which stores acceptance and calls init again. login reads
 * the same preferences, may request permissions first, and resumes in onRequestPermissionsResult
 * with the saved login string. The callback passed to init is kept and receives the JSON replies
 * for refused clauses.
 */
package com.privirix.android.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.privirix.android.channel.impl.ChannelAPIBaseImpl;
import com.privirix.android.channel.impl.QCChanAlertDialog;
import com.privirix.android.channel.impl.QCChanWelcomeDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChannelAPI {

    private static final String TAG = "ChannelAPI";
    /**
     * Preference file shared by init, login and the permission handlers; it holds both the clause
     * acceptance and the permission flag.
     */
    private static final String mWelcomePrefName = "com.privirix.android.channel.impl.chanapi";
    /**
     * Clause key: when absent it reads 0, meaning not accepted, and handleWelcomeResult writes 1
     * on acceptance.
     */
    private static final String mWelcomeClauseVersion = "qcchan_welcome_clause_version";
    /**
     * Permission key: absent reads 0, 1 is written once nothing blocks, and -1 is written when the
     * user defers in the dialog; only a negative value makes login check permissions.
     */
    private static final String mWelcomeClausePermission = "qcchan_welcome_clause_permission";

    /**
     * Request code given to requestPermissions, so that onRequestPermissionsResult can tell its
     * own results from others.
     */
    private final int RC_PERMISSION = 1182098299;
    /**
     * Filled by login from the init JSON; mPermissions and mPermissionHints are matched by index,
     * so the hint for the n-th permission is the n-th "permission_hint" entry.
     */
    private LinkedList<String> mPermissions = new LinkedList<>();
    private LinkedList<String> mPermissionHints = new LinkedList<>();
    /**
     * Subset whose denial can trigger the explanation dialog in onRequestPermissionsResult.
     */
    private LinkedList<String> requiredPermissions = new LinkedList<>();

    /**
     * Created eagerly, so the reflective lookup in the constructor runs when the class is first
     * loaded.
     */
    private static ChannelAPI sInstance = new ChannelAPI();

    private ChannelAPIBaseImpl mImpl;
    /**
     * Last init parameters after reInitData; handleWelcomeResult reuses them and login parses them
     * for the permission lists.
     */
    private String mInitString = "{}";
    private ChannelCallback mCb = null;

    private ChannelAPI() {
        try {
            // Looks up the concrete implementation by name and calls its static getInstance; the
            // return skips the fallback only when this succeeds.
            Class<? extends ChannelAPIBaseImpl> theClass = Class.forName("com.privirix.android.channel.impl.ChannelAPIImpl")
                    .asSubclass(ChannelAPIBaseImpl.class);
            Method method = theClass.getMethod("getInstance");
            mImpl = (ChannelAPIBaseImpl) method.invoke(null);
            return;
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "ChannelAPIImpl not found");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the class is missing or reflection throws; the base implementation then
        // serves every call.
        mImpl = ChannelAPIBaseImpl.getInstance();
    }

    static ChannelAPI getInstance() {
        return sInstance;
    }

    /**
     * These getters and isFuncAvailable answer straight from the implementation chosen in the
     * constructor.
     */
    String getChannelName() {
        return mImpl.getChannelName();
    }

    String getGameId(Context context) {
        return mImpl.getGameId(context);
    }

    String getChannelMark(Activity activity) {
        return mImpl.getChannelMark(activity);
    }

    boolean isFuncAvailable(int funcId) {
        return mImpl.isFuncAvailable(funcId);
    }

    /**
     * Set from the "skipClause" key on each init; login and onApplicationPidCreate read it, and
     * before any init it is false.
     */
    private boolean skipClause = false;
    void init(final Activity activity, String initParams, final ChannelCallback cb) {
        if (null == initParams) {
            initParams = "{}";
        }
        // The implementation may rewrite the params before they are stored and parsed here.
        initParams = mImpl.reInitData(initParams);
        mCb = cb;
        mInitString = initParams;
        final String finalInitParams = initParams;
        try {
            JSONObject jsonObject = new JSONObject(initParams);
            skipClause = jsonObject.optBoolean("skipClause", false);
            // With skipClause true the implementation starts on the UI thread with no clause
            // dialog, no push init and no config report.
            if (skipClause) {
                // 直接初始化
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "channel init");
                        mImpl.init(activity, cb, finalInitParams);
                    }
                });
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Params that fail to parse end init here, with no implementation init and no dialog.
            return;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences(mWelcomePrefName,
                Context.MODE_PRIVATE);
        int welcomeClauseVersion = sharedPreferences.getInt(mWelcomeClauseVersion, 0);
        // Clause already accepted: implementation init, push setup and the config report all run
        // on the UI thread.
        if (0 < welcomeClauseVersion) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImpl.init(activity, cb, finalInitParams);
                    PushDelegate.getInstance().init(activity.getApplicationContext());
                    if (!skipClause) {
                        mImpl.reqReportConfig(3, null);
                    }
                }
            });
        } else {
            // 版权申明未同意
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImpl.setFirstLaunch(true);
                    boolean visible = !activity.isFinishing() && !activity.isDestroyed();
                    // The dialog is built even when the activity is finishing, but it is shown
                    // only if the activity is still alive.
                    QCChanWelcomeDialog dialog = QCChanWelcomeDialog.newInstance(finalInitParams,
                            new ChannelCallback() {
                        @Override
                        public void callback(String strCbInfo) {
                            Log.d(TAG, "callback:" + strCbInfo);
                            try {
                                // The dialog's reply needs an integer "result"; 0 counts as
                                // acceptance and any other value as refusal, while a missing key
                                // is only caught and logged.
                                JSONObject jsonObject = new JSONObject(strCbInfo);
                                int result = jsonObject.getInt("result");
                                boolean needInit = (0 == result);
                                handleWelcomeResult(activity, needInit);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (visible) {
                        dialog.showAllowingStateLoss(activity.getFragmentManager(), "WelcomeDialog");
                    }
                }
            });
        }
    }

    /**
     * Called from the welcome dialog callback and from onActivityResult. On refusal, if a callback
     * was given, it is sent {request: FuncExitReact, result: 0, channel}.
     */
    void handleWelcomeResult(Activity activity, boolean needInit) {
        if (needInit) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(mWelcomePrefName,
                    Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once, so the init call below already
            // reads 1 and takes the accepted branch.
            sharedPreferences.edit().putInt(mWelcomeClauseVersion, 1).apply();
            Log.i(TAG, "clause approved, init again");
            // 重新初始化
            init(activity, mInitString, mCb);
        } else {
            if (null != mCb) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("request", ChannelConst.FuncExitReact);
                    jobj.put("result", 0);
                    jobj.put("channel", mImpl.getChannelName());
                    mCb.callback(jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 渠道登陆之前检查权限
    private String mLoginString = "{}";
    /**
     * Synchronized so concurrent calls cannot interleave the clearing and refilling of the shared
     * permission lists. mLoginString is saved so the permission handlers can log in later with the
     * same params.
     */
    void login(final Activity activity, String loginParams) {
        synchronized (this) {
            if (null == loginParams) {
                loginParams = "{}";
            }
            mLoginString = loginParams;
            SharedPreferences sharedPreferences = activity.getSharedPreferences(mWelcomePrefName,
                    Context.MODE_PRIVATE);
            int welcomeClauseVersion = sharedPreferences.getInt(mWelcomeClauseVersion, 0);
            int welcomeClausePermission = sharedPreferences.getInt(mWelcomeClausePermission, 0);
            // Login goes ahead only if the clause was accepted or the last init skipped it;
            // otherwise the init callback gets result -1.
            if (0 < welcomeClauseVersion || skipClause) {
                // The permission check runs only when the stored flag is negative; the default 0
                // and the 1 written after a clean result both go straight to login.
                if (0 > welcomeClausePermission && null != mInitString) {
                    Log.w(TAG, "permissions initString :" + mInitString);
                    // The lists are rebuilt on each checked login, so they follow the current init
                    // params.
                    mPermissions.clear();
                    mPermissionHints.clear();
                    requiredPermissions.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(mInitString);
                        JSONArray permissionArr =
                                jsonObject.optJSONArray("permissions");
                        JSONArray permissionHintArr =
                                jsonObject.optJSONArray("permission_hint");
                        JSONArray requiredPermissionArr =
                                jsonObject.optJSONArray(
                                        "required_permissions");
                        if (null != permissionArr) {
                            for (int i = 0; i < permissionArr.length(); ++i) {
                                mPermissions.add(permissionArr.getString(i));
                            }
                        }
                        if (null != permissionHintArr) {
                            for (int i = 0; i < permissionHintArr.length(); ++i) {
                                mPermissionHints.add(permissionHintArr.getString(i));
                            }
                        }
                        if (null != requiredPermissionArr) {
                            for (int i = 0; i < requiredPermissionArr.length(); ++i) {
                                requiredPermissions.add(requiredPermissionArr.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only permissions not yet granted are requested; when all are granted, login
                    // runs at once.
                    List<String> neededPermissions = new ArrayList<>();
                    for (String permission : mPermissions) {
                        if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(permission)) {
                            neededPermissions.add(permission);
                        }
                    }
                    if (neededPermissions.size() > 0) {
                        String[] permissions = neededPermissions.toArray(new String[0]);
                        // Login is deferred here, and onRequestPermissionsResult resumes it with
                        // mLoginString.
                        activity.requestPermissions(permissions, RC_PERMISSION);
                        Log.w(TAG, "permission not approved");
                        return;
                    }
                }
                mImpl.login(activity, loginParams);
            } else {
                if (null != mCb) {
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("request", ChannelConst.FuncLogin);
                        jobj.put("result", -1);
                        jobj.put("channel", mImpl.getChannelName());
                        mCb.callback(jobj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.w(TAG, "clause not approved");
            }
        }
    }

    /**
     * Like report and purchase, a null params string becomes "{}" before it is forwarded.
     */
    void logout(Activity activity, String logoutParams) {
        if (null == logoutParams) {
            logoutParams = "{}";
        }
        mImpl.logout(activity, logoutParams);
    }

    void report(Activity activity, String reportParams) {
        if (null == reportParams) {
            reportParams = "{}";
        }
        mImpl.report(activity, reportParams);
    }

    void purchase(Activity activity, String purchaseParams) {
        if (null == purchaseParams) {
            purchaseParams = "{}";
        }
        mImpl.purchase(activity, purchaseParams);
    }

    /**
     * The exit handling is posted to the UI thread, so callers on other threads can use it.
     */
    void onExitReact(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImpl.onExitReact(activity);
            }
        });
    }

    boolean callFunction(int functionID, Activity activity, String jsonString) {
        if (null == jsonString) {
            jsonString = "{}";
        }
        // The implementation's boolean result is returned unchanged.
        return mImpl.callFunction(functionID, activity, jsonString);
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // RC_Welcome carries the welcome clause result and is not passed on to mImpl.
        // RESULT_OK counts as acceptance.
        if (ChannelConst.RC_Welcome == requestCode) {
            handleWelcomeResult(activity, Activity.RESULT_OK == resultCode);
            return;
        }
        mImpl.onActivityResult(activity, requestCode, resultCode ,data);
    }

    void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        mImpl.onConfigurationChanged(activity, newConfig);
    }

    /**
     * The activity and application lifecycle forwards pass straight through and keep no state
     * here.
     */
    void onResume(Activity activity) {
        mImpl.onResume(activity);
    }

    void onPause(Activity activity) {
        mImpl.onPause(activity);
    }

    void onNewIntent(Activity activity, Intent intent) {
        mImpl.onNewIntent(activity, intent);
    }

    void onCreate(Activity activity) {
        mImpl.onCreate(activity);
    }

    void onStart(Activity activity) {
        mImpl.onStart(activity);
    }

    void onRestart(Activity activity) {
        mImpl.onRestart(activity);
    }

    void onStop(Activity activity) {
        mImpl.onStop(activity);
    }

    void onDestroy(Activity activity) {
        mImpl.onDestroy(activity);
    }

    // application life cycle methods

    void onAppConfigurationChanged(Configuration newConfig) {
        mImpl.onAppConfigurationChanged(newConfig);
    }

    void onApplicationCreate(Application application) {
        mImpl.onApplicationCreate(application);
    }

    void onApplicationPidAttachBaseContext(Application application, Context base) {
        mImpl.onApplicationPidAttachBaseContext(application, base);
    }

    void onApplicationAttachBaseContext(Application application, Context base) {
        mImpl.onApplicationAttachBaseContext(application, base);
    }

    void onApplicationTerminate(Application application) {
        mImpl.onApplicationTerminate(application);
    }

    /**
     * Push services are registered only while skipClause is false, which holds until an init sets
     * it from its params.
     */
    void onApplicationPidCreate(Application application) {
        mImpl.onApplicationPidCreate(application);
        if (!skipClause) {
            PushDelegate.getInstance().registerServiceImpls();
            PushDelegate.getInstance().onAppCreate(application.getApplicationContext());
        }
    }

    public void getPrivacyUrl(String channel, AsyncCallback<Object> callback) {
        // Both the requested channel and this channel's own name are passed on.
        mImpl.getPrivacyUrl(channel, getChannelName(), callback);
    }

    /**
     * Handles the results of the request made in login; permissions and grantResults are read at
     * the same index, so they must be the same length.
     */
    void onRequestPermissionsResult(final Activity activity, int requestCode,
                                    String[] permissions,
                                    int[] grantResults) {
        if (RC_PERMISSION == requestCode) {
            List<String> noMorePermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission blocks only if it is required, denied and the rationale check
                // returns true; a denial for which the rationale check returns false is not
                // collected.
                if (requiredPermissions.contains(permissions[i])
                        && PackageManager.PERMISSION_GRANTED != grantResults[i]
                        && activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    noMorePermissions.add(permissions[i]);
                }
            }

            // Nothing blocks: flag 1 is stored, so later logins skip the check, and login resumes.
            if (0 == noMorePermissions.size()) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences(mWelcomePrefName,
                        Context.MODE_PRIVATE);
                sharedPreferences.edit().putInt(mWelcomeClausePermission, 1).apply();
                mImpl.login(activity, mLoginString);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(activity.getString(activity.getResources().getIdentifier("qcchan_desc_permission_required", "string", activity.getPackageName())));
                for (String perm : noMorePermissions) {
                    // Example: with mPermissions [A, B] and hints [hA], a blocked B has index 1,
                    // not below size 1, so no hint is added for it.
                    int index = mPermissions.indexOf(perm);
                    if (index != -1 && index < mPermissionHints.size()) {
                        sb.append(mPermissionHints.get(index));
                    }
                }

                sb.append(activity.getString(activity.getResources().getIdentifier("qcchan_desc_permission_goto_settings", "string", activity.getPackageName())));

                // The positive button opens this app's system settings page and does not log in.
                // The negative button stores -1, so the next login checks again, and then logs in
                // now.
                QCChanAlertDialog.create(activity,
                        activity.getString(activity.getResources().getIdentifier("qcchan_title_permission_required", "string", activity.getPackageName())),
                        sb.toString())
                        .setPositiveBtn(activity.getString(activity.getResources().getIdentifier("qcchan_btn_goto_settings", "string", activity.getPackageName())),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + activity.getPackageName()));
                                        activity.startActivity(intent);
                                    }
                                })
                        .setNegativeBtn(activity.getString(activity.getResources().getIdentifier("qcchan_btn_next_settings", "string", activity.getPackageName())),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences sharedPreferences = activity.getSharedPreferences(mWelcomePrefName,
                                                Context.MODE_PRIVATE);
                                        sharedPreferences.edit().putInt(mWelcomeClausePermission, -1).apply();
                                        mImpl.login(activity, mLoginString);
                                    }
                                })
                        .show();
            }

        }

        // Every result, including those for RC_PERMISSION, is also forwarded to the
        // implementation.
        mImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
