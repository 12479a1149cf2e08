/*
 * Shows a welcome clause, extended with permission hints from the launching intent, then either
 * requests the listed runtime permissions or, if the user disagrees, offers a dialog that can quit
 * the whole game. Permissions and hints arrive as JSON in the initParams extra and are parsed into
 * lists in onCreate before the text is built. Confirming requests only ungranted permissions. Both
 * branches of the result handler finish with RESULT_OK; when a permission listed in
 * requiredPermissions is denied, the handler also stores -1 under
 * qcchan_welcome_clause_permission. The game activity is reached through the static
 * gameActivityRef so that exiting can finish it too.
 */
package com.privirix.android.channel.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QCChanWelcomeActivity extends Activity {

    /**
     * Weak and static, so the game activity can be finished on exit without this field keeping it
     * alive; while it is empty, onPermissionDenied skips that step.
     */
    public static WeakReference<Activity> gameActivityRef = new WeakReference<>(null);

    private final LinkedList<String> mPermissions = new LinkedList<String>();
    private final LinkedList<String> mPermissionHints = new LinkedList<String>();
    /**
     * A denial counts in onRequestPermissionsResult and requestRequiredPermissionsOrFinish only
     * for permissions listed here.
     */
    private final LinkedList<String> requiredPermissions = new LinkedList<String>();

    /**
     * Marks this activity's own request; results carrying any other code are ignored.
     */
    private final int RC_PERMISSION = 1182098283;

    /**
     * Keeps URLSpan's click behaviour but draws without an underline, in the
     * qcchan_text_hyperlink_btn color.
     */
    private class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources()
                    .getColor(getResources().getIdentifier("qcchan_text_hyperlink_btn",
                            "color", getPackageName())));
        }
    }

    private void onAllPermissionGranted() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Ends the whole app: first the game activity if it is still referenced, then this one with
     * RESULT_CANCELED, then the process through System.exit(0), so nothing after a call to this
     * runs.
     */
    private void onPermissionDenied() {
        Activity activity = gameActivityRef.get();
        if (activity != null) {
            activity.finish();
        }
        setResult(RESULT_CANCELED);
        finish();
        getApplication().onTerminate();
        System.exit(0);
    }

    /**
     * Expects input such as
     * {"permissions":["android.permission.CAMERA"],"permission_hint":["Camera: ..."]}, where
     * either key may be absent; malformed JSON is printed and keeps whatever entries were added
     * before the error.
     */
    private void parseIntentParams() {
        mPermissions.clear();
        mPermissionHints.clear();
        String params = getIntent().getStringExtra("initParams");

        if (null != params) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                JSONArray permissions = jsonObject.optJSONArray("permissions");
                JSONArray hints = jsonObject.optJSONArray("permission_hint");

                if (null != permissions) {
                    for (int i = 0; i < permissions.length(); i++) {
                        String permission = permissions.getString(i);
                        mPermissions.add(permission);
                    }
                }

                if (null != hints) {
                    for (int i = 0; i < hints.length(); i++) {
                        String hint = hints.getString(i);
                        mPermissionHints.add(hint);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects required permissions not yet granted; if there are any, it opens this app's system
     * settings page and records -1, and in every case it finishes with RESULT_OK without waiting
     * for the user.
     */
    private void requestRequiredPermissionsOrFinish() {
        List<String> requestedList = new ArrayList<>();
        for (String p : requiredPermissions) {
            int per = checkSelfPermission(p);
            if (per != PackageManager.PERMISSION_GRANTED) {
                requestedList.add(p);
                boolean shouldTip = shouldShowRequestPermissionRationale(p);
            }
        }

        if (requestedList.size() != 0) {
            Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivity(appIntent);
            SharedPreferences preferences = getSharedPreferences("com.privirix.android.channel.impl.chanapi", MODE_PRIVATE);
            preferences.edit().putInt("qcchan_welcome_clause_permission", -1).apply();
            onAllPermissionGranted();
            return;
        }

        onAllPermissionGranted();
    }

    /**
     * Requests only permissions not already granted; if none remain it finishes at once, otherwise
     * the outcome arrives in onRequestPermissionsResult.
     */
    public void onClickConfirm(View view) {
        //请求权限
        List<String> toRequestList = new ArrayList<>();

        for (String p : mPermissions) {
            int per = checkSelfPermission(p);
            if (per != PackageManager.PERMISSION_GRANTED) {
                toRequestList.add(p);
            }
        }

        if (toRequestList.size() != 0) {
            String[] toRequestArray = new String[toRequestList.size()];
            toRequestArray = toRequestList.toArray(toRequestArray);
            requestPermissions(toRequestArray, RC_PERMISSION);
        } else {
            onAllPermissionGranted();
        }
    }

    /**
     * The positive button only closes the dialog and leaves this screen open; the negative button
     * closes it and then calls onPermissionDenied, which ends the process.
     */
    public void onClickDisagree(View view) {

        final QCChanAlertDialog quitDialog = QCChanAlertDialog.create(QCChanWelcomeActivity.this,
                QCChanWelcomeActivity.this.getString(getResources().getIdentifier("qcchan_title_disagree_protocol_warn", "string", getPackageName())),
                QCChanWelcomeActivity.this.getString(QCChanWelcomeActivity.this.getResources().getIdentifier("qcchan_desc_protocol_disagree_warning", "string", QCChanWelcomeActivity.this.getPackageName())));

        quitDialog.setPositiveBtn(QCChanWelcomeActivity.this.getString(QCChanWelcomeActivity.this.getResources().getIdentifier("qcchan_btn_back_to_see", "string", QCChanWelcomeActivity.this.getPackageName())), null);
        quitDialog.setNegativeBtn(QCChanWelcomeActivity.this.getString(QCChanWelcomeActivity.this.getResources().getIdentifier("qcchan_btn_exit_game", "string", QCChanWelcomeActivity.this.getPackageName())), new Runnable() {
            @Override
            public void run() {
                QCChanWelcomeActivity.this.onPermissionDenied();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("qcchan_activity_welcome", "layout", getPackageName()));

        parseIntentParams();
        TextView welcomeClauseView = findViewById(getResources().getIdentifier("welcome_clause", "id", getPackageName()));

        // The intro, each hint and the closing string are appended in order with no separators, so
        // any spacing has to be inside the strings themselves.
        if (mPermissionHints.size() > 0) {
            welcomeClauseView.append(getResources().getString(getResources().getIdentifier("qcchan_desc_permission_intro", "string", getPackageName())));
            for (int i = 0; i < mPermissionHints.size(); i++) {
                welcomeClauseView.append(mPermissionHints.get(i));
            }
            welcomeClauseView.append(getResources().getString(getResources().getIdentifier("qcchan_desc_permission_intro_end", "string", getPackageName())));
        }

        welcomeClauseView.setMovementMethod(LinkMovementMethod.getInstance());
        if (welcomeClauseView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) welcomeClauseView.getText();
            // The span array is taken once before the loop, so the replacement spans added below
            // are never visited again.
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

            // Replace links with spans that draw without underline
            for (URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                spannable.setSpan(span, start, end, 0);
            }
            welcomeClauseView.setText(spannable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only refusals of permissions in requiredPermissions are collected, and others are
        // ignored; an interrupted request with empty arrays counts as no refusal.
        if (requestCode == RC_PERMISSION) {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (requiredPermissions.contains(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
            }

            if (permissionList.size() == 0) {
                onAllPermissionGranted();
            } else {
                // A refused required permission still ends with RESULT_OK; the -1 preference value
                // is the only record of it.
                SharedPreferences preferences = getSharedPreferences("com.privirix.android.channel.impl.chanapi", MODE_PRIVATE);
                preferences.edit().putInt("qcchan_welcome_clause_permission", -1).apply();
                onAllPermissionGranted();
            }
        }
    }
}
