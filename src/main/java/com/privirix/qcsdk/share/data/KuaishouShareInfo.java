/*
 * Share request for Kuaishou: it carries a title, web URL, raw thumbnail bytes, and single or
 * multiple image and video paths, with the platform set to KUAISHOU on construction. Values are
 * stored and returned as given.
 */
package com.privirix.qcsdk.share.data;

/**
 * 快手分享信息
 */

public class KuaishouShareInfo extends BaseShareInfo {
    private String title;
    private String htmlUrl;
    /**
     * Raw thumbnail bytes held by reference; the getter returns the same array, so writes through
     * it change this object's data.
     */
    private byte[] thumbData;
    /**
     * These arrays sit beside the single paths from the base class, and both may be set at once.
     */
    private String[] imagePaths;
    private String[] videoPaths;
    
    public KuaishouShareInfo() {
        platformType = PlatformType.KUAISHOU;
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
    
    public byte[] getThumbData() {
        return thumbData;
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
    
    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }
    
    public void setThumbData(byte[] data) {
        thumbData = data;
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
