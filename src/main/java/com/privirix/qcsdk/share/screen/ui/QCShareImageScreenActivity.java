/*
 * Shows a preview of a screenshot file passed in the launch intent and lets the user share it to
 * the channels registered with QCSharePlatform. doLayout binds the views, sizes the preview to the
 * screen and reveals one button slot per registered channel. Turning the switch or the checkbox
 * row runs onClickCheckBox, which asks setImageBitmap to rebuild the image from the file:
 * optionally a game logo, a bottom band with text, an avatar and a QR code, then scaling and
 * rotation. The result is kept in lastImageBitmap, and the path-based share handlers save it to
 * the gallery once and reuse that path, or share the raw screenshot path when the switch is off.
 * Orientation changes reinflate the layout and rerun doLayout, while fields such as the fetched QR
 * link, the saved path and the rotation angle carry over.
 */
package com.privirix.qcsdk.share.screen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.share.QCSharePlatform;
import com.privirix.qcsdk.share.R;
import com.privirix.qcsdk.share.data.DouYinShareInfo;
import com.privirix.qcsdk.share.data.KuaishouShareInfo;
import com.privirix.qcsdk.share.data.QQShareInfo;
import com.privirix.qcsdk.share.data.QzoneShareInfo;
import com.privirix.qcsdk.share.data.WXShareInfo;
import com.privirix.qcsdk.share.data.WeiboShareInfo;
import com.privirix.qcsdk.share.data.XhsShareInfo;
import com.privirix.qcsdk.share.misc.BitmapUtil;
import com.privirix.qcsdk.share.misc.CommonUtil;
import com.privirix.qcsdk.share.misc.FilesUtil;
import com.privirix.qcsdk.share.misc.QRCodeUtil;
import com.privirix.qcsdk.share.misc.ShareInterface;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class QCShareImageScreenActivity extends Activity {
    private static final String TAG = QCShareImageScreenActivity.class.getSimpleName();
    /**
     * Path of the unmodified screenshot from the launch intent. It is reread from disk on every
     * redraw so decorations never stack, and it is shared as-is when the switch is off.
     */
    private String imagePath;
    /**
     * QR link taken from QRCodeUtil's default, used only while no fetched link is present.
     */
    private String mDefaultQrCodeUrl;
    /**
     * QR link fetched from the server in onClickCheckBox. When non-empty it takes precedence over
     * the default; it stays null or empty until a successful response carries qrcode_url.
     */
    private String mQrCodeUrl;
    /**
     * Checkbox flipped by its surrounding row. It has no change listener of its own, so calling
     * setChecked on it never triggers a redraw by itself.
     */
    private CheckBox checkboxSy = null;
    /**
     * Orientation reported by the latest onConfigurationChanged. The value -1 means no change has
     * happened yet, and setImageBitmap then applies no rotation at all.
     */
    private int onConfigurationChangedState = -1;
    /**
     * Orientation recorded in onCreate, the reference that later orientations are compared with to
     * decide whether the preview must be turned.
     */
    private int firstConfigurationChangedState = -1;
    /**
     * Rotation in degrees applied to the preview. It is only ever set to 0, 90 or -90 and persists
     * across redraws and configuration changes.
     */
    private int curAngle = 0;
    private ImageView imageView;
    /**
     * Gallery path of the saved composed image, shared by every channel handler in this instance.
     * It is set before the save runs and cleared only when a save fails.
     */
    private String imageSavePath;

    /**
     * Switch that drives redraws through its listener and that each path-based share handler reads
     * to choose between the composed image and the raw screenshot.
     */
    private Switch qc_swith;
    /**
     * Latest enabled state, read by the QR fetch callback when it redraws.
     */
    private boolean lastCheck;
    /**
     * Bitmap last shown in the preview, after composition, scaling and rotation. This is the
     * bitmap written to the gallery or handed to the Weibo share.
     */
    private Bitmap lastImageBitmap;

    /**
     * Runs after every setContentView, both from onCreate and from onConfigurationChanged, so it
     * must rebind every view field, because reinflation replaces all the old view objects.
     */
    private void doLayout() {
        checkboxSy = findViewById(R.id.check_box_sy);
        imageView = findViewById(R.id.image_view);
        qc_swith = findViewById(R.id.qc_swith);
        imagePath = getIntent().getStringExtra("imagePath");
        //获取分享的二维码配置链接
        mDefaultQrCodeUrl = QRCodeUtil.getDefaultQrcodeUrl();
        // Decoded only to confirm the screenshot file is readable; on failure the activity closes
        // before any listener is bound or any slot is shown.
        Bitmap bitmap = BitmapUtil.file2Bitmap(this, imagePath);
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "获取截屏图片资源失败！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Tapping the row flips the checkbox and redraws with its new state, without changing the
        // switch.
        final View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkboxSy.setChecked(!checkboxSy.isChecked());
                onClickCheckBox(checkboxSy.isChecked());
            }
        };
        findViewById(R.id.layout_check_box_sy).setOnClickListener(l);
        // Checked while no listener is attached, so this sets the state without any redraw.
        checkboxSy.setChecked(true);
        CompoundButton.OnCheckedChangeListener checkL = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                onClickCheckBox(isCheck);
            }
        };
        // The listener is attached before setChecked(true) further down, so that later call
        // reaches onClickCheckBox whenever it actually changes the switch's state.
        qc_swith.setOnCheckedChangeListener(checkL);
        //获取屏幕分辨率
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // getRealMetrics exists from API 17 and reports the full display including system bar
        // areas; older devices fall back to getMetrics, which leaves those areas out.
        if(Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        }
        else {
            display.getMetrics(metrics);
        }
        // The preview takes 65% of each side on a portrait screen and 60% on a landscape one:
        // 1080x2340 portrait gives 702x1521, and 2340x1080 landscape gives 1404x648.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // 获取控件的LayoutParams
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // 设置控件的宽高
        params.width = (int) (width*(width<height?0.65D:0.60D));
        params.height = (int) (height*(width<height?0.65D:0.60D));
        // 将布局参数设置回控件
        imageView.setLayoutParams(params);
        imageView.requestLayout();

        // If the switch was off, this fires onClickCheckBox(true) through the listener, drawing
        // the first composed preview and starting the QR link fetch.
        qc_swith.setChecked(true);

        // All eight slots start hidden and each registered channel then reveals its own, so
        // channels without an implementation stay hidden. WX reveals two slots, 1 and 2.
        findViewById(R.id.qc_share_layout_1).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_2).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_3).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_4).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_5).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_6).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_7).setVisibility(View.GONE);
        findViewById(R.id.qc_share_layout_8).setVisibility(View.GONE);
        // A null map leaves every slot hidden, and a channel name outside these cases reveals
        // nothing.
        if(QCSharePlatform.getInstance().getImplList() != null) {
            for (ShareInterface shareImp : QCSharePlatform.getInstance().getImplList().values()) {
                switch (shareImp.getShareChannelName()) {
                    // WEB is the channel name that setShareImpListUI pairs with the Weibo handler
                    // and label.
                    case "WEB":
                        findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                        break;
                    case "QZONE":
                        findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                        break;
                    case "QQ":
                        findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                        break;
                    case "WX":
                        findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                        findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                        break;
                    case "DOUYIN":
                        findViewById(R.id.qc_share_layout_6).setVisibility(View.VISIBLE);
                        break;
                    case "KUAISHOU":
                        findViewById(R.id.qc_share_layout_7).setVisibility(View.VISIBLE);
                        break;
                    case "XHS":
                        findViewById(R.id.qc_share_layout_8).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the preview from the file on each call, so switching off returns to the plain
     * screenshot. With isChecked false only the scaling and rotation steps run. The result
     * replaces lastImageBitmap and is loaded into imageView.
     */
    private void setImageBitmap(boolean isChecked) {
        Bitmap bitmap = BitmapUtil.file2Bitmap(this, imagePath);
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "获取截屏图片资源失败！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if(isChecked){
            //是否加logo
            if (QCSharePlatform.getInstance().getQCShareImpl().getGameLogo() != null) {
                Bitmap bitmapLogo = QCSharePlatform.getInstance().getQCShareImpl().getGameLogo();
                String logoPosition = QCSharePlatform.getInstance().getQCShareImpl().getLogoPosition();
                if(!TextUtils.isEmpty(logoPosition)){
                    if("rightTop".equals(logoPosition)){
                        //添加logo在右上角
                        bitmap = BitmapUtil.createWaterMaskRightTop(this, bitmap, bitmapLogo, 15, 15, QCSharePlatform.getInstance().getQCShareImpl().getWidthLogo(), QCSharePlatform.getInstance().getQCShareImpl().getHeightLogo());
                    }else if("leftBottom".equals(logoPosition)){
                        //添加logo在左下角
                        bitmap = BitmapUtil.createWaterMaskLeftBottom(this, bitmap, bitmapLogo, 15, 15, QCSharePlatform.getInstance().getQCShareImpl().getWidthLogo(), QCSharePlatform.getInstance().getQCShareImpl().getHeightLogo());
                    }else if("rightBottom".equals(logoPosition)){
                        //添加logo在右下角
                        bitmap = BitmapUtil.createWaterMaskRightBottom(this, bitmap, bitmapLogo, 15, 15, QCSharePlatform.getInstance().getQCShareImpl().getWidthLogo(), QCSharePlatform.getInstance().getQCShareImpl().getHeightLogo());
                    }else{
                        //添加logo在左上角
                        bitmap = BitmapUtil.createWaterMaskLeftTop(this, bitmap, bitmapLogo, 15, 15, QCSharePlatform.getInstance().getQCShareImpl().getWidthLogo(), QCSharePlatform.getInstance().getQCShareImpl().getHeightLogo());
                    }
                }else{
                    //默认logo在左上角
                    bitmap = BitmapUtil.createWaterMaskLeftTop(this, bitmap, bitmapLogo, 15, 15, QCSharePlatform.getInstance().getQCShareImpl().getWidthLogo(), QCSharePlatform.getInstance().getQCShareImpl().getHeightLogo());
                }
            }
            //底部文字背景
            bitmap = BitmapUtil.drawRectToBitmap(bitmap, QCSharePlatform.getInstance().getQCShareImpl().getBottomBgColorInt(), CommonUtil.dp2px(this, 90));
            // The 90dp band is drawn first so text, avatar and QR code land on top of it. 25 and
            // 18 are the text's bottom margins, and the size value handed to drawTextToLeftBottom
            // grows from 50 to 100 when an avatar will also be drawn.
            int bottomMargin = 25;
            int contentBottomMargin = 18;
            int avatarLogoSize = 50;
            //是否加头像
            if (QCSharePlatform.getInstance().getQCShareImpl().getUserAavatar() != null) {
                avatarLogoSize = 100;
            }
            //文字长度字符大于0
            String shareContent = QCSharePlatform.getInstance().getQCShareImpl().getShareContent();
            // Empty content skips the text. The margin 18 is scaled by 22dp over the configured
            // text size: at density 3, 22dp is 66px, so a size of 33 gives ratio 2 and margin 36,
            // while 66 gives 18. A size of 0 makes the ratio infinite, and the int cast turns it
            // into Integer.MAX_VALUE.
            if(!TextUtils.isEmpty(shareContent)){
                // 按 22dp 与字体大小的比例缩放边距
                int defaultTextSize = CommonUtil.dp2px(this, 22.0f);
                float ratio = defaultTextSize * 1.0f / QCSharePlatform.getInstance().getQCShareImpl().getShareContentTextSize();
                int scaledMargin = (int)(ratio*contentBottomMargin);
                bitmap = BitmapUtil.drawTextToLeftBottom(this, bitmap, shareContent, QCSharePlatform.getInstance().getQCShareImpl().getShareContentTextSize(), QCSharePlatform.getInstance().getQCShareImpl().getBottomBgColorInt(), QCSharePlatform.getInstance().getQCShareImpl().getTextColorInt(), bottomMargin, avatarLogoSize, scaledMargin);
            }
            //是否加头像
            if (QCSharePlatform.getInstance().getQCShareImpl().getUserAavatar() != null) {
                Bitmap bitmapUserAavatar = QCSharePlatform.getInstance().getQCShareImpl().getUserAavatar();
                Log.e(TAG, "bitmapUserAavatar.getWidth():"+bitmapUserAavatar.getWidth());
                Log.e(TAG, "CommonUtil.dp2px(50):"+CommonUtil.dp2px(this, 50));
                //添加头像在左下角
                bitmap = BitmapUtil.createWaterMaskLeftBottom2(this, bitmap, bitmapUserAavatar, 15, 32, CommonUtil.dp2px(this, 50), CommonUtil.dp2px(this, 50));
            }
            //添加二维码
            if (!TextUtils.isEmpty(mQrCodeUrl) || !TextUtils.isEmpty(mDefaultQrCodeUrl)) {
                String qrCodeUrl = "";
                if(!TextUtils.isEmpty(mQrCodeUrl)){
                    qrCodeUrl = mQrCodeUrl;
                }else if(!TextUtils.isEmpty(mDefaultQrCodeUrl)){
                    qrCodeUrl = mDefaultQrCodeUrl;
                }
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    HashMap<String, Object> urlParamsMap = QCSharePlatform.getInstance().getQCShareImpl().getUrlParamsMap();
                    String urlParams = "";
                    // With parameters, the encoded text is the link, a question mark, then the
                    // output of generateUrlParams; a null or empty map encodes the bare link.
                    if (urlParamsMap != null && urlParamsMap.size() > 0) {
                        urlParams = CommonUtil.generateUrlParams(urlParamsMap);
                        urlParams = String.format("%s?%s", qrCodeUrl, urlParams);
                    } else {
                        urlParams = qrCodeUrl;
                    }
                    Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(this, urlParams);
                    // The QR code goes bottom-right at offsets 8 and 8 at its own size. Once drawn
                    // into the composite its bitmap is recycled, unless the call handed back that
                    // same object.
                    bitmap = BitmapUtil.createWaterMaskRightBottom2(this, bitmap, qrCodeBitmap, 8, 8, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight());
                    if (bitmap != null && qrCodeBitmap != null && bitmap != qrCodeBitmap) {
                        qrCodeBitmap.recycle();
                    }
                }
            }
        }
        // Scaled by 0.5 after composition, so logo, text and QR code shrink with the screenshot;
        // the preview, the gallery save and the Weibo share all use this reduced bitmap.
        bitmap = BitmapUtil.scaleBitmap(bitmap, 0.5f);
        //旋转赋值
        if (onConfigurationChangedState == Configuration.ORIENTATION_PORTRAIT) {
            // 原来项目启动为横屏启动 现在变为竖屏
            if (onConfigurationChangedState != firstConfigurationChangedState) {
                if (curAngle == 0) {
                    curAngle = 90;
                }
            } else {
                curAngle = 0;
            }
            bitmap = rotaingImage(curAngle, bitmap);
        } else if (onConfigurationChangedState == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            if (onConfigurationChangedState != firstConfigurationChangedState) {
                if (curAngle == 0) {
                    curAngle = -90;
                }
            } else {
                curAngle = 0;
            }
            bitmap = rotaingImage(curAngle, bitmap);
        }
        // Stored before display so the share handlers use the same bitmap as the preview; the 5px
        // rounded corners are a Glide transform applied only for display.
        this.lastImageBitmap = bitmap;
        Glide.with(this).load(lastImageBitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(5))).into(imageView);
    }


    /**
     * Binds the first entry in the map's iteration order to the given slot and removes it, so
     * successive calls hand out different channels. HashMap order is unspecified, so which channel
     * lands in which slot is not fixed. The break right after removal ends the loop before the
     * changed map is iterated again; an empty map binds nothing.
     */
    private void setShareImpListClick(HashMap<String, ShareInterface> shareImpList, int layout, int image, int text) {
        for (ShareInterface shareImp : shareImpList.values()) {
            setShareImpListUI(shareImp, layout, image, text);
            shareImpList.remove(shareImp.getShareChannelName());
            break;
        }
    }

    /**
     * Works on a copy so slot assignment can remove entries without touching the platform's map.
     * With WX present, slots 1 and 2 go to its two share types and the other channels fill from
     * slot 3; without it, channels fill slots 1 to n. Three channels including WX give WX in 1 and
     * 2 and the others in 3 and 4. A count of 0 or above 7 changes nothing.
     */
    private void setShareImpListShow() {
        HashMap<String, ShareInterface> shareImpList = new HashMap<>();
        shareImpList.putAll(QCSharePlatform.getInstance().getImplList());

        switch (shareImpList.size()) {
            case 1:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                }
                break;
            case 2:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                    // WX is removed before the generic binder runs, because setShareImpListUI has
                    // no WX case and would leave that slot unbound.
                    shareImpList.remove("WX");
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_2, R.id.qc_share_image_2, R.id.qc_share_text_2);
                }
                break;
            case 3:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                    shareImpList.remove("WX");
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_2, R.id.qc_share_image_2, R.id.qc_share_text_2);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                }
                break;
            case 4:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                    shareImpList.remove("WX");
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_2, R.id.qc_share_image_2, R.id.qc_share_text_2);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                }
                break;
            case 5:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                    shareImpList.remove("WX");
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                    findViewById(R.id.qc_share_layout_6).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_6, R.id.qc_share_image_6, R.id.qc_share_text_6);
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_2, R.id.qc_share_image_2, R.id.qc_share_text_2);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                }
                break;
            case 6:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                    shareImpList.remove("WX");
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                    findViewById(R.id.qc_share_layout_6).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_6, R.id.qc_share_image_6, R.id.qc_share_text_6);
                    findViewById(R.id.qc_share_layout_7).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_7, R.id.qc_share_image_7, R.id.qc_share_text_7);
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_6).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_2, R.id.qc_share_image_2, R.id.qc_share_text_2);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_6, R.id.qc_share_image_6, R.id.qc_share_text_6);
                }
                break;
            case 7:
                //WX
                if (shareImpList.containsKey("WX")) {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    setWxImpClick();
                    shareImpList.remove("WX");
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    // Seven channels including WX leave six others after removal, which fill slots
                    // 3 to 8.
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_6).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_7).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_8).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_6, R.id.qc_share_image_6, R.id.qc_share_text_6);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_7, R.id.qc_share_image_7, R.id.qc_share_text_7);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_8, R.id.qc_share_image_8, R.id.qc_share_text_8);
                } else {
                    findViewById(R.id.qc_share_layout_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_3).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_4).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_5).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_6).setVisibility(View.VISIBLE);
                    findViewById(R.id.qc_share_layout_7).setVisibility(View.VISIBLE);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_1, R.id.qc_share_image_1, R.id.qc_share_text_1);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_2, R.id.qc_share_image_2, R.id.qc_share_text_2);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_3, R.id.qc_share_image_3, R.id.qc_share_text_3);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_4, R.id.qc_share_image_4, R.id.qc_share_text_4);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_5, R.id.qc_share_image_5, R.id.qc_share_text_5);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_6, R.id.qc_share_image_6, R.id.qc_share_text_6);
                    setShareImpListClick(shareImpList, R.id.qc_share_layout_7, R.id.qc_share_image_7, R.id.qc_share_text_7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds a channel's click handler, icon and label to the given slot's view ids. WX has no case
     * here and is wired by setWxImpClick instead; an unknown name leaves the slot as the layout
     * defines it.
     */
    private void setShareImpListUI(ShareInterface shareImp, int layout, int image, int text) {
        switch (shareImp.getShareChannelName()) {
            case "QZONE":
                findViewById(layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickShareQzone(arg0);
                    }
                });
                ((ImageView) findViewById(image)).setImageResource(R.drawable.qcshare_icon_qzone);
                ((TextView) findViewById(text)).setText("QQ空间");
                break;
            case "QQ":
                findViewById(layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickShareQQ(arg0);
                    }
                });
                ((ImageView) findViewById(image)).setImageResource(R.drawable.qcshare_icon_qq);
                ((TextView) findViewById(text)).setText("QQ");
                break;
            // WEB is routed to the Weibo share handler and label.
            case "WEB":
                findViewById(layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickShareWeibo(arg0);
                    }
                });
                ((ImageView) findViewById(image)).setImageResource(R.drawable.qcshare_icon_weibo);
                ((TextView) findViewById(text)).setText("微博");
                break;
            case "DOUYIN":
                findViewById(layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickShareDouyino(arg0);
                    }
                });
                ((ImageView) findViewById(image)).setImageResource(R.drawable.qcshare_icon_douyin);
                ((TextView) findViewById(text)).setText("抖音");
                break;
            case "KUAISHOU":
                findViewById(layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickShareKuaishou(arg0);
                    }
                });
                ((ImageView) findViewById(image)).setImageResource(R.drawable.qcshare_icon_kuaishou);
                ((TextView) findViewById(text)).setText("快手");
                break;
            case "XHS":
                findViewById(layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickShareXhs(arg0);
                    }
                });
                ((ImageView) findViewById(image)).setImageResource(R.drawable.qcshare_icon_xhs);
                ((TextView) findViewById(text)).setText("小红书");
                break;
        }
    }

    /**
     * Slot 1 shares through onClickShareWx and slot 2 through onClickShareWxCircle, the two WX
     * types.
     */
    private void setWxImpClick() {
        findViewById(R.id.qc_share_layout_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickShareWx(arg0);
            }
        });
        findViewById(R.id.qc_share_layout_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickShareWxCircle(arg0);
            }
        });
    }

    /**
     * The extra key must match the one doLayout reads, and the path must decode to an image,
     * otherwise the activity shows a toast and closes right away.
     */
    public static void startActivity(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, QCShareImageScreenActivity.class);
        intent.putExtra("imagePath", imagePath);
        activity.startActivity(intent);
    }

    /**
     * Public with a single View parameter, the signature Android needs for a click handler named
     * in a layout file.
     */
    public void onClickBackButton(View v) {
        finish();
    }

    /**
     * Redraws at once with the requested state; then, when enabled and no link has been fetched
     * yet, asks the server for a QR link. Each enable while the link is still empty starts another
     * request.
     */
    public void onClickCheckBox(boolean isCheck) {
        // The answer below redraws with the latest choice, not the one at request time.
        lastCheck = isCheck;
        setImageBitmap(isCheck);
        if (isCheck && TextUtils.isEmpty(mQrCodeUrl)) {
            //获取屏幕分享的二维码链接
            HttpUtil.Callback callback = new HttpUtil.Callback() {
                @Override
                public void onError(int i, String s, Exception e) {
                    Log.e(TAG, "getQrCodeUrl onError s: " + s);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        Log.i(TAG, "getQrCodeUrl successfully：" + s);
                        JSONObject json = new JSONObject(s);
                        // A code other than 200 keeps the current link; a missing code field
                        // throws and is logged by the catch below.
                        if (200 != json.getInt("code")) {
                            Log.e(TAG, "getQrCodeUrl response error： " + json.getString("message"));
                            return;
                        }
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData == null) {
                            Log.i(TAG, "getQrCodeUrl json data： null");
                            return;
                        }
                        // optString falls back to null when qrcode_url is absent, so the redraw
                        // below keeps using the default link.
                        mQrCodeUrl = jsonData.optString("qrcode_url", null);
                        setImageBitmap(lastCheck);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "getQrCodeUrl response Exception: " + e.getMessage());
                    }
                }
            };
            QRCodeUtil.getQrCodeUrl(callback);
        }
    }

    public void onClickShareBilibil(View v) {
    }

    /**
     * With the switch on, the composed preview is written once to a gallery path shared by every
     * channel handler and then shared by that path; with it off, the raw screenshot path is
     * shared. new Handler() binds to the calling thread's looper, the main thread for a click, so
     * the save runs there after this click returns and runOnUiThread then runs the share directly.
     */
    public void onClickShareDouyino(View v) {
        final DouYinShareInfo info = new DouYinShareInfo();

        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                // The path is stored before the save runs, so a repeat tap takes the cached branch
                // below and does not save again. A failed save clears it, so the next tap saves.
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // lastImageBitmap is read when the posted task runs, not at the moment of
                        // the tap.
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Returns so the share below does not run before the save; the posted task shares
                // on success.
                return;
            }
            // Path cached by an earlier save, possibly made by another channel's handler.
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
    }

    /**
     * Follows the same save-once flow as the Douyin handler, sharing a KuaishouShareInfo.
     */
    public void onClickShareKuaishou(View v) {
        final KuaishouShareInfo info = new KuaishouShareInfo();

        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
    }

    /**
     * Follows the same save-once flow, sharing a QQShareInfo.
     */
    public void onClickShareQQ(View v) {
        final QQShareInfo info = new QQShareInfo();

        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
    }

    /**
     * Follows the same save-once flow, sharing a QzoneShareInfo.
     */
    public void onClickShareQzone(View v) {
        final QzoneShareInfo info = new QzoneShareInfo();

        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
    }

    /**
     * Passes the preview bitmap itself instead of a path, so it ignores the switch and never
     * writes to the gallery; with the switch off this is still the scaled and rotated screenshot.
     */
    public void onClickShareWeibo(View v) {
        WeiboShareInfo info = new WeiboShareInfo();
        info.setmBitmap(lastImageBitmap);

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(this, info);
    }

    /**
     * Follows the same save-once flow as the other path-based handlers.
     */
    public void onClickShareWx(View v) {
        final WXShareInfo info = new WXShareInfo();
        // The two WX buttons differ only in this type value: WX_HY here and WX_PYQ for the circle
        // share.
        info.setWxType(WXShareInfo.WX_HY);
        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(this, info);
    }

    /**
     * Identical to onClickShareWx apart from the WX_PYQ type.
     */
    public void onClickShareWxCircle(View v) {
        final WXShareInfo info = new WXShareInfo();
        info.setWxType(WXShareInfo.WX_PYQ);
        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(this, info);
    }

    /**
     * Follows the same save-once flow, sharing an XhsShareInfo.
     */
    public void onClickShareXhs(View v) {
        final XhsShareInfo info = new XhsShareInfo();

        if (qc_swith.isChecked()) {
            if(TextUtils.isEmpty(imageSavePath)) {
                imageSavePath = FilesUtil.getImageSavePath(this);
                //保存到本地
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = FilesUtil.saveImageToGallery(QCShareImageScreenActivity.this, lastImageBitmap, new File(imageSavePath));
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setImagePath(imageSavePath);
                                    //选择分享渠道
                                    QCSharePlatform.getInstance().shareSingleImage(QCShareImageScreenActivity.this, info);
                                }
                            });
                        } else {
                            imageSavePath = null;
                            Toast.makeText(QCShareImageScreenActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            info.setImagePath(imageSavePath);
        }else{
            info.setImagePath(imagePath);
        }

        //选择分享渠道
        QCSharePlatform.getInstance().shareSingleImage(this, info);
    }

    /**
     * Runs in place of recreation when the activity handles the change itself, so fields such as
     * imageSavePath, mQrCodeUrl and curAngle survive. The orientation is stored before doLayout so
     * the redraw it triggers rotates against the starting orientation; setContentView discards the
     * old views, which doLayout rebinds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        onConfigurationChangedState = newConfig.orientation;
        setContentView(R.layout.qcshare_sdk_image_screen_activity);
        doLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The starting orientation is recorded before doLayout, whose redraw compares against it;
        // onConfigurationChangedState is still -1 here, so the first preview is not rotated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcshare_sdk_image_screen_activity);
        //获取第一次进入屏幕方向状态(landscape 或者 portrait)
        firstConfigurationChangedState = getResources().getConfiguration().orientation;
        doLayout();
    }

    @Override
    protected void onResume() {
        // Full-screen mode and cutout handling are reapplied on every resume, including a return
        // from a share target app.
        super.onResume();
        CommonUtil.fullScreenMode(this);
        CommonUtil.adjustCutout(this);
    }

    /**
     * Returns a new bitmap rotated by angle degrees and recycles the input, so callers must drop
     * their reference to it. A turn of 90 or -90 swaps width and height. Filtering is on to smooth
     * the resampled pixels. With nothing to rotate the input itself may come back, and it is kept.
     */
    public Bitmap rotaingImage(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // postRotate turns about the origin; createBitmap shifts the rotated pixels into the new
        // bounds, so no content is cut off.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (resizedBitmap != bitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }
}
