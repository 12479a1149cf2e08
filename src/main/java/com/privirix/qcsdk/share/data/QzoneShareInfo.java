/*
 * Share request for QQ Zone: it carries a title, target URL, image URL, and local image and video
 * paths, with the platform set to QZONE when built.
 */
package com.privirix.qcsdk.share.data;

/**
 * QQ空间分享信息
 */

public class QzoneShareInfo extends BaseShareInfo {
    private String title;
    private String targetUrl;
    /**
     * imageUrl is a separate field from the local imagePath and imagePaths; setting one leaves the
     * others unchanged.
     */
    private String imageUrl;
    /**
     * Unlike the Douyin and Kuaishou requests, there is a single video path and no video array.
     */
    private String[] imagePaths;
    
    public QzoneShareInfo() {
        platformType = PlatformType.QZONE;
    }
    
    public String getImagePath() {
        return imagePath;
    }
    
    public String[] getImagePaths() {
        return imagePaths;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public String getTargetUrl() {
        return targetUrl;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getVideoPath() {
        return videoPath;
    }
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
