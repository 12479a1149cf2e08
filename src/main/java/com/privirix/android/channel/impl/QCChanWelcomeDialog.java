/*
 * Shows a full-screen, non-cancellable dialog with the service and privacy terms and any
 * permission hints, and reports the user's choice through a ChannelCallback. The JSON passed to
 * newInstance is parsed into three permission lists, and each time the dialog resumes its central
 * panel is sized from the screen size in dp for the current orientation. The link spans in the
 * terms text then get URLs stored in shared preferences, and they are filled in again once the
 * privacy URL request returns. Confirming requests any missing permissions and then sends
 * {"result":0} and dismisses. Refusing and then choosing exit sends {"result":-1}, finishes the
 * activity and ends the process. A static field tracks the current instance, so an orientation
 * change can dismiss it and show a fresh one built from the same parameters and callback.
 */
package com.privirix.android.channel.impl;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.android.channel.AsyncCallback;
import com.privirix.android.channel.ChannelCallback;
import com.privirix.android.channel.ChannelConst;
import com.privirix.android.channel.PlatformAPI;
import com.privirix.android.channel.util.CtxUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权益介绍界面
 */
public class QCChanWelcomeDialog extends DialogFragment {

    private final static String TAG = "QCChanWelcomeDialog";

    /**
     * 权益介绍回调
     */
    private ChannelCallback mCb;

    /**
     * The one instance this class tracks: newInstance overwrites it, isDialogFragmentShowing reads
     * it, and onConfigurationChanged and onResume replace it with a new dialog.
     */
    private static QCChanWelcomeDialog fragmentDialog;

    /** 短暂存储需要展示协议参数 String*/
    private String initParamsString = null;

    /**
     * 需要申请的权益相关权限
     */
    private final LinkedList<String> mPermissions = new LinkedList<>();

    /** 权益权限交互描述 */
    private final LinkedList<String> mPermissionHints = new LinkedList<>();

    /** 必需的权限 */
    private final LinkedList<String> requiredPermissions = new LinkedList<>();

    /**
     * Request code for the permission request made in onConfirmClick; the switch in
     * onRequestPermissionsResult ignores results carrying any other code.
     */
    private final int RC_PERMISSION = 1182098283;

    private Button mBtnCancel;

    private Button mBtnOk;

    /**
     * Set in onAttach and used for every by-name resource lookup, so the methods that use it need
     * the fragment to be attached first.
     */
    private Activity mActivity = null;

    /**
     * These three views are found in onCreateView and resized or given margins in onResume.
     */
    private TextView title = null;
    private RelativeLayout clauseLayout = null;
    private LinearLayout content_layout = null;

    /**
     * 标记onConfigurationChanged时的状态 1表示屏幕方向进行过转换 -1表示未转换或已经显示新的页面
     */
    private int onConfigurationChangedState = -1;

    /**
     * Kept so that onDestroyView can dismiss the refusal alert along with this dialog.
     */
    private QCChanAlertDialog mDisagreeDialog = null;

    /**
     * The params string travels in the arguments bundle under "initParams", where parseInitParams
     * reads it back, but the callback lives only in a field. A fragment rebuilt by the system from
     * its arguments therefore has no callback, and the result methods skip the call when mCb is
     * null.
     */
    public static QCChanWelcomeDialog newInstance(String params, ChannelCallback cb) {
        fragmentDialog = new QCChanWelcomeDialog();
        fragmentDialog.mCb = cb;
        Bundle args = new Bundle();
        args.putString("initParams", params);
        fragmentDialog.setArguments(args);
        return fragmentDialog;
    }

    /**
     * True only when a tracked instance exists, its dialog has been created and that dialog is on
     * screen; it is false before onCreateDialog runs and after a dismiss.
     */
    public static boolean isDialogFragmentShowing() {
        return (fragmentDialog != null
                && fragmentDialog.getDialog() != null
                && fragmentDialog.getDialog().isShowing());
    }


    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // 自定义首次进入游戏协议界面的style
        setStyle(DialogFragment.STYLE_NO_TITLE, com.privirix.android.platformsdk.R.style.ChanDialogStyle);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Both orientations take the same path. If the tracked dialog is visible, it is dismissed and
     * replaced by a new instance with the same params and callback, so the next onResume lays out
     * the panel for the new orientation. Otherwise the flag defers that recreation to onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isDialogFragmentShowing()) {
                fragmentDialog.dismiss();
                fragmentDialog = null;
                //新建一个dialog，重新根据首次游戏协议方向展示
                fragmentDialog = newInstance(initParamsString, mCb);
                fragmentDialog.showAllowingStateLoss(getFragmentManager(), "WelcomeDialog");
            }else{
                // Any value above zero makes onResume recreate the dialog instead of laying it
                // out.
                onConfigurationChangedState = 1;
                Log.i(TAG, "onConfigurationChanged return");
            }
        } else {
            if (isDialogFragmentShowing()) {
                fragmentDialog.dismiss();
                fragmentDialog = null;
                //新建一个dialog，重新根据首次游戏协议方向展示
                fragmentDialog = newInstance(initParamsString, mCb);
                fragmentDialog.showAllowingStateLoss(getFragmentManager(), "WelcomeDialog");
            }else{
                onConfigurationChangedState = 1;
                Log.i(TAG, "onConfigurationChanged return");
            }
        }
    }

    /**
     * Makes the window cover the whole screen with a tinted color. From Android P on, it also lets
     * the window draw into a short-edge display cutout and hides the status and navigation bars in
     * sticky immersive mode.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The window fills the screen, so the tinted background covers it all.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
                // The color is looked up by name in the host package at runtime instead of through
                // a generated R field.
                int background_color = mActivity.getResources().getIdentifier("qcchan_background_holo_dark30", "color", mActivity.getPackageName());
                dialogWindow.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(background_color)));

                // layoutInDisplayCutoutMode only exists from API level 28, which is why this block
                // is guarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (null != dialogWindow) {
                        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                        layoutParams.layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        dialogWindow.setAttributes(layoutParams);
                        View decorView = dialogWindow.getDecorView();
                        int uiOptions = decorView.getSystemUiVisibility();
                        // The flags are ORed onto the decor view's current visibility bits, so
                        // bits already set there are kept.
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                }
            }
        }
        return dialog;
    }

    /**
     * Adds this fragment with commitAllowingStateLoss, so showing still works when the activity
     * state has already been saved, as can happen when it is called from onConfigurationChanged or
     * onResume. If a reflection step fails, the stack trace is printed and the transaction is
     * still attempted.
     */
    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // set 'mDismissed' and 'mShownByMe' in DialogFragment via reflection, as show() would
        try {
            java.lang.reflect.Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            java.lang.reflect.Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // commitAllowingStateLoss does not throw IllegalStateException after
            // onSaveInstanceState the way commit does; any other failure is caught here and only
            // printed.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The params are parsed before the views are built, so the permission lists are filled
        // before doLayout or a button click reads them; the lists are cleared first, so a repeated
        // onCreateView does not duplicate entries.
        parseInitParams();
        Dialog dialog = getDialog();
        // With both cancel flags off and the back key consumed below, the two buttons are the only
        // way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //去掉标题栏
        // The feature has to be requested before the dialog's content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //屏蔽系统的返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so it cannot close the dialog; every other
                // key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        int layout_id = getResources().getIdentifier("qcchan_dialog_welcome", "layout", mActivity.getPackageName());
        // The root is inflated without a parent; DialogFragment installs the returned view as the
        // dialog's content.
        View rootView = inflater.inflate(layout_id, null);
        clauseLayout = rootView.findViewById(mActivity.getResources().getIdentifier("center_field", "id", mActivity.getPackageName()));
        content_layout = rootView.findViewById(mActivity.getResources().getIdentifier("content_layout", "id", mActivity.getPackageName()));
        title = rootView.findViewById(mActivity.getResources().getIdentifier("welcome_title_text", "id", mActivity.getPackageName()));

        mBtnCancel = rootView.findViewById(mActivity.getResources().getIdentifier("btn_welcome_cancel", "id", mActivity.getPackageName()));
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot open a second alert; the "back to see" action of
                // the refusal alert enables it again.
                mBtnCancel.setEnabled(false);
                onDisagreeClick();
            }
        });
        mBtnOk = rootView.findViewById(mActivity.getResources().getIdentifier("btn_welcome_ok", "id", mActivity.getPackageName()));

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeated taps while permissions are requested; the dialog is
                // dismissed once the flow completes.
                mBtnOk.setEnabled(false);
                onConfirmClick();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing the refusal alert here keeps it from staying on screen after this dialog's
        // views are gone.
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        if (mDisagreeDialog != null) {
            mDisagreeDialog.dismiss();
        }
    }

    /**
     * Runs on every resume, including the return from the system permission prompt. It either
     * performs a recreation that onConfigurationChanged deferred and returns, or it picks the
     * background for the orientation, sizes the panel and finally loads the agreement text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (onConfigurationChangedState > 0) {
            if (isDialogFragmentShowing()) {
                fragmentDialog.dismiss();
                fragmentDialog = null;
            }
            // Reset on this instance before the replacement is shown, so this instance does not
            // recreate the dialog again on a later resume.
            onConfigurationChangedState = -1;
            Log.i(TAG, "onResume WelcomeFragmentDialog null");
            fragmentDialog = newInstance(initParamsString, mCb);
            fragmentDialog.showAllowingStateLoss(getFragmentManager(), "WelcomeDialog");
            return;
        }

        //根据当前横竖屏添加相应背景图片
        int imgId = getActivity().getResources().getIdentifier("qcchan_bg_img_all_port", "drawable", getActivity().getPackageName());
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgId = getActivity().getResources().getIdentifier("qcchan_bg_img_all_land", "drawable", getActivity().getPackageName());
        }
        clauseLayout.setBackgroundResource(imgId);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clauseLayout.getLayoutParams();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the system bar areas, which matches the full-screen window set up
        // in onCreateDialog.
        display.getRealSize(size);
        int dw = size.x;
        int dh = size.y;

        // The screen size is converted to dp so that the base sizes below are density-independent;
        // for example, 1080 px at density 3.0 gives 360 dp.
        int px2Dpdw = px2dip(getActivity(), dw);
        int px2Dpdh = px2dip(getActivity(), dh);
        //竖屏下的界面
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final int baseWidth = 317;
            final int baseHeight = 450;
            final int dl_width = 80;
            //按屏幕宽度比例留出左右边距
            int width = px2Dpdw - (px2Dpdw * dl_width / 750);
            //width不能大于最大宽度baseWidth
            width = Math.min(baseWidth, width);
            int height = baseHeight;
            // Height is only rescaled when the width fell below the cap, keeping a 465:660 ratio.
            // For example, a width of 286 gives 188760/465 = 405 dp, while a capped width of 317
            // keeps 450.
            if (baseWidth != width) {
                height = width * 660 / 465;
            }
            layoutParams.width = dp2Pix(getActivity(), width);
            layoutParams.height = dp2Pix(getActivity(), height);

            //按钮的高度 按比例量
            final int baseBtnHeight = 60;
            final int baseAreaHeight = 800;
            final int buttonHeight = baseBtnHeight * height / baseAreaHeight;
            //title的上边距 按比例量
            final int baseTitleGap = 242;
            final int baseTitleAreaHeight = 880;
            // Title gap is 242/880 of the panel height; at a height of 450: 108900/880 = 123 dp
            // after integer division.
            final int titleGap = baseTitleGap * height / baseTitleAreaHeight;
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            textParams.topMargin = dp2Pix(getActivity(), titleGap);
            title.setLayoutParams(textParams);
        } else {
            int baseHeight = 340;
            final int baseWidth = 500;
            //更新输出板块的大小
            //按屏幕高度比例留出上下边距
            int height = px2Dpdh - (px2Dpdh * 120 / 750);
            height = Math.min(baseHeight, height);
            // Width follows height at 5:3; a height of 303 gives 303*500/300 = 505 dp.
            int width = height * baseWidth / 300;
            layoutParams.width = dp2Pix(getActivity(), width);
            layoutParams.height = dp2Pix(getActivity(), height);

            //按钮的边距
            final int defButtonMargin = 25;
            final int baseButtonMargin = 182;
            final int baseMarginHeight = 600;
            int buttonMargin = defButtonMargin * width / baseWidth;
            //title的上边距
            final int titleGap = 60 * height / baseMarginHeight;
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            textParams.topMargin = dp2Pix(getActivity(), titleGap);
            title.setLayoutParams(textParams);
            // Left margin of the content is 182/500 of the panel width; at 505: 91910/500 = 183
            // dp.
            final int contentGap = baseButtonMargin * width / baseWidth;
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) content_layout.getLayoutParams();
            layoutParams2.leftMargin = dp2Pix(getActivity(), contentGap);
            content_layout.setLayoutParams(layoutParams2);

        }

        // The panel parameters from either branch are applied here. getAgreement runs last because
        // doLayout looks up the text view through the dialog.
        clauseLayout.setLayoutParams(layoutParams);
        getAgreement();
    }

    /**
     * Checks only the entries of mPermissions and collects the ones not yet granted. If there are
     * none, including when the list is empty, the dialog proceeds at once. Otherwise it requests
     * them through the fragment, so the answer arrives in this class's onRequestPermissionsResult.
     * Context.checkSelfPermission exists only from API level 23.
     */
    public void onConfirmClick() {
        List<String> permissions = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.size() == 0) {
            onAllPermissionGranted();
        } else {
            requestPermissions(permissions.toArray(new String[0]), RC_PERMISSION);
        }
    }

    /**
     * Builds a two-button alert from named string resources. The positive action re-enables the
     * cancel button and leaves this dialog open; the negative action calls onPermissionDenied,
     * which ends the process.
     */
    public void onDisagreeClick() {
        String title = getString(getResources().getIdentifier("qcchan_title_disagree_protocol_warn", "string", mActivity.getPackageName()));
        String content = getString(getResources().getIdentifier("qcchan_desc_protocol_disagree_warning", "string", mActivity.getPackageName()));
        mDisagreeDialog = QCChanAlertDialog.create(mActivity, title, content)
                .setPositiveBtn(getString(getResources().getIdentifier("qcchan_btn_back_to_see", "string", mActivity.getPackageName())), new Runnable() {
                    @Override
                    public void run() {
                        mBtnCancel.setEnabled(true);
                    }
                })
                .setNegativeBtn(getString(getResources().getIdentifier("qcchan_btn_exit_game", "string", mActivity.getPackageName())), new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied();
                    }
                });
        mDisagreeDialog.show();
    }

    /**
     * Only entries that are also in requiredPermissions are checked; denials of other permissions
     * are ignored. When a required one is denied, -1 is stored under
     * "qcchan_welcome_clause_permission" in the "chanapi" preferences, and both branches then
     * report agreement. For example, a request for [A, B] with required [A] and A denied stores
     * the flag and still sends result 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult:requestCode = " + requestCode
                + ", permissions = " + Arrays.toString(permissions)
                + ", grantResults = " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RC_PERMISSION: {
                List<String> noPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays, so index i refers to the same
                // permission in both.
                for (int i = 0; i < permissions.length; ++i) {
                    if (requiredPermissions.contains(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            noPermissions.add(permissions[i]);
                        }
                    }
                }
                if (noPermissions.size() == 0) {
                    onAllPermissionGranted();
                } else {
                    mActivity.getSharedPreferences("com.privirix.android.channel.impl.chanapi", Context.MODE_PRIVATE).edit()
                            .putInt("qcchan_welcome_clause_permission", -1).apply();
                    onAllPermissionGranted();
                }
            }
            break;
        }
    }

    /**
     * Sends {"result":0} to the callback when one is set and then dismisses. If building the JSON
     * fails, the callback is skipped but the dismiss still runs, and getDialog must be non-null at
     * this point.
     */
    private void onAllPermissionGranted() {
        Log.d(TAG, "agree protocol");
        if (mCb != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", 0);
                mCb.callback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getDialog().dismiss();
    }

    private void requestRequiredPermissionsOrFinish() {
        List<String> permissions = new ArrayList<>();
        List<String> showRationale = new ArrayList<>();

        for (String permission : requiredPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
                if (shouldShowRequestPermissionRationale(permission)) {
                    // 记录需要说明用途的权限
                    showRationale.add(permission);
                }
            }
        }
        if (permissions.size() == 0) {
            onAllPermissionGranted();
        } else {
            //跳转到应用设置界面
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName())));
            mActivity.getSharedPreferences("com.privirix.android.channel.impl.chanapi", Context.MODE_PRIVATE).edit()
                    .putInt("qcchan_welcome_clause_permission", -1).apply();
            onAllPermissionGranted();
        }
    }

    /**
     * The callback gets {"result":-1} first, then the activity is finished and the dialog
     * dismissed. System.exit(0) then ends the process, so no code after it runs and the callback
     * must have done its work synchronously.
     */
    private void onPermissionDenied() {
        Log.d(TAG, "deny protocol");
        // 拒绝协议
        if (mCb != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                mCb.callback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(mActivity != null)
            mActivity.finish();
        getDialog().dismiss();
        System.exit(0);
    }

    /**
     * 解析初始化必须的参数
     */
    private void parseInitParams() {
        // Clearing the lists first means each call rebuilds them from the arguments instead of
        // appending to earlier results.
        mPermissions.clear();
        mPermissionHints.clear();
        requiredPermissions.clear();

        // When the key is missing the string stays null, all three lists stay empty, and
        // confirming proceeds without any permission request.
        initParamsString = getArguments().getString("initParams", null);
        if (initParamsString != null) {
            try {
                JSONObject jsonObject = new JSONObject(initParamsString);
                // optJSONArray gives null for a missing or non-array key, so each list is filled
                // on its own. A JSONException stops the filling at that point and keeps what was
                // already added.
                JSONArray ps = jsonObject.optJSONArray("permissions");
                JSONArray ph = jsonObject.optJSONArray("permission_hint");
                JSONArray rp = jsonObject.optJSONArray("required_permissions");

                if (ps != null) {
                    for (int i = 0; i < ps.length(); ++i) {
                        mPermissions.add(ps.getString(i));
                    }
                }

                if (ph != null) {
                    for (int i = 0; i < ph.length(); ++i) {
                        mPermissionHints.add(ph.getString(i));
                    }
                }

                if (rp != null) {
                    for (int i = 0; i < rp.length(); ++i) {
                        requiredPermissions.add(rp.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lays out the text once with the stored URLs and resolves the game id, trying ChanConfig
     * first and falling back to PlatformAPI. It then asks for the privacy URL, and for a non-null
     * result it lays the text out again. The second layout only happens while this dialog is still
     * shown and its activity is alive.
     */
    private void getAgreement() {
        //先自适应一次
        doLayout();
        String gameId;
        try {
            // Class.forName checks that ChanConfig can be loaded before its field is read; if it
            // cannot, the catch falls back to the game id from PlatformAPI.
            Class.forName("com.privirix.android.channel.impl.ChanConfig");
            gameId = ChanConfig.qcGameId;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ChanConfig not found");
            gameId = PlatformAPI.getInstance().getGameId();
        } catch (Exception e) {
            e.printStackTrace();
            gameId = PlatformAPI.getInstance().getGameId();
        }
        //拿到协议
        PlatformAPI.getInstance().getPrivacyUrl(gameId, new AsyncCallback<Object>() {
            @Override
            public void execute(Object config) {
                if (config != null) {
                    // The result is moved onto the UI thread before any view is touched.
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //先校验当前协议界面是否显示...
                            if (getActivity() != null
                                    && !getActivity().isFinishing()
                                    && getDialog() != null
                                    && isDialogFragmentShowing()) {
                                //协议请求成功后再次自适应一次，更改隐私协议超链接地址
                                doLayout();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads three override URLs from the "open_welcome_agree_privacy" preferences and sets the
     * base text from a string resource. It appends the permission intro, each hint and a closing
     * string when hints exist, then rebuilds every link span. Because it always starts from the
     * resource text, calling it twice does not append the hints twice.
     */
    private void doLayout() {
        //显示协议渠道配置的协议地址，未配置则保持默认
        SharedPreferences defPref = getActivity().getApplicationContext().getSharedPreferences("open_welcome_agree_privacy", Context.MODE_PRIVATE);
        String svcProtocolUrl = defPref.getString("welcome_agree_svc_protocol_url", null);
        String privacyUrl = defPref.getString("welcome_agree_privacy_url", null);
        String childrenPrivacyUrl = defPref.getString("welcome_agree_children_privacy_url", null);
        int id = getActivity().getResources().getIdentifier("welcome_clause_text", "id", mActivity.getPackageName());
        TextView textView = getDialog().findViewById(id);
        // setText with a resource id keeps any link spans that the string resource's markup
        // defines, and those spans are rewritten below.
        textView.setText(getResources().getIdentifier("qcchan_desc_welcome", "string", mActivity.getPackageName()));

        if (mPermissionHints.size() > 0) {
            textView.append(getResources().getString(getResources().getIdentifier("qcchan_desc_permission_intro", "string", mActivity.getPackageName())));
            for (int i = 0; i < mPermissionHints.size(); i++) {
                textView.append(mPermissionHints.get(i));
            }
            textView.append(getResources().getString(getResources().getIdentifier("qcchan_desc_permission_intro_end", "string", mActivity.getPackageName())));
        }
        // LinkMovementMethod is what makes taps on the URL spans open their links.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (textView.getText() instanceof Spannable) {
            Spannable ss = (Spannable) textView.getText();
            URLSpan[] urls = ss.getSpans(0, ss.length(), URLSpan.class);
            // Each span's start and end are read before it is removed, so the replacement covers
            // the same range.
            for (URLSpan url : urls) {
                int start = ss.getSpanStart(url);
                int end = ss.getSpanEnd(url);
                ss.removeSpan(url);
                String link = url.getURL();
                // A link that equals one of the three constants is swapped only when the matching
                // stored URL is non-empty. For example, a privacy link with no stored privacy URL
                // keeps its default address, and links matching no constant keep theirs. Every
                // span is still replaced with the no-underline kind.
                if (ChannelConst.URL_SERVICE_PROTOCOL.equals(link)) {
                    if (!TextUtils.isEmpty(svcProtocolUrl)) {
                        link = svcProtocolUrl;
                    }
                } else if (ChannelConst.URL_PRIVACY_PROTOCOL.equals(link)) {
                    if (!TextUtils.isEmpty(privacyUrl)) {
                        link = privacyUrl;
                    }
                } else if (ChannelConst.URL_Child_PRIVACY_PROTOCOL.equals(link)) {
                    if (!TextUtils.isEmpty(childrenPrivacyUrl)) {
                        link = childrenPrivacyUrl;
                    }
                }
                // A flags value of 0 is passed here instead of one of the named Spanned flag
                // constants.
                ss.setSpan(new URLSpanNoUnderline(link), start, end, 0);
            }
            textView.setText(ss);
        }
    }

    /**
     * Keeps URLSpan's click behaviour but draws the link without an underline, in a color looked
     * up by name in the host package.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            int textColor = mActivity.getResources().getIdentifier("qcchan_text_hyperlink_btn", "color", mActivity.getPackageName());
            ds.setColor(mActivity.getResources().getColor(textColor));
        }

    }

    /**
     * Multiplies by the screen density and adds 0.5 so that positive values round to the nearest
     * pixel; for example, 317 dp at density 2.75 gives 871.75 + 0.5 = 872.25, truncated to 872. If
     * reading the density throws, the dp value is returned unscaled.
     */
    public static int dp2Pix(Context context, float dpVal) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpVal * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpVal;
        }
    }

    /**
     * Divides by the density and adds 0.5 before truncating; for example, 1080 px at density 3.0
     * gives 360 + 0.5, truncated to 360.
     */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
