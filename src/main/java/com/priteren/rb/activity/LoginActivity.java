/*
 * Signs a user in with an email and password, and can jump straight to the device scan screen.
 * login validates the input and queues a Volley GET. On result 0, onResponse stores the name,
 * password and a success flag in preferences and closes the screen. onResume reads those same
 * preferences back to prefill the form, and launches DeviceScanActivity when auto-login is ticked
 * and a previous login succeeded. pendingEmail and pendingPassword carry credentials from the
 * request to its response, and also bring a new account back from RegisterActivity through
 * onActivityResult.
 */
package com.priteren.rb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.android.common.util.ActivityUtils;
import app.base.common.util.KeyboardUtil;
import lib.android.common.util.PrefUtil;
import lib.android.common.util.ToastUtil;
import app.base.common.util.ValidationUtil;
import app.base.common.util.codec.Base64Util;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.priteren.core.log.AppLog;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.widget.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.button_login)
    private Button loginButton;
    @ViewId(R.id.et_account)
    private ClearableEditText accountInput;
    @ViewId(R.id.et_pwd)
    private ClearableEditText passwordInput;
    @ViewId(R.id.tv_go_register)
    private TextView registerLink;
    @ViewId(R.id.tv_forget_pwd)
    private TextView forgetPwdLink;
    @ViewId(R.id.acb_auto_login)
    private AppCompatCheckBox autoLoginCheckBox;

    /**
     * Set by login after queueing and read by onResponse when saving. onActivityResult overwrites
     * them with a new registration's values, and when non-empty onResume writes them into the
     * form, taking priority over the stored login.
     */
    private String pendingEmail;
    private String pendingPassword;

    /**
     * 向网络请求登录
     *
     * @param rawLoginName 登录邮箱地址
     * @param rawPassword  登录密码
     */
    private void login(String rawLoginName, String rawPassword) {
        // Disabled before validation. Each early return re-enables it, and after queueing only the
        // two callbacks do.
        loginButton.setEnabled(false);

        KeyboardUtil.hide(this);

        // Checks run in a fixed order: empty name, empty password, email format, then password
        // format. Only the first failing check is reported.
        if (TextUtils.isEmpty(rawLoginName)) {
            // 邮箱为空
            ToastUtil.showToast(context, R.string.toast_email_empty);
            loginButton.setEnabled(true);
            return;
        }

        if (TextUtils.isEmpty(rawPassword)) {
            // 密码为空
            ToastUtil.showToast(context, R.string.toast_pwd_empty);
            loginButton.setEnabled(true);
            return;
        }

        if (!ValidationUtil.isValidEmail(rawLoginName)) {
            // 邮箱格式校验
            ToastUtil.showToast(context, R.string.toast_email_wrong_patten);
            loginButton.setEnabled(true);
            return;
        }

        if (!ValidationUtil.isValidPassword(rawPassword)) {
            // 密码格式校验
            ToastUtil.showToast(context, R.string.toast_pwd_wrong_patten);
            loginButton.setEnabled(true);
            return;
        }

        Uri.Builder uribuilder = Uri.parse("http://api.example/apiUsersAction.do?").buildUpon();
        uribuilder.appendQueryParameter("method", "login");

        // The login name fills both userName and userEmail. The whole key=value string, password
        // included, goes Base64-encoded into the single sid parameter beside method=login.
        uribuilder.appendQueryParameter("sid", Base64Util.encode(
                "userName=" + rawLoginName + "&userEmail=" + rawLoginName + "&password=" + rawPassword + "&orgCode=PRITEREN_BALANCE"));

        // 只记录路径，sid 中含有密码
        AppLog.debug(uribuilder.build().getPath());

        Request<JSONObject> objectRequest = new JsonObjectRequest(Request.Method.GET, uribuilder.toString(), null, this, this);
        // Default timeout, retry count and backoff, so a slow login may be resent before the error
        // callback runs.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        objectRequest.setTag(tag);

        requestQueue.add(objectRequest);

        // These are set after add but still before the response arrives. Volley posts its
        // callbacks to the main thread, which is busy running this method until it returns.
        this.pendingEmail = rawLoginName;
        this.pendingPassword = rawPassword;
    }

    /**
     * All four views share this activity as their listener; onClick tells them apart by view id.
     */
    private void setClickListeners() {
        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        forgetPwdLink.setOnClickListener(this);
        autoLoginCheckBox.setOnClickListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AppLog.debug("onErrorResponse called");

        // NoConnectionError extends NetworkError, so it is tested first. Only no-connection and
        // timeout errors show a toast; the other types are only logged.
        if (volleyError instanceof NoConnectionError) {

            AppLog.debug("NoConnectionError called");
            ToastUtil.showToast(context, R.string.toast_timeout_error);

        } else if (volleyError instanceof NetworkError) {

            AppLog.debug("NetworkError called");

        } else if (volleyError instanceof ClientError) {

            AppLog.debug("ClientError called");

        } else if (volleyError instanceof ServerError) {

            AppLog.debug("ServerError called");

        } else if (volleyError instanceof AuthFailureError) {

            AppLog.debug("AuthFailureError called");

        } else if (volleyError instanceof ParseError) {

            AppLog.debug("ParseError called");

        } else if (volleyError instanceof TimeoutError) {

            AppLog.debug("TimeoutError called");
            ToastUtil.showToast(context, R.string.toast_timeout_error);

        }

        AppLog.error(volleyError, volleyError.getMessage(), volleyError.getLocalizedMessage());
        // Re-enabled for every error type so the user can retry.
        loginButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one passed when launching RegisterActivity in onClick. The extras
        // keys userEmail and pwd match the ones RegisterActivity puts into its result intent.
        if( resultCode == RESULT_OK && requestCode == 0 ){
            if (data != null) {
                Bundle extras=data.getExtras();

                // The framework delivers this result before onResume, so the values stored here
                // are the ones onResume then writes into the form.
                this.pendingEmail = extras.getString("userEmail", "");
                this.pendingPassword = extras.getString("pwd", "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                login(accountInput.getText().toString(), passwordInput.getText().toString());
                break;

            case R.id.tv_go_register:

                // isFromLogin goes to the register screen as an extra. The request code 0 passed
                // to launchForResult is what onActivityResult checks.
                Map<String, Object> extrasRegister = new HashMap<>();
                extrasRegister.put("isFromLogin", true);

                ActivityUtils.launchForResult(this, RegisterActivity.class, extrasRegister, true, 0);
                break;

            case R.id.tv_forget_pwd:
                ActivityUtils.launch(this, FindpwdActivity.class);
                break;

            case R.id.acb_auto_login:
                // Written on every tap rather than at login time, so the choice persists even if
                // no login follows.
                boolean isautoLogin = autoLoginCheckBox.isChecked();
                PrefUtil.putBoolean(context, "preference_is_auto_login", isautoLogin);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载视图布局
        setContentView(R.layout.activity_login);

        // 根据注解与事件ID绑定视图中的控件
        ViewInjector.of(this).inject();

        // 初始化ActionBar
        setupToolbarRes(toolbar, R.string.title_login, true, titleView, true, R.color.primary_theme_light);

        //绑定点击事件
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fill order matters. The stored name goes in first, then the stored password only when a
        // name exists. Finally pendingEmail and pendingPassword override both when a login or
        // registration left them set.
        String lastName = PrefUtil.getString(context, "preference_last_loginname", "");
        accountInput.setText(lastName);

        String lastPwd = PrefUtil.getString(context, "preference_last_pwd", "");

        if (!TextUtils.isEmpty(lastName)) {
            accountInput.setText(lastName);
            passwordInput.setText(lastPwd);
        }

        if (!TextUtils.isEmpty(pendingEmail)) {
            accountInput.setText(pendingEmail);
            passwordInput.setText(pendingPassword);
        }

        // The checkbox mirrors the stored choice, which defaults to false.
        boolean isautoLogin = PrefUtil.getBoolean(context, "preference_is_auto_login", false);
        autoLoginCheckBox.setChecked(isautoLogin);

        boolean isSuccessLogin = PrefUtil.getBoolean(context, "preference_success_login", false);

        // Auto-login needs all four: a saved name, a saved password, the auto-login preference and
        // the flag set by a successful onResponse. Example: after a successful login with the box
        // ticked, the next resume launches DeviceScanActivity; with the box unticked, the form
        // just stays filled.
        if (!TextUtils.isEmpty(lastName) &&
                !TextUtils.isEmpty(lastPwd) &&
                isautoLogin &&
                isSuccessLogin) {

            // 直接进入下一个界面
            ActivityUtils.launch(this, DeviceScanActivity.class);
        }
    }

    @Override
    public void onResponse(JSONObject objectResponse) {
        try {
            Log.i(tag, "Success onResponse");

            // getString throws on a missing key, and the catch turns that into the login-failed
            // toast.
            String result = objectResponse.getString("result");

            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(context, R.string.toast_server_error);
            } else {
                // Codes: 0 is success, 1 an unknown user, 2 a wrong password, and 3 and error a
                // failed login. Any other value shows nothing.
                if (result.equals("0")) {

                    // These are the exact keys onResume reads for prefill and auto-login.
                    PrefUtil.putString(context, "preference_last_loginname", pendingEmail);
                    PrefUtil.putString(context, "preference_last_pwd", pendingPassword);
                    PrefUtil.putBoolean(context, "preference_success_login", true);

                    // Closes the login screen; finally still re-enables the button.
                    finish();
                } else if (result.equals("1")) {
                    ToastUtil.showToast(context, R.string.toast_user_name_not_exist);
                } else if (result.equals("2")) {
                    ToastUtil.showToast(context, R.string.toast_user_pwd_error);
                } else if (result.equals("3")) {
                    ToastUtil.showToast(context, R.string.toast_user_login_fail);
                } else if (result.equals("error")) {
                    ToastUtil.showToast(context, R.string.toast_user_login_fail);
                }
            }

        } catch (Exception e) {
            AppLog.error(e, e.getMessage());
            ToastUtil.showToast(context, R.string.toast_user_login_fail);
        } finally {
            loginButton.setEnabled(true);
        }

    }
}
