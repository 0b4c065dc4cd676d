/*
 * User center screen that shows who is logged in and links to the settings, update check, about
 * and contact screens. Login state comes from two preferences, a success flag and the last login
 * name. refreshLoginState renders that state on each resume and after a login started from here
 * returns with code 0. Logging out clears only the success flag. The update check posts a request
 * through RequestHelper and compares the returned ver_code with this app's versionCode.
 */
package com.priteren.rb.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.base.data.net.volley.RequestHelper;
import common.base.data.net.volley.ResponseCallback;
import lib.android.common.util.ActivityUtils;
import lib.android.common.util.DialogUtil;
import lib.android.common.util.PrefUtil;
import lib.android.common.util.ToastUtil;
import lib.base.data.json.JsonParser;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priteren.core.log.AppLog;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.model.ApkModel;

import java.util.HashMap;
import java.util.Map;

public class UserCenterActivity extends BaseActivity
        implements View.OnClickListener {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.tv_title)
    private TextView titleView;

    @ViewId(R.id.rl_syssetting)
    private RelativeLayout sysSettingLayout;

    @ViewId(R.id.rl_checkupdate)
    private RelativeLayout checkUpdateLayout;

    @ViewId(R.id.rl_about)
    private RelativeLayout aboutLayout;

    @ViewId(R.id.rl_contactus)
    private RelativeLayout contactUsLayout;

    @ViewId(R.id.button_loggot)
    private Button logoutButton;

    @ViewId(R.id.rl_user)
    private RelativeLayout userLayout;

    @ViewId(R.id.ic_avatar)
    private ImageView avatarView;

    @ViewId(R.id.tv_username)
    private TextView usernameView;


    /**
     * Asks the service for the latest apk; a newer ver_code than this app's offers its url, else
     * tells that the app is up to date.
     */
    private void checkUpdate() {
        RequestHelper.request("http://api.example/apiVersionAction.do", context, requestQueue, new ResponseCallback() {
            @Override
            public void onResponse(String response, int type) {
                final ApkModel apkModel = JsonParser.parse(response, ApkModel.class);
                // versionCode stays 0 when the package lookup fails, so any positive ver_code is
                // then treated as newer. For example, ver_code 12 against installed 11 shows the
                // dialog, while 11 against 11 shows the up-to-date toast.
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    AppLog.error(e, e.getMessage());
                }
                if (apkModel.getVer_code() > versionCode) {
                    DialogUtil.showConfirmDialog(context, apkModel.getMsg(), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Confirming hands the apk url to whatever app handles ACTION_VIEW for
                            // it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkModel.getUrl())));
                        }
                    });
                } else {
                    ToastUtil.showToast(context, R.string.toast_latest_version);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any request error, not only a timeout, ends in the same timeout toast.
                AppLog.error(volleyError, volleyError.getMessage());
                ToastUtil.showToast(context, R.string.toast_timeout_error);
            }
        }, 0, tag);
    }

    /**
     * Logged in means the success flag is true and a last login name is stored. If either is
     * missing, the screen shows the login prompt, hides logout and clears the avatar's selected
     * state.
     */
    private void refreshLoginState() {
        String loginName = PrefUtil.getString(this.context, "preference_last_loginname", "");
        if ((PrefUtil.getBoolean(this.context, "preference_success_login", false)) && (!TextUtils.isEmpty(loginName))) {
            this.usernameView.setText(loginName);
            this.logoutButton.setVisibility(View.VISIBLE);
            this.avatarView.setSelected(true);
        } else {
            this.usernameView.setText(R.string.label_login_register);
            this.logoutButton.setVisibility(View.GONE);
            this.avatarView.setSelected(false);
        }
    }

    private void initListeners() {
        this.sysSettingLayout.setOnClickListener(this);
        this.checkUpdateLayout.setOnClickListener(this);
        this.aboutLayout.setOnClickListener(this);
        this.contactUsLayout.setOnClickListener(this);
        this.logoutButton.setOnClickListener(this);
        this.userLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when LoginActivity is launched from the user row. The
        // views refresh here only when the result carries a true toLogin extra; onResume refreshes
        // them as well afterwards.
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            Bundle extras = data.getExtras();
            if ((extras != null) && ((extras.getBoolean("toLogin", false)))) {
                refreshLoginState();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Unknown ids return at once, and each case returns after acting, so no case falls
        // through.
        switch (view.getId()) {
            default:
                return;
            case R.id.rl_user:
                // The user row opens login only when not logged in; when logged in, a click does
                // nothing.
                if (!PrefUtil.getBoolean(this.context, "preference_success_login", false)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("isFromUserCenter", Boolean.TRUE);
                    // The isFromUserCenter extra goes with the launch, and request code 0 ties the
                    // answer to onActivityResult.
                    ActivityUtils.launchForResult(this, LoginActivity.class, map, true, 0);
                }
                return;
            case R.id.button_loggot:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.label_tips);
                builder.content(R.string.label_confirm_logout);
                builder.positiveText(R.string.menu_sure);
                builder.negativeText(R.string.label_cancel);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel just closes the dialog and leaves the login state untouched.
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only the success flag is cleared, and the last login name stays stored.
                        // refreshLoginState then shows the logged-out views.
                        PrefUtil.putBoolean(UserCenterActivity.this.context, "preference_success_login", false);
                        UserCenterActivity.this.refreshLoginState();
                    }
                });
                builder.build().show();
                return;
            case R.id.rl_syssetting:
                ActivityUtils.launch(this, SettingActivity.class);
                return;
            case R.id.rl_checkupdate:
                checkUpdate();
                return;
            case R.id.rl_about:
                ActivityUtils.launch(this, AboutActivity.class);
                return;
            case R.id.rl_contactus:
                ActivityUtils.launch(this, ContactUsActivity.class);
                return;
        }
    }

    /**
     * Injection has to come before setupToolbarRes and initListeners, which use the injected
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        ViewInjector.of(this).inject();
        setupToolbarRes(this.toolbar, R.string.title_user_center, true, this.titleView, false, R.color.primary_theme_color);
        initListeners();
    }

    /**
     * Refreshing on each resume picks up login state that changed while this screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLoginState();
    }
}
