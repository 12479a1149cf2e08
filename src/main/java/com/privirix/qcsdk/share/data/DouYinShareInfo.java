/*
 * Share request for Douyin: it carries a title, thumbnail URL, web URL, single or multiple image
 * and video paths, and a mode chosen by dyType. Every setter stores its value as given, without
 * checks, and arrays are kept by reference.
 */
package com.privirix.qcsdk.share.data;

/**
 * 抖音分享信息
 */

public class DouYinShareInfo extends BaseShareInfo {
    public static final int DOUYIN_HY = 10;// 会话
    public static final int DOUYIN_FB = 11;// 发布
    
    private String title;
    private String thumbUrl;
    /**
     * Kept apart from the single imagePath in the base class; nothing here keeps the two in
     * agreement.
     */
    private String[] imagePaths;
    private String[] videoPaths;
    /**
     * Defaults to DOUYIN_HY (10); setDyType accepts any int, so values other than 10 and 11 are
     * stored unchanged.
     */
    private int dyType = DOUYIN_HY;
    private String htmlUrl;
    
    public DouYinShareInfo() {
        platformType = PlatformType.DOUYIN;
    }
    
    public int getDyType() {
        return dyType;
    }
    
    public String getHtmlUrl() {
        return htmlUrl;
    }
    
    public String getImagePath() {
        return imagePath;
    }
    
    public String[] getImagePaths() {
        return imagePaths;
    }
    
    public String getThumbUrl() {
        return thumbUrl;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getVideoPath() {
        return videoPath;
    }
    
    public String[] getVideoPaths() {
        return videoPaths;
    }
    
    public void setDyType(int type) {
        dyType = type;
    }
    
    public void setHtmlUrl(String url) {
        htmlUrl = url;
    }
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }
    
    public void setThumbUrl(String url) {
        thumbUrl = url;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    
    public void setVideoPaths(String[] videoPaths) {
        this.videoPaths = videoPaths;
    }
}
