/*
 * Stand-in for Xiaomi's game SDK (sign-in, billing, exit dialog), which can't be had here. Only the
 * members ChannelAPIImpl calls. Login answers with this install's account (uid and session made
 * once and kept in preferences); pay answers unpaid unless a test has called setNextPayPaid();
 * the exit dialog answers as a user who confirms.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    /** Result codes: done, pay failed (not paid), exit confirmed. */
    private static final int CODE_OK = 0;
    private static final int CODE_PAY_FAILED = -18003;
    private static final int CODE_EXIT_CONFIRMED = 10001;

    private static final MiCommplatform sInstance = new MiCommplatform();

    private boolean nextPayPaid;
    private Integer nextLoginCode;
    private MiAccountInfo nextLoginAccount;

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Context context) {
        // The stand-in shows no privacy screen of its own, so there is nothing to record.
    }

    /**
     * Calls the listener at once, on the caller's thread, and shows no sign-in screen, unlike the
     * SDK, whose sign-in screen answers only after the user acts.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code;
        MiAccountInfo account;
        synchronized (this) {
            code = nextLoginCode != null ? nextLoginCode : CODE_OK;
            account = nextLoginCode != null ? nextLoginAccount : account(activity);
            nextLoginCode = null;
            nextLoginAccount = null;
        }
        listener.finishLoginProcess(code, account);
    }

    /**
     * Ignores the order and opens no payment screen, unlike the SDK's checkout; the answer comes
     * from the test flag alone.
     */
    public int miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        boolean paid;
        synchronized (this) {
            paid = nextPayPaid;
            nextPayPaid = false;
        }
        listener.finishPayProcess(paid ? CODE_OK : CODE_PAY_FAILED);
        return 0;
    }

    /**
     * Calls onExit with the confirm code at once and shows no dialog, unlike the SDK, which
     * reports the user's choice from its exit dialog.
     */
    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(CODE_EXIT_CONFIRMED);
    }

    /** For tests only: the next pay answers paid. */
    public synchronized void setNextPayPaid() {
        nextPayPaid = true;
    }

    /** For tests only: the next login answers with this code and account. */
    public synchronized void setNextLogin(int code, MiAccountInfo account) {
        nextLoginCode = code;
        nextLoginAccount = account;
    }

    private static MiAccountInfo account(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mi_standin_account", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
            prefs.edit().putString("uid", uid).putString("session", UUID.randomUUID().toString()).apply();
        }
        return new MiAccountInfo(uid, prefs.getString("session", null));
    }
}
