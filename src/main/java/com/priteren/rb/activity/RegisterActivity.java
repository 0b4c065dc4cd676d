/*
 * Creates an account from an email, a password and its confirmation, then hands the new
 * credentials back to the screen that launched it. register validates the three fields and queues
 * a single Volley GET. On result 0, onResponse puts the email and password into the result intent
 * under userEmail and pwd and finishes; LoginActivity reads these in onActivityResult. The
 * register button is disabled while a request is checked or in flight.
 */
package com.priteren.rb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.common.util.KeyboardUtil;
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

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.button_register)
    private Button registerButton;
    @ViewId(R.id.et_account)
    private ClearableEditText accountInput;
    @ViewId(R.id.et_pwd)
    private ClearableEditText passwordInput;
    @ViewId(R.id.et_confirm_pwd)
    private ClearableEditText confirmPasswordInput;

    /**
     * Recorded by register after queueing and read by onResponse to build the result intent.
     */
    private String pendingEmail;
    private String pendingPassword;

    private void register(String loginName, String password, String pwdAgain) {
        KeyboardUtil.hide(this);
        // Every failed check below re-enables the button before returning; once the request is
        // queued, the callbacks re-enable it.
        registerButton.setEnabled(false);

        // Emptiness checks run first, then email and password formats, then the confirmation
        // match. A blank confirmation is therefore reported before a malformed email.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtil.showToast(context, R.string.toast_email_empty);
            registerButton.setEnabled(true);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, R.string.toast_pwd_empty);
            registerButton.setEnabled(true);
            return;
        }

        if (TextUtils.isEmpty(pwdAgain)) {
            ToastUtil.showToast(context, R.string.toast_con_pwd_empty);
            registerButton.setEnabled(true);
            return;
        }

        if (!ValidationUtil.isValidEmail(loginName)) {
            ToastUtil.showToast(context, R.string.toast_email_wrong_patten);
            registerButton.setEnabled(true);
            return;
        }

        if (!ValidationUtil.isValidPassword(password)) {
            ToastUtil.showToast(context, R.string.toast_pwd_wrong_patten);
            registerButton.setEnabled(true);
            return;
        }

        // pwdAgain cannot be null here, since the emptiness check above returned for null. The
        // comparison is exact, so a trailing space in one field makes it fail.
        if (!pwdAgain.equals(password)) {
            ToastUtil.showToast(context, R.string.toast_con_pwd_diff);
            registerButton.setEnabled(true);
            return;
        }

        Uri.Builder uribuilder = Uri.parse("http://api.example/apiUsersAction.do?").buildUpon();
        uribuilder.appendQueryParameter("method", "registered");

        // As in login, the email fills both userName and userEmail. The combined string with the
        // password is Base64-encoded into sid, next to method=registered.
        uribuilder.appendQueryParameter("sid", Base64Util.encode(
                "userName=" + loginName + "&userEmail=" + loginName + "&password=" + password + "&orgCode=PRITEREN_BALANCE"));

        // 只记录路径，sid 中含有密码
        AppLog.debug(uribuilder.build().getPath());

        Request<JSONObject> objectRequest = new JsonObjectRequest(Request.Method.GET, uribuilder.toString(), null, this, this);

        // Retry count 0 means Volley sends the registration once and reports a timeout instead of
        // resending it. A slow server therefore cannot get the same sign-up twice from one tap.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        objectRequest.setTag(tag);
        requestQueue.add(objectRequest);

        // Set after queueing but before any callback, because Volley delivers on the main thread
        // after this method returns.
        this.pendingEmail = loginName;
        this.pendingPassword = password;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AppLog.debug("onErrorResponse called");

        // NoConnectionError is a NetworkError subtype, so it must be matched first. Only it and
        // TimeoutError produce a toast.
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
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_register:
                register(accountInput.getText().toString(), passwordInput.getText().toString(), confirmPasswordInput.getText().toString());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载视图布局
        setContentView(R.layout.activity_register);

        // 根据注解与事件ID绑定视图中的控件
        ViewInjector.of(this).inject();

        // 初始化ActionBar
        setupToolbarRes(toolbar, R.string.title_register, true, titleView, true, R.color.primary_theme_light);

        // 绑定提交按钮的点击事件
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse(JSONObject objectResponse) {
        // Re-enabled up front, so the early returns below need no cleanup of their own.
        registerButton.setEnabled(true);

        try {
            AppLog.debug("Success onResponse");

            String result = objectResponse.getString("result");

            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(context, R.string.toast_server_error);
                return;
            }

            // Codes: 0 is success, 1 an email already registered, and 3 and error a failed
            // registration. Code 2 and any unknown value show nothing and fall through to the
            // final log.
            if (result.equals("0")) {

                ToastUtil.showToast(context, R.string.toast_user_register_success);

                Intent intent = new Intent();

                // Each extra is added only when non-empty. The keys must match the ones
                // LoginActivity reads in onActivityResult.
                if (!TextUtils.isEmpty(pendingEmail)) {
                    intent.putExtra("userEmail", pendingEmail);
                }

                if (!TextUtils.isEmpty(pendingPassword)) {
                    intent.putExtra("pwd", pendingPassword);
                }

                // LoginActivity takes the credentials only when it sees RESULT_OK together with
                // its request code 0.
                setResult(RESULT_OK, intent);

                // No return follows, so after finish the method still reaches the closing log
                // line.
                finish();
            } else if (result.equals("1")) {
                ToastUtil.showToast(context, R.string.toast_user_email_exist);
                return;
            } else if (result.equals("3")) {
                ToastUtil.showToast(context, R.string.toast_user_register_fail);
                return;
            } else if (result.equals("error")) {
                ToastUtil.showToast(context, R.string.toast_user_register_fail);
                return;
            }

        } catch (Exception e) {
            // Also covers a missing result key from getString; the button was already re-enabled
            // at the top.
            AppLog.error(e, e.getMessage());
            ToastUtil.showToast(context, R.string.toast_user_register_fail);
        }

        Log.i(tag, "onResponse ended!");
    }
}
