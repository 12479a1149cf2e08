/*
 * Each share channel supplies one delegate of this contract. The platform finds it by its channel
 * name and calls initShareSDK with the callback that receives results. It then routes login and
 * share requests to it with the current activity, and mirrors activity and application lifecycle
 * events into it.
 */
package com.privirix.qcsdk.share.misc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.privirix.qcsdk.share.data.BaseShareInfo;

/**
 * Contract of a share channel delegate. QCSharePlatform keeps the delegates by
 * getShareChannelName() and forwards share calls and lifecycle events to them.
 */
public interface ShareInterface {
    String getShareChannelName();

    void initShareSDK(Activity activity, QCShareCallback cb);

    void login(Activity activity, BaseShareInfo.PlatformType platform);

    void shareText(Activity activity, BaseShareInfo info);

    void shareImageUrl(Activity activity, BaseShareInfo info);

    void shareVideoUrl(Activity activity, BaseShareInfo info);

    void shareSingleImage(Activity activity, BaseShareInfo info);

    void shareMultiImage(Activity activity, BaseShareInfo info);

    void shareSingleVideo(Activity activity, BaseShareInfo info);

    void shareMultiVideo(Activity activity, BaseShareInfo info);

    void onResume(Activity activity);

    void onRestart();

    void onPause();

    void onDestroy();

    void onApplicationCreate(Application app);

    /**
     * Delegates that open other screens get those screens' results only through this hook, so the
     * host has to forward every onActivityResult.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
