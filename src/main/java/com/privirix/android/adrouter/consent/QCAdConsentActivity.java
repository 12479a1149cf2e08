/*
 * Consent screen that shows a clause with links and returns RESULT_OK when the user confirms or
 * RESULT_CANCELED when they disagree, then closes. In onCreate, each URLSpan in the clause is
 * swapped for a subclass that draws the link without an underline and in a theme color.
 */
package com.privirix.android.adrouter.consent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class QCAdConsentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_ad_consent);

        TextView clause = this.findViewById(R.id.welcome_clause);
        // LinkMovementMethod makes the spans clickable; without it the links would be drawn but
        // not respond to taps.
        clause.setMovementMethod(LinkMovementMethod.getInstance());
        if (clause.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) clause.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            // getSpans returns an array, so removing spans during the loop does not change what
            // the loop visits. Each replacement keeps the same start, end and URL.
            for (URLSpan span : urlSpans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                spannable.setSpan(span, start, end, 0);
            }
            clause.setText(spannable);
        }
    }

    public void onClickConfirm(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public void onClickDisagree(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Inner class, so getResources reads the enclosing activity's resources. updateDrawState first
     * applies URLSpan's default link style and then overrides the underline and color.
     */
    private class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.qcad_text_hyperlink_btn));
        }
    }
}
