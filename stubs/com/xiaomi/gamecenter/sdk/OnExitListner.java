/* Stand-in for Xiaomi's game SDK (see MiCommplatform): exit dialog listener (the SDK's spelling). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
