/*
 * Shares the phone sign-in fields and the code button among subclass screens. A subclass sets its
 * layout, then calls initView and only after it initListener, since the listener goes on the
 * send_code_tv that initView looks up. A tap checks the phone, disables the button and posts the
 * number. On success a sixty-second countdown starts and re-enables the button when it ends;
 * onDestroy cancels that countdown.
 */
package com.altero.shop.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.statusbar.StatusBarUtils;
import com.altero.shop.views.ShakeAnimation;

import java.util.HashMap;

import okhttp3.Response;

/**
 * Base of the screens that sign in by phone and SMS code: the phone and code fields, and the
 * send_code_tv button that asks the server to send a code to the phone, then counts down for a
 * minute before it can ask again.
 */
public class SMSBaseActivity extends BaseActivity {

    /**
     * Protected so subclasses can read the phone and the typed code when they sign in.
     */
    protected EditText phone_et, check_pw_et;
    private TextView send_code_tv;
    /**
     * Null until the first successful send; each later success replaces it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    protected void initView() {
        initProgressDialog();
        phone_et = (EditText) findViewById(R.id.phone_et);
        check_pw_et = (EditText) findViewById(R.id.check_pw_et);
        send_code_tv = (TextView) findViewById(R.id.send_code_tv);
    }

    protected void initListener() {
        send_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    protected void initStatusBar() {
        StatusBarUtils.from(this).setLightStatusBar(true).process(this);
    }

    private void sendCode() {
        // Only the length after trimming the ends is checked, so any 11 characters pass and spaces
        // inside still count.
        if (phone_et.getText().toString().trim().length() != 11) {
            ShakeAnimation.create().with(phone_et).start();
            showErrorToast("请输入手机号");
            return;
        }
        // Disabled before the request so repeat taps cannot ask for a second code; it is enabled
        // again on failure or when the countdown ends.
        send_code_tv.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone_et.getText().toString().trim());
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/user/sendcode", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, BaseResponse result) {
                if (!result.isSuccess()) {
                    send_code_tv.setEnabled(true);
                    showErrorToast(result.getMessage());
                    return;
                }
                showSuccessTips("验证码已发送");
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division of the remaining milliseconds, e.g. 45800 ms shows
                        // 45秒后重发.
                        send_code_tv.setText(millisUntilFinished / 1000 + "秒后重发");
                    }

                    @Override
                    public void onFinish() {
                        send_code_tv.setText("获取验证码");
                        send_code_tv.setEnabled(true);
                    }
                }.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
