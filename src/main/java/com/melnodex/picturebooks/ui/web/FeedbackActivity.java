/*
 * A full-screen feedback form. Submit first checks that the network is available and the
 * suggestion box is not empty, and shows a toast for each failed check. If both pass, it shows a
 * success toast and closes the screen 100 ms later. The back image closes the screen at once, and
 * resume and pause are reported to the Umeng analytics agent.
 */
package com.melnodex.picturebooks.ui.web;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.NetworkUtil;
import com.melnodex.picturebooks.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity {
    private EditText suggestionEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value and the mask are the same, so both full-screen and keep-screen-on are switched
        // on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);

        initViews();

    }

    private void initViews() {
        TextView submit = (TextView) findViewById(R.id.feedback_submit);
        suggestionEdit = (EditText) findViewById(R.id.feedback_suggestion_edit);
        contactEdit = (EditText) findViewById(R.id.feedback_connect_edit);
        ImageView back = (ImageView) findViewById(R.id.feedback_back);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitFeedback() {
        // The network is checked before the text, so an offline user sees the network message even
        // with an empty box.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast("当前网络不可用，请稍后重试。");
            return;
        }

        if (TextUtils.isEmpty(suggestionEdit.getText().toString())) {
            showToast("请输入反馈内容");
            return;
        }
        // 反馈内容不会发送，仅提示成功后关闭
        showToast("反馈成功");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void showToast(String text) {
        ToastUtil.showText(text);
    }

    /**
     * Each resume and its matching pause are reported to MobclickAgent so the analytics service
     * can track time spent on this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

}
