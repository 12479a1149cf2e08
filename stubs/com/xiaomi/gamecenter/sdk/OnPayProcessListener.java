/* Stand-in for Xiaomi's game SDK (see MiCommplatform): pay result listener. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
