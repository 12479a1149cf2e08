/*
 * Turns a local file path into a Uri another app can read and grants read permission on it to one
 * or two target packages. The public helpers pass fixed package constants, some pairing a main
 * package with a second one, and all of them go through the private getFileUri.
 */
package com.privirix.qcsdk.share.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtil {

    private static final String TAG = "FileUriUtil";
    public static final String DouYin = "com.ss.android.ugc.aweme";
    public static final String DouYinJs = "com.ss.android.ugc.aweme.lite";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String Wechat = "com.tencent.mm";
    public static final String Weibo = "com.sina.weibo";
    public static final String KuaiShou = "com.smile.gifmaker";
    public static final String KuaiShouJs = "com.kuaishou.nebula";
    public static final String XiaoHongShu = "com.xingin.xhs";


    /**
     * Grants the Uri to both package constants it passes.
     */
    public static Uri getDouYinFileUri(Activity activity, String url){
        return getFileUri(activity,url,DouYin,DouYinJs);
    }

    /**
     * Single-package variant; no second grant is made.
     */
    public static Uri getFileUri(Activity activity, String url, String packageName) {
        return getFileUri(activity, url, packageName, null);
    }

    /**
     * url is a filesystem path; the same Uri is returned whether or not any grant is made.
     */
    private static Uri getFileUri(Activity activity, String url, String packageName, @Nullable String packageName2) {
        Uri uri;
        // From API 24 a file Uri passed to another app throws, so a FileProvider content Uri is
        // used instead. The authority "<app package>.privirix.fileprovider" must match a provider
        // declared in the manifest whose paths cover the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(url);
            String authority = activity.getPackageName() + ".privirix.fileprovider";
            uri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            uri = Uri.fromFile(new File(url));
        }
        // Each non-empty package name gets read access to this Uri; a null or empty name is
        // skipped.
        if(!TextUtils.isEmpty(packageName)){
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if(!TextUtils.isEmpty(packageName2)){
            activity.grantUriPermission(packageName2, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * Grants the Uri to both package constants it passes.
     */
    public static Uri getKuaiShouFileUri(Activity activity, String path){
        return getFileUri(activity,path,KuaiShou,KuaiShouJs);
    }
    /**
     * Grants to a single package.
     */
    public static Uri getWechatFileUri(Activity activity, String path){
        return getFileUri(activity,path,Wechat);
    }
    /**
     * Grants to a single package.
     */
    public static Uri getWeiboFileUri(Activity activity, String path){
        return getFileUri(activity,path,Weibo);
    }
}
