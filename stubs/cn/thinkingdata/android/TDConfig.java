/*
 * Small working replacement for ThinkingData's analytics SDK (cn.thinkingdata.android), which no
 * registry serves: the project id, the receiver's URL and the mode of one instance.
 */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum { DEBUG, NORMAL }

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
