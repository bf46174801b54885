/*
 * Gates app start on privacy consent. When consent is not recorded, it shows a non-cancelable
 * dialog whose text links three policy pages; otherwise it waits two seconds, opens MainActivity
 * and finishes. Agreeing records consent, notifies App and moves on to MainActivity, so later
 * launches take the timed path. Cancelling finishes without recording anything. Each link opens
 * its page either in an external viewer or in WebViewActivity, chosen by the app channel.
 */
package com.melnodex.picturebooks.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.PrefUtil;
import com.melnodex.picturebooks.util.PrivacyUtil;
import com.melnodex.picturebooks.ui.base.BaseActivity;
import com.melnodex.picturebooks.ui.web.WebViewActivity;

public class SplashActivity extends BaseActivity {


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);

        // Stored consent skips the dialog entirely and goes straight to the two-second delayed
        // start.
        if (!PrefUtil.isPrivacyAdmitted()) {
            showPrivacyDialog();
        } else {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left with back during the wait: the main screen does not open.
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, 2000);
        }
    }


    private void showPrivacyDialog() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
                View privacyView = inflater.inflate(R.layout.dialog_privacy_policy, null);
                final AlertDialog privacyDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setView(privacyView)
                        .create();
                final TextView privacyPolicyTv = (TextView) privacyView.findViewById(R.id.tv_privacy_policy);
                String privacyDeclare = SplashActivity.this.getResources().getString(R.string.privacy_policy_delcare);
                // The declaration is formatted with the app name first, and every highlight offset
                // below is searched in this formatted text, so the offsets line up with what the
                // TextView shows.
                privacyDeclare = String.format(privacyDeclare, SplashActivity.this.getResources().getString(R.string.app_name));
                SpannableString spannableString = new SpannableString(privacyDeclare);
                ForegroundColorSpan highlightBlueSpan = new ForegroundColorSpan(SplashActivity.this.getResources().getColor(R.color.book_tab_selected));
                //隐私
                final String privacyPolicy = SplashActivity.this.getResources().getString(R.string.privacy_policy_highlight);
                // Each linked phrase gets a colour span and a click span over the same range
                // [start, end), where end is start plus the phrase's length.
                int start = privacyDeclare.indexOf(privacyPolicy);
                int end = start + privacyPolicy.length();
                spannableString.setSpan(highlightBlueSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The URL is fetched from PrivacyUtil at click time rather than being
                        // fixed in the text.
                        String privacyPolicyUrl = PrivacyUtil.getPrivacyPolicyUrl(SplashActivity.this);
                        // the "bbk" channel opens the link outside the app
                        if ("bbk".equals(App.getInstance().getChannel())) {
                            Uri uri = Uri.parse(privacyPolicyUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK together with CLEAR_TASK starts the viewer in a task of its
                            // own and clears that task's existing activities.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            // Other channels show the page inside the app, handing WebViewActivity
                            // the page through the "url" and "title" extras.
                            Intent privacyPolicyIntent = new Intent(SplashActivity.this, WebViewActivity.class);
                            privacyPolicyIntent.putExtra("url", privacyPolicyUrl);
                            privacyPolicyIntent.putExtra("title", "隐私政策");
                            startActivity(privacyPolicyIntent);
                        }
                    }
                };
                spannableString.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                //协议
                final String userProtocol = SplashActivity.this.getResources().getString(R.string.user_policy_highlight);
                start = privacyDeclare.indexOf(userProtocol);
                end = start + userProtocol.length();
                // A span object stands at one range only, so each link gets its own colour span.
                spannableString.setSpan(new ForegroundColorSpan(highlightBlueSpan.getForegroundColor()), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The user-agreement and child-protection links repeat the privacy link's channel
                // branch. They differ only in the URL getter and the title extra.
                ClickableSpan userProtocolSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        String userPolicyUrl = PrivacyUtil.getUserPolicyUrl(SplashActivity.this);
                        if ("bbk".equals(App.getInstance().getChannel())) {
                            Uri uri = Uri.parse(userPolicyUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {

                            Intent userProtocolIntent = new Intent(SplashActivity.this, WebViewActivity.class);
                            userProtocolIntent.putExtra("url", userPolicyUrl);
                            userProtocolIntent.putExtra("title", "用户协议");
                            startActivity(userProtocolIntent);
                        }
                    }
                };
                spannableString.setSpan(userProtocolSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


                //儿童信息保护指南
                final String childProtect = SplashActivity.this.getResources().getString(R.string.child_protect);
                start = privacyDeclare.indexOf(childProtect);
                end = start + childProtect.length();
                spannableString.setSpan(new ForegroundColorSpan(highlightBlueSpan.getForegroundColor()), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                ClickableSpan protectSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        String privacyGuideUrl = PrivacyUtil.getPrivacyGuideUrl(SplashActivity.this);
                        if ("bbk".equals(App.getInstance().getChannel())) {
                            Uri uri = Uri.parse(privacyGuideUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Intent protectInfoIntent = new Intent(SplashActivity.this, WebViewActivity.class);
                            protectInfoIntent.putExtra("url", privacyGuideUrl);
                            protectInfoIntent.putExtra("title", "儿童个人信息保护指引");
                            startActivity(protectInfoIntent);
                        }
                    }
                };
                spannableString.setSpan(protectSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                privacyPolicyTv.setText(spannableString);
                // LinkMovementMethod routes taps in the TextView to the ClickableSpans; without
                // it, the phrases would only be coloured.
                privacyPolicyTv.setMovementMethod(LinkMovementMethod.getInstance());

                TextView cancelBtn = (TextView) privacyView.findViewById(R.id.btn_cancel);
                cancelBtn.setVisibility(View.VISIBLE);
                // Cancel closes the dialog and the activity without recording consent, so the
                // dialog appears again on the next launch.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        privacyDialog.dismiss();
                        SplashActivity.this.finish();
                    }
                });
                privacyDialog.show();

                // The window size is changed after show(). Division comes before multiplication,
                // so on a 1920 x 1080 display the height is 1920/3*2 = 1280 and the width is
                // 1080/10*9 = 972.
                WindowManager.LayoutParams dialogParams = privacyDialog.getWindow().getAttributes();
                Display dis = getWindowManager().getDefaultDisplay();
                dialogParams.height = dis.getHeight() / 3 * 2;
                dialogParams.width = dis.getWidth() / 10 * 9;
                privacyDialog.getWindow().setAttributes(dialogParams);

                // Not cancelable: back and outside touches no longer close the dialog, which
                // leaves the two buttons as the only exits.
                privacyDialog.setCancelable(false);

                privacyView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Consent is written before App.onPrivacyAgreed and the switch to
                        // MainActivity, so a later launch finds it and skips this dialog.
                        PrefUtil.setPrivacyAdmitted();
                        privacyDialog.dismiss();
                        App.getInstance().onPrivacyAgreed();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                });
            }
        });
    }

}
