/*
 * Serializable base for per-platform share requests: it holds the caption text, image and video
 * paths, and the target platform, which stays NONE until a subclass constructor sets it.
 */
package com.privirix.qcsdk.share.data;

import java.io.Serializable;

/**
 * 分享的基类
 */

public class BaseShareInfo implements Serializable {
    /**
     * These are protected and have no public accessors here, so each subclass chooses which ones
     * to expose.
     */
    protected String imagePath;
    protected String videoPath;
    private String text;
    /**
     * 分享到哪个平台
     */
    protected PlatformType platformType = PlatformType.NONE;
    
    public PlatformType getPlatformType() {
        return platformType;
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * 分享的平台
     */
    public enum PlatformType {
        NONE,               // 不通过qcsdk分享
        WEB,                // 新浪微博
        WX,                 // 微信
        QQ,                 // QQ
        QZONE,              // QQ空间
        DOUYIN,             // 抖音
        KUAISHOU,           // 快手
        XHS,                // 小红书
        TAPTAP,             // taptap
        BILIBILI,           // bilibili
    }
}
