/*
 * Drives phone-and-SMS-code sign-in through two server calls. sendCode posts the trimmed phone to
 * login/sendCode and, once the server answers, locks the get-code button behind a 60-second
 * countdown. login posts the phone and code to login/codeLogin and copies the returned data into
 * the shared UserBean singleton. Both calls go through BaseActivity's request helper with an
 * OnDZHttpListener callback. The countdown timer is the only state kept between calls, and
 * onDestroy cancels it.
 */
package com.quavitix.jubajia.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.utils.VerificationCountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * Log-in by phone and SMS code. On success the user is filled and saved, the chat connected, and
 * RESULT_OK given back.
 */
public class LoginHomeActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    /**
     * Set only after a code has been sent successfully, so it stays null until then; onDestroy
     * checks for that before cancelling.
     */
    private VerificationCountDownTimer mCountDownTimer;

    @Override
    protected Object getLayout() {
        return R.layout.activity_login_home;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.login));
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_get_code);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPlay() {
    }

    @Override
    protected void initListener() {
        // Each click checks its input fields before any request is made.
        tvGetCode.setOnClickListener(v -> sendCode());
        findViewById(R.id.tv_login).setOnClickListener(v -> login());
    }

    private void sendCode() {
        // TextUtils.isEmpty only rejects a zero-length field, so a phone of only spaces passes
        // this check and is sent as an empty string after trim.
        if (TextUtils.isEmpty(etPhone.getText())) {
            showToast(getString(R.string.phone_is_null_tip));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", etPhone.getText().toString().trim());
        request("login/sendCode", map, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                showToast(getString(R.string.code_sent));
                // The button is disabled before the timer exists so no second code can be asked
                // for during the wait; only onFinish enables it again.
                tvGetCode.setEnabled(false);
                // Counts 60 * 1000 ms in 1000 ms steps, and the label shows whole seconds left: a
                // tick at 42300 ms left shows 42.
                mCountDownTimer = new VerificationCountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvGetCode.setText(getString(R.string.resend_after, millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(R.string.get_code);
                    }
                };
                // Passing false leaves VerificationCountDownTimer's static first-start record
                // (curMillis, FLAG_FIRST_IN) untouched and only starts the count.
                mCountDownTimer.timerStart(false);
            }

            @Override
            public void onFailed(JsonObject jsonObject) {
            }
        });
    }

    private void login() {
        // Both fields are required before login; one toast covers either being empty.
        if (TextUtils.isEmpty(etPhone.getText()) || TextUtils.isEmpty(etCode.getText())) {
            showToast(getString(R.string.phone_and_code_is_null_tip));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", etPhone.getText().toString().trim());
        map.put("code", etCode.getText().toString().trim());
        request("login/codeLogin", map, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                // Reads a data object holding token, ry_token, nickname and head_image; only
                // wx_openid is optional and becomes an empty string when absent.
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                UserBean user = UserBean.getInstance();
                user.token = data.get("token").getAsString();
                user.ry_token = data.get("ry_token").getAsString();
                user.nickname = data.get("nickname").getAsString();
                user.head_image = data.get("head_image").getAsString();
                user.wx_openid = data.has("wx_openid") ? data.get("wx_openid").getAsString() : "";
                user.loginOk = true;
                // loginOk is set before saving, so the stored copy already reads as logged in;
                // ry_token is then handed to the application to open the chat connection.
                user.saveToLocal(LoginHomeActivity.this);
                BaseApplication.getInstance().connect(user.ry_token);
                // RESULT_OK tells the launching screen that sign-in succeeded, and finish returns
                // there.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(JsonObject jsonObject) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks that would otherwise keep writing to tvGetCode after the screen is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
