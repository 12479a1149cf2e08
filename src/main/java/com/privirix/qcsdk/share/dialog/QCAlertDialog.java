/*
 * Builds and shows a non-cancelable alert from an inflated layout, with a title, a possibly linked
 * spannable message and one or two buttons. A static create inflates the views and stores them in
 * a controller instance. The setNegativeBtn and setPositiveBtn calls then label the buttons and
 * attach click handlers, and show sizes the layout and displays the dialog. Calling setNegativeBtn
 * is what switches the dialog from single-button to two-button mode, so buttons must be configured
 * before show. The activity is held weakly; if it is gone or finishing when show runs, the
 * positive callback runs instead of the dialog appearing.
 */
package com.privirix.qcsdk.share.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.qcsdk.share.R;
import com.privirix.qcsdk.share.misc.CommonUtil;

import java.lang.ref.WeakReference;

public class QCAlertDialog {
    private AlertDialog alertDialog;
    private CharSequence message;
    private Runnable negativeRunnable;
    private Runnable positiveRunnable;
    /**
     * Held weakly so the controller does not keep the activity alive; every use goes through
     * get(), which can return null.
     */
    private WeakReference<Activity> dialogActivity;
    /**
     * True until setNegativeBtn is called; show reads it to hide the cancel button and restyle the
     * confirm button.
     */
    private boolean singleBtn;
    private TextView titleView;
    private TextView msgView;
    private View btn_view_left;
    private View btn_view_right;
    private Button confirmBtn;
    private Button cancelBtn;
    private View dialogView;
    private View content_scroll;

    /**
     * Returns null when activity is null or inflation yields null; otherwise each view is looked
     * up once here and reused by the setters and show. highlightColor and movementMethod are
     * applied only when non-null, so links in msg respond to taps only if a movement method is
     * passed.
     */
    public static QCAlertDialog create(Activity activity, CharSequence title, SpannableStringBuilder msg, Integer highlightColor, LinkMovementMethod
            movementMethod) {


        if (activity == null) {
            return null;
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.qcshare_sdk_dialog_alert, null);
        if (dialogView == null) {
            return null;
        }

        View content_scroll = dialogView.findViewById(R.id.content_scroll);

        TextView theTitleView = dialogView.findViewById(R.id.alert_title);
        theTitleView.setText(TextUtils.isEmpty(title) ? "" : title);
        TextView msgView = dialogView.findViewById(R.id.content_text);
        // A null or empty msg becomes empty text; SPANNABLE stores the text as Spannable so its
        // spans are kept.
        msgView.setText(TextUtils.isEmpty(msg) ? "" : msg, TextView.BufferType.SPANNABLE);

        // Messages of 12 characters or fewer are centered, e.g. a 5-character message is centered
        // while a 20-character one keeps the layout's gravity.
        if (msgView.getText().toString().length() <= 12) {
            msgView.setGravity(Gravity.CENTER);
        }

        if (movementMethod != null) {
            msgView.setMovementMethod(movementMethod);
        }
        if (highlightColor != null) {
            msgView.setHighlightColor(highlightColor);
        }


        View btnViewLeft = dialogView.findViewById(R.id.btn_view_left);
        View btnViewRight = dialogView.findViewById(R.id.btn_view_right);

        Button confirmBtn = dialogView.findViewById(R.id.btn_confirm);
        Button cancelBtn = dialogView.findViewById(R.id.btn_disagree);

        Log.w("Alert", "msg: " + msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.QCShareSDKDialogStyle);
        // Not cancelable, so back presses and outside taps do not close the dialog and the buttons
        // are the only way out.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        QCAlertDialog controller = new QCAlertDialog();
        controller.alertDialog = alertDialog;
        controller.dialogView = dialogView;
        controller.titleView = theTitleView;
        controller.msgView = msgView;
        controller.btn_view_left = btnViewLeft;
        controller.btn_view_right = btnViewRight;
        controller.confirmBtn = confirmBtn;
        controller.cancelBtn = cancelBtn;
        controller.content_scroll = content_scroll;
        // Replaces the empty weak reference set by the constructor.
        controller.dialogActivity = new WeakReference<>(activity);
        controller.message = msg;

        return controller;
    }

    public static QCAlertDialog create(Activity activity, CharSequence title, CharSequence msg) {
        // A null msg stays null and shows as empty text; any other CharSequence is copied into a
        // SpannableStringBuilder so both overloads share one path.
        return create(activity, title, msg == null ? null : new SpannableStringBuilder(msg), null, null);
    }

    /**
     * Only the create methods build instances; starts in single-button mode with an empty activity
     * reference.
     */
    private QCAlertDialog() {
        singleBtn = true;
        dialogActivity = new WeakReference<>(null);
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * Closes the dialog on tap by default.
     */
    public QCAlertDialog setNegativeBtn(String title, Runnable callback) {
        return setNegativeBtn(title, callback, true);
    }

    /**
     * With isClose true the dialog is cancelled before callback runs; with false it stays open and
     * only callback runs. An empty title falls back to the localized cancel string from the held
     * activity. Calling this puts the dialog in two-button mode.
     */
    public QCAlertDialog setNegativeBtn(String title, Runnable callback, boolean isClose) {
        if (cancelBtn == null) {
            return this;
        }

        negativeRunnable = callback;

        cancelBtn.setText(TextUtils.isEmpty(title) ?
                CommonUtil.getLocalizedString(dialogActivity.get(), R.string.qcshare_sdk_cancel) : title);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClose) {
                    alertDialog.cancel();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });

        singleBtn = false;
        return this;
    }

    /**
     * Each tap dismisses the dialog first and then runs callback; an empty title falls back to the
     * localized confirm string. Unlike the negative button, this leaves singleBtn unchanged.
     */
    public QCAlertDialog setPositiveBtn(String title, Runnable callback) {
        if (confirmBtn == null) {
            return this;
        }

        positiveRunnable = callback;

        confirmBtn.setText(TextUtils.isEmpty(title) ? CommonUtil.getLocalizedString(dialogActivity.get(), R.string.qcshare_sdk_confirm) : title);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                if (callback != null) {
                    callback.run();
                }
            }
        });

        return this;
    }


    /**
     * Null or empty arguments leave the current text as is. The message is set without the
     * spannable buffer type and without rechecking the 12-character centering done in create.
     */
    public void setTitleAndMsg(CharSequence titleText, SpannableStringBuilder msgText) {
        if (titleView != null && !TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (msgView != null && !TextUtils.isEmpty(msgText)) {
            msgView.setText(msgText);
        }
    }

    public void show() {
        // Single-button mode: the confirm button gets the green background, the cancel button is
        // hidden and the two side views are made visible.
        if (singleBtn) {
            if (confirmBtn == null) {
                setPositiveBtn(null, null);
            }
            if (confirmBtn != null) {
                confirmBtn.setBackgroundResource(R.drawable.qcshare_sdk_drawable_middle_green_rbtn);
            }
            if (cancelBtn != null) {
                if (btn_view_left != null) {
                    btn_view_left.setVisibility(View.VISIBLE);
                }
                if (btn_view_right != null) {
                    btn_view_right.setVisibility(View.VISIBLE);
                }
                cancelBtn.setVisibility(View.GONE);
            }
        }

        try {
            // When the activity was collected or is finishing, nothing is shown and the callback
            // stored by setPositiveBtn runs as if the user had confirmed.
            if (dialogActivity.get() == null || dialogActivity.get().isFinishing()) {
                if (positiveRunnable != null) {
                    positiveRunnable.run();
                }
                return;
            }

            // Sets the message area width in dp. Landscape keeps 317 dp; portrait takes the screen
            // width minus 80/750 of it, capped at 317. E.g. a 320 dp portrait screen gives
            // 320*80/750 = 34, width 286 dp; a 360 dp screen gives 360 - 38 = 322, capped to 317.
            // The result is turned back into pixels with the activity's density.
            if (content_scroll != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content_scroll.getLayoutParams();
                Display display = dialogActivity.get().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                // From API 17 the real size includes the areas under the system bars; older
                // versions use the size available to the app.
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealSize(point);
                } else {
                    display.getSize(point);
                }
                int screenWidth = point.x;
                int screenHeight = point.y;
                int screenWidthDp = CommonUtil.px2dip(dialogActivity.get(), screenWidth);
                int screenHeightDp = CommonUtil.px2dip(dialogActivity.get(), screenHeight);
                int width = 317;
                int height = single(width);
                if (screenWidthDp < screenHeightDp) {
                    //竖屏
                    int realWidth = screenWidthDp * 80 / 750;
                    width = screenWidthDp - realWidth;
                    width = Math.min(width, 317);
                    height = single(width);
                }
                lp.width = CommonUtil.dp2px(dialogActivity.get(), width);
                content_scroll.setLayoutParams(lp);
            }

            // setContentView runs after show(), once the dialog window exists, so the inflated
            // layout replaces the default dialog content.
            alertDialog.show();
            alertDialog.setContentView(dialogView);
            //手机异形屏适配
            Window mWindow = alertDialog.getWindow();
            if (mWindow != null) {
                // From API 28 the window may extend into the short-edge display cutout and the
                // immersive flags hide the status and navigation bars; the decor view's existing
                // visibility flags are kept by OR-ing them in.
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams lp = mWindow.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    mWindow.setAttributes(lp);

                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                    View decorView = mWindow.getDecorView();
                    int mOriginalSystemUiVisibility = decorView.getSystemUiVisibility();
                    // 延伸显示区域到刘海
                    decorView.setSystemUiVisibility(mOriginalSystemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | uiOptions);
                }
            }
        } catch (Exception e) {
            // Failures while sizing or showing are only printed, so show never throws to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Scales val by 660/465 with integer division, except that 317 maps straight to 660; e.g.
     * single(286) = 660*286/465 = 405.
     */
    private int single(int val) {
        if (317 == val) {
            val = 660;
        } else {
            val = 660 * val / 465;
        }
        return val;
    }
}
