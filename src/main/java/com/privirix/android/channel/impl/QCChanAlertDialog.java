/*
 * Wraps an AlertDialog whose content is the qcchan_dialog_alert layout, found by resource name at
 * run time, with a title, a message and up to two buttons. create builds the wrapper.
 * setPositiveBtn and setNegativeBtn bind the buttons and return this for chaining. show finishes
 * sizing the layout and displays it. A weakly held activity supplies resources and the window, so
 * once that activity is gone every lookup resolves to 0. The button setters must run before show,
 * because show reads singleBtn to decide whether to hide the cancel button, and it adds a default
 * confirm button if none was set.
 */
package com.privirix.android.channel.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;

import java.lang.ref.WeakReference;

public class QCChanAlertDialog {

    private AlertDialog alertDialog;
    private View dialogView;
    private Button confirmBtn, cancelBtn;
    private View content_scroll;
    /**
     * Stays true until setNegativeBtn finds its button; show reads it to hide btn_disagree and
     * give the confirm button the green drawable.
     */
    private boolean singleBtn = true;
    /**
     * Kept as passed in, so show can hand it to a toast when the activity can no longer host the
     * dialog.
     */
    private String message;

    /**
     * Starts as an empty reference so get returns null rather than the field itself being null;
     * create replaces it, and the weak hold never keeps the activity alive.
     */
    private WeakReference<Activity> dialogActivity = new WeakReference<>(null);

    private QCChanAlertDialog() {
    }

    /**
     * Returns null when the activity is null or the layout cannot be inflated, so callers that
     * chain on the result depend on that not happening; a null or empty title or message is shown
     * as empty text.
     */
    public static QCChanAlertDialog create(Activity context, String title, String msg) {
        if (context == null) {
            return null;
        }

        View dialogView = context.getLayoutInflater().inflate(
                getId(context, "qcchan_dialog_alert", "layout"), null);
        if (dialogView == null) {
            return null;
        }

        View content_scroll = dialogView.findViewById(getId(context, "content_scroll", "id"));

        TextView titleView = dialogView.findViewById(getId(context, "alert_title", "id"));
        titleView.setText((TextUtils.isEmpty(title) ? "" : title));
        TextView msgView = dialogView.findViewById(getId(context, "content_text", "id"));
        msgView.setText((TextUtils.isEmpty(msg) ? "" : msg));
        // Center short messages
        if (msgView.getText().toString().length() <= 12){
            // The threshold counts characters of the displayed text: "Saved" (5) is centered,
            // while a 13-character message keeps the layout's own gravity.
            msgView.setGravity(Gravity.CENTER);
        }
        Log.w("Alert", TextUtils.isEmpty(msg) ? "" : msg);
        // The full-screen translucent theme leaves all visible chrome to the custom layout, and
        // setCancelable(false) stops the back key and outside taps from closing it, so only the
        // buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        QCChanAlertDialog alertDialog = new QCChanAlertDialog();
        alertDialog.alertDialog = dialog;
        alertDialog.dialogView = dialogView;
        alertDialog.content_scroll = content_scroll;
        alertDialog.dialogActivity = new WeakReference<>(context);
        alertDialog.message = msg;
        return alertDialog;
    }

    /**
     * Resolves a resource by name and type in the activity's package; a null activity and an
     * unknown name both give 0.
     */
    private static int getId(Activity activity, String idName, String type) {
        if (activity == null) {

            return 0;
        }

        return activity.getResources().getIdentifier(idName, type, activity.getPackageName());
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Returns unchanged if the layout has no btn_disagree. An empty text falls back to the
     * localized qcchan_btn_disagree string, and a click cancels the dialog before running the
     * callback.
     */
    public QCChanAlertDialog setNegativeBtn(String text, Runnable callback) {
        cancelBtn = dialogView.findViewById(getId(dialogActivity.get(), "btn_disagree", "id"));
        if (cancelBtn == null) {
            return this;
        }

        cancelBtn.setText(TextUtils.isEmpty(text) ?
                CtxUtil.getLocalizedString(getId(dialogActivity.get(), "qcchan_btn_disagree", "string"))
                : text);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (callback != null) {
                    callback.run();
                }
            }
        });
        // Only a found cancel button switches the dialog to two-button mode.
        singleBtn = false;
        return this;
    }

    public QCChanAlertDialog setPositiveBtn(String text, Runnable callback) {
        return setPositiveBtn(text, callback, true);
    }

    /**
     * When dismissOnClick is false, a click only runs the callback and the dialog stays open. The
     * two-argument overload passes true.
     */
    public QCChanAlertDialog setPositiveBtn(String text, Runnable callback, final boolean dismissOnClick) {
        // Same lookup as the negative button; a missing btn_confirm leaves the instance untouched
        // and the label falls back to qcchan_btn_agree.
        confirmBtn = dialogView.findViewById(getId(dialogActivity.get(), "btn_confirm", "id"));
        if (confirmBtn == null) {
            return this;
        }

        confirmBtn.setText(TextUtils.isEmpty(text) ?
                CtxUtil.getLocalizedString(getId(dialogActivity.get(),
                        "qcchan_btn_agree", "string"))
                : text);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    // Dismissing before the callback means anything the callback opens appears
                    // after this dialog is gone.
                    alertDialog.dismiss();
                }

                if (callback != null) {
                    callback.run();
                }
            }
        });
        return this;
    }

    /**
     * Only non-empty values replace text, so null or "" keeps what create set; views that are
     * missing or are not TextViews are skipped.
     */
    public void setTitleAndMsg(String title, String msg) {
        View titleView;
        titleView = dialogView.findViewById(getId(dialogActivity.get(), "alert_title", "id"));
        if (titleView instanceof TextView) {
            if (!TextUtils.isEmpty(title)) {
                ((TextView) titleView).setText(title);
            }
        }

        View msgView = dialogView.findViewById(getId(dialogActivity.get(), "content_text", "id"));
        if (msgView instanceof TextView) {
            if (!TextUtils.isEmpty(msg)) {
                ((TextView) msgView).setText(msg);
            }
        }
    }

    public void show() {
        // In single-button mode a confirm button is ensured first; setPositiveBtn(null, null)
        // gives it the default label and a plain dismiss.
        if (singleBtn) {
            if (confirmBtn == null) {
                setPositiveBtn(null, null);
            }

            confirmBtn.setBackgroundResource(getId(dialogActivity.get(), "qcchan_drawable_dialog_green_btn", "drawable"));
            cancelBtn = dialogView.findViewById(getId(dialogActivity.get(), "btn_disagree", "id"));

            if (cancelBtn != null) {
                cancelBtn.setVisibility(View.GONE);
            }
        }
        try {
            // A missing or finishing activity cannot host a dialog window, so the message goes to
            // a toast and nothing else runs.
            if (dialogActivity.get() == null || dialogActivity.get().isFinishing()) {
                CtxUtil.showToast(message, true);
                return;
            }
            // Screen size comes from getRealSize, which includes the system bar areas, and is
            // converted with px2dip so it can be compared with the 317 base width.
            if (content_scroll != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content_scroll.getLayoutParams();

                WindowManager wm = dialogActivity.get().getWindowManager();
                Display defaultDisplay = wm.getDefaultDisplay();
                Point realSize = new Point();
                defaultDisplay.getRealSize(realSize);
                int realHeight = realSize.y;
                int realWidth = realSize.x;
                int widthScreen = QCChanWelcomeDialog.px2dip(dialogActivity.get(), realWidth);
                int heightScreen = QCChanWelcomeDialog.px2dip(dialogActivity.get(), realHeight);

                int normalWidth = 317;
                int normalHeight = 660;

                int currentScreenWidth = normalWidth;
                // In portrait, shrink to fit the screen width minus a margin
                if (widthScreen < heightScreen) {
                    // The margin is width*80/750 in integer math: a 320-wide portrait screen gives
                    // 34, so 286, below 317; a 360-wide one gives 322, capped to 317. Landscape
                    // keeps 317.
                    currentScreenWidth = Math.min(normalWidth , (widthScreen - (widthScreen * 80/750)));
                }

                int currentScreenHeight = (currentScreenWidth == normalWidth ? normalHeight : currentScreenWidth * normalHeight / 465);

                // Only the width is applied to the layout, converted back to pixels with dp2Pix.
                layoutParams.width = QCChanWelcomeDialog.dp2Pix(CtxUtil.getAppContext(), currentScreenWidth);
                content_scroll.setLayoutParams(layoutParams);
            }

            // setContentView follows show because AlertDialog installs its own layout when first
            // shown, which would replace a view set earlier.
            alertDialog.show();
            alertDialog.setContentView(dialogView);

            // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = alertDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                    View decorView = window.getDecorView();
                    int option = decorView.getSystemUiVisibility();
                    // These flags hide the status and navigation bars, lay content out as if they
                    // were absent, and with IMMERSIVE_STICKY let the bars reappear briefly on a
                    // swipe before hiding again.
                    option |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    option |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    option |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    option |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(option);
                }
            }
        } catch (Exception e) {
            // Failures while sizing or showing are printed, not rethrown, so the caller never sees
            // them.
            e.printStackTrace();
        }
    }
}
