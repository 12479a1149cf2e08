/*
 * Receives results from the platform SDK bridge: init, login, logout, real-name, privacy,
 * purchase, pay outcome and exit.
 */
package com.LandeRex.sakuraDemo;

public interface QCSDKListener {
    void onInitSuccess(String paramsJson);
    void onInitFailed(String message);

    void onLoginSuccess(String paramsJson);
    void onLoginFailed(String message);

    void onLogoutSuccess();
    void onRealNameSuccess();
    void onPrivacySuccess();
    void onPurchase(String paramsJson);
    void onPaySuccess();
    void onPayFailed(String message);
    void onExit();
}
