/*
 * Weibo share request, tagged with platform WEB: it holds image paths, a video path and an
 * in-memory bitmap, plus two independent choices, the share method (weiboType) and the channel
 * (channelType).
 */
package com.privirix.qcsdk.share.data;

import android.graphics.Bitmap;

public class WeiboShareInfo extends BaseShareInfo {
    /**
     * weiboType codes 30 and 31 and channelType codes 40 and 41 are separate sets, and each setter
     * accepts any int.
     */
    public static final int Weibo_Sdk = 30; // SDK方式分享
    public static final int Weibo_ActionSend = 31; // 使用系统分享
    
    public static final int Weibo_FB = 41; // 微博发布
    public static final int Weibo_HY = 40; // 微博会话

    /**
     * Held in memory by reference alongside the file paths; the getter returns the same Bitmap
     * object.
     */
    private Bitmap mBitmap;
    private int weiboType = Weibo_Sdk;
    /**
     * Defaults to Weibo_FB (41), while weiboType defaults to Weibo_Sdk (30).
     */
    private int channelType = Weibo_FB;
    private String[] imagePaths;
    
    public WeiboShareInfo() {
        platformType = PlatformType.WEB;
    }
    
    public int getChannelType() {
        return channelType;
    }
    
    public String getImagePath() {
        return imagePath;
    }
    
    public String[] getImagePaths() {
        return imagePaths;
    }
    
    public String getVideoPath() {
        return videoPath;
    }
    
    public int getWeiboType() {
        return weiboType;
    }
    
    public Bitmap getmBitmap() {
        return mBitmap;
    }
    
    public void setChannelType(int type) {
        channelType = type;
    }
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }
    
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    
    public void setWeiboType(int type) {
        weiboType = type;
    }
    
    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
}
