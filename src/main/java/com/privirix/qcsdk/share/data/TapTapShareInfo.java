/*
 * Share request for TapTap that holds a title, a group label id, hashtag ids and image paths; no
 * video accessor is exposed, which matches the image-only note.
 */
package com.privirix.qcsdk.share.data;

/**
 * taptap的分享，只支持图片
 */

public class TapTapShareInfo extends BaseShareInfo {
    /**
     * Both ids are kept as plain strings exactly as passed; no parsing or splitting happens here.
     */
    private String group_label_id;
    private String hashtag_ids;
    private String title;
    /**
     * Array kept by reference beside the single base imagePath.
     */
    private String[] imagePaths;
    
    public TapTapShareInfo() {
        platformType = PlatformType.TAPTAP;
    }
    
    public String getGroupLabelId() {
        return group_label_id;
    }
    
    public String getHashtagIds() {
        return hashtag_ids;
    }
    
    public String getImagePath() {
        return imagePath;
    }
    
    public String[] getImagePaths() {
        return imagePaths;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setGroupLabelId(String id) {
        group_label_id = id;
    }
    
    public void setHashtagIds(String hashtagIds) {
        hashtag_ids = hashtagIds;
    }
    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
}
