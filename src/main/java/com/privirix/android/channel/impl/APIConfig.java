/*
 * Holds static endpoint strings for a server login call and for purchase pre-order and receipt
 * calls, shared within the package.
 */
package com.privirix.android.channel.impl;

final class APIConfig {
    static final String URL_ServerReqLogin = "https://192.168.56.101:9090/login";

    // 支付回调
    static final String URL_PurchasePreOrder = "https://channel.sdk.vendor.example/preOrder";
    static final String URL_PurchaseNotify = "https://channel.sdk.vendor.example/receipt";
}
