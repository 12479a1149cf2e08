/*
 * Holds the settings for building a share image: a full-screen flag, URL parameters, the user
 * avatar, the caption with its size and colors, and a game logo with its size and position. Each
 * value is set and read on its own, and several getters fill in defaults when a value is unset.
 * setGameLogo overwrites any logo size set before it, so call setLogoWidthAndHeight after
 * setGameLogo to keep a custom size.
 */
package com.privirix.qcsdk.share;

import android.graphics.Bitmap;

import com.privirix.qcsdk.share.misc.CommonUtil;

import java.util.HashMap;

public class QCShareImpl {
    private boolean isOpenScreenShare = false;
    private HashMap<String, Object> urlParamsMap;
    private Bitmap userAavatar;
    private String shareContent;
    private int shareContentTextSize;
    /**
     * ARGB white with alpha 0xE6, about 90% opaque; 0xff464646 below is an opaque dark gray.
     */
    private int bottomBgColorInt = 0xE6FFFFFF;
    private int textColorInt = 0xff464646;
    private Bitmap gameLogo;
    private int widthLogo;
    private int heightLogo;
    /**
     * Default logo position; setLogoPosition stores any string with no check here.
     */
    private String logoPosition = "leftTop";

    /**
     * 获取bottom背景色
     */
    public int getBottomBgColorInt() {
        return bottomBgColorInt;
    }

    /**
     * 获取游戏logo
     */
    public Bitmap getGameLogo() {
        return gameLogo;
    }

    /**
     * 获取游戏logo的高度
     */
    public int getHeightLogo() {
        // Falls back in order: a stored height above zero, then the logo bitmap's height, then 60.
        // With no logo and no size set, the result is 60, and that 60 is not passed through
        // dip2px, unlike the text size fallback.
        return heightLogo > 0 ? heightLogo : (gameLogo != null ? gameLogo.getHeight() : 60);
    }

    /**
     * 获取游戏logo的显示位置
     */
    public String getLogoPosition() {
        return logoPosition;
    }

    /**
     * 获取分享内容
     */
    public String getShareContent() {
        return shareContent;
    }

    public int getShareContentTextSize() {
        // The stored size has already gone through CommonUtil.dip2px in the setter; when it is
        // zero or less, the default of 22 is converted the same way.
        return shareContentTextSize > 0 ? shareContentTextSize : CommonUtil.dip2px(22.0F);
    }

    /**
     * 获取描述文字颜色
     */
    public int getTextColorInt() {
        return textColorInt;
    }

    /**
     * 获取分享的地址需要的参数map
     */
    public HashMap<String, Object> getUrlParamsMap() {
        // Returns the same map object given to setUrlParamsMap, so later changes by either side
        // are shared; null until set.
        return urlParamsMap;
    }

    /**
     * 获取用户的头像
     */
    public Bitmap getUserAavatar() {
        return userAavatar;
    }

    /**
     * 获取游戏logo的宽度
     */
    public int getWidthLogo() {
        return widthLogo > 0 ? widthLogo : (gameLogo != null ? gameLogo.getWidth() : 60);
    }

    /**
     * 分享图片是否需要全屏
     */
    public boolean isOpenScreenShare() {
        return isOpenScreenShare;
    }

    /**
     * 设置游戏logo
     *
     * @param gameLogo 游戏logo
     */
    public void setGameLogo(Bitmap gameLogo) {
        this.gameLogo = gameLogo;
        if (gameLogo != null) {
            // Takes the bitmap's pixel size and replaces any earlier size; passing null clears the
            // bitmap but keeps the old size, which the getters still return while it is above
            // zero.
            widthLogo = this.gameLogo.getWidth();
            heightLogo = this.gameLogo.getHeight();
        }
    }

    /**
     * 设置游戏logo的显示位置
     */
    public void setLogoPosition(String logoPosition) {
        this.logoPosition = logoPosition;
    }

    /**
     * 设置logo的宽度和高度
     */
    public void setLogoWidthAndHeight(int width, int height) {
        this.widthLogo = CommonUtil.dip2px(width);
        this.heightLogo = CommonUtil.dip2px(height);
    }

    /**
     * 是否全屏截图
     */
    public void setOpenScreenShare(boolean isOpen) {
        this.isOpenScreenShare = isOpen;
    }

    /**
     * 设置分享的内容
     */
    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * 设置分享底部的背景色和描述文字颜色
     */
    public void setShareContentColorInt(int bottomBgColorInt, int textColorInt) {
        this.bottomBgColorInt = bottomBgColorInt;
        this.textColorInt = textColorInt;
    }

    /**
     * 设置分享内容的文字大小
     */
    public void setShareContentTextSize(int textSizeDp) {
        this.shareContentTextSize = CommonUtil.dip2px(textSizeDp);
    }

    /**
     * 设置分享时要加入的网址参数
     */
    public void setUrlParamsMap(HashMap<String, Object> urlParamsMap) {
        this.urlParamsMap = urlParamsMap;
    }

    /**
     * 设置用户头像
     *
     * @param userAavatar 用户头像
     */
    public void setUserAavatar(Bitmap userAavatar) {
        this.userAavatar = userAavatar;
    }
}
