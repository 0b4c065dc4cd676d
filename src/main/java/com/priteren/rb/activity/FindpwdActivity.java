/*
 * Lets a user request a password-reset email. A tap on the submit button reaches
 * requestPasswordReset, which checks the typed address and then queues a Volley GET. The result
 * comes back to this same activity through onResponse or onErrorResponse. The submit button is the
 * shared state: it is disabled while a request is checked or in flight, and each exit path turns
 * it back on, from a failed check to either callback.
 */
package com.priteren.rb.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.common.util.KeyboardUtil;
import lib.android.common.util.ToastUtil;
import app.base.common.util.ValidationUtil;
import app.base.common.util.codec.Base64Util;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.afollestad.materialdialogs.MaterialDialog;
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

public class FindpwdActivity extends BaseActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.button_submit)
    private Button submitButton;
    @ViewId(R.id.et_email)
    private ClearableEditText emailInput;



    /**
     * 向网络请求重置密码邮件
     *
     * @param loginName 用户邮箱地址
     */
    private void requestPasswordReset(String loginName) {
        // Disabled first so a double tap cannot queue two requests. Each early return below
        // re-enables it, and after queueing one of the two Volley callbacks does.
        submitButton.setEnabled(false);

        KeyboardUtil.hide(this);

        // Empty input is rejected before the format check, so a blank field gets the empty-address
        // message rather than the pattern message.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtil.showToast(context, R.string.toast_email_empty);
            submitButton.setEnabled(true);
            return;
        }

        if (!ValidationUtil.isValidEmail(loginName)) {
            ToastUtil.showToast(context, R.string.toast_email_wrong_patten);
            submitButton.setEnabled(true);
            return;
        }

        Uri.Builder uribuilder = Uri.parse("http://api.example/apiBalanceResetPwdAction.do?").buildUpon();
        uribuilder.appendQueryParameter("method", "getPwd");
        // The address travels only inside sid: the text userEmail=<address> is Base64-encoded and
        // added beside method=getPwd. appendQueryParameter also percent-encodes the value, so
        // Base64 characters such as + and = arrive intact.
        uribuilder.appendQueryParameter("sid", Base64Util.encode("userEmail=" + loginName));

        AppLog.debug(uribuilder.toString());

        // The GET has a null body. This activity is both the success and the error listener, so
        // results land in onResponse and onErrorResponse below, on the main thread.
        Request<JSONObject> objectRequest = new JsonObjectRequest(Request.Method.GET, uribuilder.toString(), null, this, this);

        // Uses Volley's stock timeout, retry count and backoff multiplier, so a slow request may
        // be resent before onErrorResponse fires.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Marks the request with the inherited tag before adding it to the inherited queue.
        objectRequest.setTag(tag);
        requestQueue.add(objectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AppLog.debug("onErrorResponse called");

        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // the NetworkError branch or its toast would never show. Only this case and TimeoutError
        // show the user anything; the other types are only logged.
        if(volleyError instanceof NoConnectionError) {
            AppLog.debug( "NoConnectionError called");
            ToastUtil.showToast(context, R.string.toast_timeout_error);

        } else if(volleyError instanceof NetworkError) {
            AppLog.debug( "NetworkError called");

        } else if(volleyError instanceof ClientError) {
            AppLog.debug( "ClientError called");

        } else if(volleyError instanceof ServerError) {
            AppLog.debug( "ServerError called");

        } else if(volleyError instanceof AuthFailureError) {
            AppLog.debug( "AuthFailureError called");

        } else if(volleyError instanceof ParseError) {
            AppLog.debug( "ParseError called");

        } else if(volleyError instanceof TimeoutError) {
            AppLog.debug( "TimeoutError called");
            ToastUtil.showToast(context, R.string.toast_timeout_error);
        }

        // Runs for every error type. Re-enabling the button here is what lets the user retry after
        // any network failure.
        AppLog.error(volleyError, volleyError.getMessage(), volleyError.getLocalizedMessage());
        submitButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit:
                // The field text is passed as typed, untrimmed, so surrounding spaces reach the
                // emptiness and email checks.
                requestPasswordReset(emailInput.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Order matters: the listener line dereferences submitButton, so view injection has to run
     * before it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载视图布局
        setContentView(R.layout.activity_findpwd);

        // 根据注解与事件ID绑定视图中的控件
        ViewInjector.of(this).inject();

        // 初始化ActionBar
        setupToolbarRes(toolbar, R.string.title_find_pwd, true, titleView, true, R.color.primary_theme_light);

        // 绑定提交按钮的点击事件
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse(JSONObject objectResponse) {
        try {
            AppLog.debug("Success onResponse");

            // getString throws when the key is missing. The catch below turns that into the
            // find-password failure toast.
            String result = objectResponse.getString("result");

            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(context, R.string.toast_server_error);
            } else {
                // Result codes: 0 opens a confirmation dialog, 1 means the address is unknown, and
                // 2 and error show the server-error toast. Any other value shows nothing but still
                // re-enables the button.
                if (result.equals("0")) {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                    dialogBuilder.content(R.string.toast_email_sent);
                    dialogBuilder.positiveText(R.string.label_sure);
                    // The positive button only dismisses the dialog; the activity stays open for
                    // another attempt.
                    dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    dialogBuilder.build().show();
                } else if (result.equals("1")) {
                    ToastUtil.showToast(context, R.string.toast_user_name_not_exist);
                } else if (result.equals("2")) {
                    ToastUtil.showToast(context, R.string.toast_server_error);
                } else if (result.equals("error")) {
                    ToastUtil.showToast(context, R.string.toast_server_error);
                }
            }
        } catch (Exception e) {
            AppLog.error(e, e.getMessage());
            ToastUtil.showToast(context, R.string.toast_user_find_pwd_fail);
        } finally {
            // Placed in finally so the button returns after success, after every result code and
            // after a parsing exception.
            submitButton.setEnabled(true);
        }
    }
}
