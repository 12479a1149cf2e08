/*
 * A BaseShareInfo whose constructor fixes platformType to PlatformType.QQ and which adds setters
 * for the image and video paths held in inherited fields.
 */
package com.privirix.qcsdk.share.data;

/**
 * QQ的分享消息
 */

public class QQShareInfo extends BaseShareInfo {

    public QQShareInfo() {
        platformType = PlatformType.QQ;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
