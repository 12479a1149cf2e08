/*
 * Forwards game reporting calls (login, register, orders, purchases, roles, custom events) and
 * Activity/Application lifecycle events to one implementation object, which the private
 * constructor of the eagerly created singleton looks up by reflection. Every forwarding method
 * checks that object for null first. When it could not be loaded, each call does nothing, logEvent
 * returns false and getChannelMark returns null. init must run before the event methods, because
 * it stores the Activity they pass on. init also resolves the channel mark through DataReporter
 * and hands it to the implementation.
 */
package com.privirix.android.channel.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.privirix.android.channel.data.impl.DataInterface;
import com.privirix.android.channel.data.impl.DataReporter;
import com.privirix.android.channel.util.CtxUtil;

/**
 * 数据上报接口
 */
public class PlatformDataAPI {
    private final static String TAG = "PlatformDataAPI";
    /**
     * Holds what the static getInstance of the class loaded by name returns. It stays null when
     * that class or method is absent or the call fails, and then every public method below does
     * nothing.
     */
    private Object dApi = null;
    /**
     * Set only by init; until then the event methods forward null as the Activity.
     */
    private Activity  mActivity = null;
    /**
     * Read each time an event arrives by the forwarding listener from the three-argument init, so
     * replacing it through setCallback redirects later events without another init.
     */
    private ChannelDataCallback mChannelDataCallback = null;

    /**
     * Built during class initialization, so the reflective lookup happens once and is never
     * retried.
     */
    private static PlatformDataAPI sInstance = new PlatformDataAPI();
    private PlatformDataAPI() {
        try {
            // On success dApi is the returned instance; a missing class is logged and any other
            // failure is printed, leaving dApi null in both cases.
            dApi = Class.forName("com.privirix.android.channel.data.DataAPI")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (ClassNotFoundException e) {
            android.util.Log.e(TAG, "DataAPI not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PlatformDataAPI getInstance() {
        return sInstance;
    }

    /**
     * 初始化SDK
     * @param activity 上下文
     */
    public void init(Activity activity, String defaultMark) {
        mActivity = activity;
        // Runs even when dApi or defaultMark is null.
        CtxUtil.init(activity);
        // A null defaultMark skips both initializing the implementation and storing the channel
        // mark.
        if (dApi != null && defaultMark != null) {
            // If init throws, the catch below also skips setChannelMark, so no mark is stored.
            try {
                ((DataAPI)dApi).init(mActivity, defaultMark);
                //保存渠道标记
                DataReporter dataReporter = DataReporter.getInstance();
                // Comes from DataReporter's fallback chain for the Activity, not from defaultMark.
                String mark = dataReporter.getChannelMark(mActivity);
                ((DataAPI)dApi).setChannelMark(mark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged on every path, including when the implementation was skipped or threw.
        android.util.Log.d(TAG, "init DataChannel return");
    }

    /**
     * 初始化SDK
     * @param activity 上下文
     */
    public void init(Activity activity, String defaultMark, ChannelDataCallback cb) {
        mActivity = activity;
        // Stored before the implementation is initialized, so events raised during init already
        // reach cb.
        mChannelDataCallback = cb;
        CtxUtil.init(activity);
        if (dApi != null && defaultMark != null) {
            try {
                ((DataAPI) dApi).init(mActivity, defaultMark, new ChannelDataCallback() {
                    @Override
                    public void callback(int evt, int ret, String channel, String message) {
                        // A null callback, from init or a later setCallback(null), drops the
                        // event.
                        if (mChannelDataCallback != null) {
                            mChannelDataCallback.callback(evt, ret, channel, message);
                        }
                    }
                });
                //保存渠道标记
                DataReporter dataReporter = DataReporter.getInstance();
                String mark = dataReporter.getChannelMark(mActivity);
                ((DataAPI)dApi).setChannelMark(mark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        android.util.Log.d(TAG, "init DataChannel return");
    }

    /**
     * 注册错误回调
     * @param cb
     */
    public void setCallback(ChannelDataCallback cb) {
        // Unlike init, this stores cb only when dApi exists, and the implementation receives cb
        // itself rather than the forwarding wrapper.
        if (dApi != null) {
            mChannelDataCallback = cb;
            ((DataAPI)dApi).setChannelDataCallback(mChannelDataCallback);
        }
    }

    /**
     * 登录操作
     * @param roleStr
     */
    public void login(String roleStr) {
        // Uses the Activity stored by init; the event methods through bindAccount follow this
        // pattern and pass their string argument through unchanged.
        if (dApi != null) {
            ((DataAPI)dApi).login(mActivity, roleStr);
        }
    }

    public void activate() {
        if (dApi != null) {
            ((DataAPI)dApi).activate(mActivity);
        }
    }

    public void activateApp(String appId) {
        if (dApi != null) {
            ((DataAPI)dApi).activateApp(mActivity, appId);
        }
    }

    /**
     * 注册操作
     * @param roleStr
     */
    public void register(String roleStr) {
        if (dApi != null) {
            ((DataAPI)dApi).register(mActivity, roleStr);
        }
    }

    /**
     * 退出
     */
    public void logout() {
        if (dApi != null) {
            ((DataAPI)dApi).logout(mActivity);
        }
    }

    /**
     * 设置用户id
     * @param accountId
     */
    public void setUserId(String accountId) {
        if (dApi != null) {
            ((DataAPI)dApi).setUserId(accountId);
        }
    }

    /**
     * 设置用户id
     * @param accountId 用户ID
     * @param anonymousId 匿名ID
     */
    public void setUserId(String accountId, String anonymousId) {
        if (dApi != null) {
            ((DataAPI)dApi).setUserId(accountId, anonymousId);
        }
    }

    /**
     * 报告完成任务事件
     * @param questId 任务ID
     */
    public void completeQuest(String questId) {
        if (dApi != null) {
            ((DataAPI)dApi).completeQuest(mActivity,questId);
        }
    }

    /**
     * 报告创建订单事件
     * @param orderStr
     */
    public void order(String orderStr) {
        if (dApi != null) {
            ((DataAPI)dApi).order(mActivity, orderStr);
        }
    }

    /**
     * 购买
     * @param purchaseStr
     */
    public void purchase(String purchaseStr) {
        if (dApi != null) {
            ((DataAPI)dApi).purchase(mActivity, purchaseStr);
        }
    }

    /**
     * 报告创建角色事件
     * @param roleStr 角色数据
     */
    public void createRole(String roleStr) {
        if (dApi != null) {
            ((DataAPI)dApi).createRole(mActivity, roleStr);
        }
    }

    /**
     * 报告更新游戏角色事件
     * @param roleStr 需要更新的字段属性组，Json编码的字符串
     */
    public void updateGame(String roleStr) {
        if (dApi != null) {
            ((DataAPI)dApi).updateGame(mActivity, roleStr);
        }
    }

    /**
     * 更新角色等级事件
     * @param levelStr 需要更新的等级数据
     */
    public void updateLevel(String levelStr) {
        if (dApi != null) {
            ((DataAPI)dApi).updateLevel(mActivity, levelStr);
        }
    }

    /**
     * 报告加购事件
     * @param cartStr 加购数据
     */
    public void addCart(String cartStr) {
        if (dApi != null) {
            ((DataAPI)dApi).addCart(mActivity, cartStr);
        }
    }


    /**
     * 报告新账号绑定老账号事件
     * @param accountStr 账号数据
     */
    public void bindAccount(String accountStr) {
        if (dApi != null) {
            ((DataAPI)dApi).bindAccount(mActivity, accountStr);
        }
    }


    /**
     * 记录自定义事件
     * @param eventName 事件名称
     * @return 如果渠道支持开放事件记录，返回true, 否则返回false
     */
    public boolean logEvent(String eventName) {
        // False both when dApi is missing and when the implementation returns false.
        if (dApi != null) {
            return ((DataAPI)dApi).logEvent(mActivity, eventName);
        }
        return false;
    }

    /**
     * 向渠道SDK手动上报数据
     * @param jsonStr 上报的数据模型，Json编码字符串
     */
    public void reportData(String jsonStr) {
        // Unlike the event methods, no Activity is passed along here.
        if (dApi != null) {
            ((DataAPI)dApi).reportData(jsonStr);
        }
    }

    /**
     * 向渠道SDK上报自定义事件
     */
    public void flushEvent() {
        if (dApi != null) {
            ((DataAPI)dApi).flush();
        }
    }

    /**
     * 获取渠道标记
     * @param defaultMark 默认的渠道标记
     */
    public String getChannelMark(String defaultMark) {
        // The defaultMark argument is forwarded to the implementation together with the stored
        // Activity.
        if (dApi != null) {
            return ((DataAPI)dApi).getChannelMark(mActivity, defaultMark);
        }
        // Null, not defaultMark, when dApi is missing, so callers need their own fallback.
        return null;
    }

    /**
     * The lifecycle methods from here on use the Activity passed in, not the stored one, so they
     * do not depend on init.
     */
    public void onCreate(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (dApi != null) {
            ((DataAPI)dApi).onRestart(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (dApi != null) {
            ((DataAPI)dApi).onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (dApi != null) {
            ((DataAPI)dApi).onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (dApi != null) {
            ((DataAPI)dApi).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * The application argument is not used; only onTerminate is forwarded.
     */
    public void onAppTerminate(Application application) {
        if (dApi != null) {
            ((DataAPI)dApi).onTerminate();
        }
    }

    public void onApplicationCreate(Application application) {
        if (dApi != null) {
            ((DataAPI) dApi).onApplicationCreate(application);
        }
    }

    /**
     * Protected, so only subclasses or classes in this package can hand an implementation to the
     * loaded object; nothing happens when dApi is null.
     */
    protected void registerImpl(DataInterface impl) {
        if (dApi != null) {
            ((DataAPI)dApi).registerImpl(impl);
        }
    }
};
