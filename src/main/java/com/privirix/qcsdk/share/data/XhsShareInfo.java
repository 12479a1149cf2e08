/*
 * Xiaohongshu share request with a single image path, an image array and a video path; the
 * constructor tags it with platform XHS.
 */
package com.privirix.qcsdk.share.data;

public class XhsShareInfo extends BaseShareInfo {
    /**
     * Held by reference; there are no title or URL fields here, so only the inherited text field
     * carries words.
     */
    private String[] imagePaths;
    
    public XhsShareInfo() {
        platformType = PlatformType.XHS;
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
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }
    
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
