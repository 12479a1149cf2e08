package com.privirix.qcsdk.share.misc;

/**
 * Result callback handed to initShareSDK; QCSharePlatform passes it on to each share delegate.
 */
public interface QCShareCallback {
}
