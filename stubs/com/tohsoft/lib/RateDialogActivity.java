// Stand-in for the maker's com.tohsoft.lib.RateDialogActivity (not served): an activity, built in
// code, asking the user to rate the app in the store or to send feedback by e-mail.
package com.tohsoft.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialogActivity extends Activity {

    /** Extra key (and value) the caller puts in the starting intent. */
    public static final String RATE_DIALOG_EXTRA = "RATE_DIALOG_EXTRA";
    /** Extra with the e-mail address that feedback goes to. */
    public static final String EXTRA_FEEDBACK_MAIL = "fbMailto";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String mailTo = getIntent() != null ? getIntent().getStringExtra(EXTRA_FEEDBACK_MAIL) : null;

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText("Rate " + appLabel());
        root.addView(title);

        TextView message = new TextView(this);
        message.setPadding(0, padding / 2, 0, padding / 2);
        message.setText("If you enjoy this app, please take a moment to rate it. Thanks for your support!");
        root.addView(message);

        root.addView(button("Rate now", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
                finish();
            }
        }));
        if (!TextUtils.isEmpty(mailTo)) {
            root.addView(button("Send feedback", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedback(mailTo);
                    finish();
                }
            }));
        }
        root.addView(button("Later", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private String appLabel() {
        ApplicationInfo info = getApplicationInfo();
        CharSequence label = info != null ? getPackageManager().getApplicationLabel(info) : null;
        return label != null ? label.toString() : getPackageName();
    }

    /** Opens the app's store page, in the store app when there is one, else in the browser. */
    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void sendFeedback(String mailTo) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appLabel());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
