/*
 * WeChat share request: an image path, or a video path with URL, title and description, plus a
 * target chosen by wxType; the platform is set to WX when built.
 */
package com.privirix.qcsdk.share.data;

/**
 * 微信的分享消息
 */

public class WXShareInfo extends BaseShareInfo {
    /**
     * Target codes 20 and 21 do not overlap the Douyin codes (10, 11) or the Weibo codes (30 to
     * 41).
     */
    public static final int WX_HY = 20;
    public static final int WX_PYQ = 21;
    private String videoUrl;
    private String videoTitle;
    private String videoDescription;
    /**
     * Defaults to WX_HY; setWxType stores any int without checking it.
     */
    private int wxType = WX_HY;
    
    public WXShareInfo() {
        platformType = PlatformType.WX;
    }
    
    /**
     * There is no image array here, so only one image path can be passed.
     */
    public String getImagePath() {
        return imagePath;
    }
    
    public String getVideoDescription() {
        return videoDescription;
    }
    
    public String getVideoPath() {
        return videoPath;
    }
    
    public String getVideoTitle() {
        return videoTitle;
    }
    
    public String getVideoUrl() {
        return videoUrl;
    }
    
    public int getWxType() {
        return wxType;
    }
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setVideoDescription(String des) {
        videoDescription = des;
    }
    
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    
    public void setVideoTitle(String title) {
        videoTitle = title;
    }
    
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    
    public void setWxType(int type) {
        wxType = type;
    }
}
