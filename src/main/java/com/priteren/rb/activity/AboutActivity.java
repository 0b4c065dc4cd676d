package com.priteren.rb.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import lib.common.base.utils.StringUtil;
import lib.common.android.utils.AppInfoUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;

import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.tv_title)
    private TextView titleText;

    @ViewId(R.id.tv_version)
    private TextView versionText;

    @ViewId(R.id.tv_copyright)
    private TextView copyrightText;

    @ViewId(R.id.tv_service)
    private TextView serviceLink;

    @ViewId(R.id.tv_policy)
    private TextView policyLink;


    @Override
    public void onClick(View view) {
        // Both links use the same rule: a country code equal to that of Locale.SIMPLIFIED_CHINESE
        // picks the first page, and any other country, including an empty one, picks the second.
        Locale locale = getCurrentLocale();
        // RuleActivity gets the page through the "title" and "url" extras set below; a click on
        // any other view leaves this intent unused.
        Intent intent = new Intent(this, RuleActivity.class);
        switch (view.getId()) {
            case R.id.tv_policy:
                //中文用中文页面，其他语种用英文页面
                String url = locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())
                        ? "http://www.vendor-site-cn.example/dl/help/appright.html"
                        : "http://www.vendor-site.example/service/privacy_Statement.html";
                intent.putExtra("title", getString(R.string.label_privacy_policy));
                intent.putExtra("url", url);
                startActivity(intent);

                break;

            case R.id.tv_service:
                //中文用中文页面，其他语种用英文页面
                url = locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())
                        ? "http://www.vendor-site.example/service/user_service.html"
                        : "http://www.vendor-site.example/service/agreement.html";
                intent.putExtra("title", getString(R.string.terms_of_service));
                intent.putExtra("url", url);
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Fills every @ViewId field, so it must follow setContentView; the toolbar and link setup
        // below rely on it.
        ViewInjector.of(this).inject();
        setupToolbarRes(toolbar, R.string.title_about, true, titleText, true, R.color.primary_theme_light);

        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on in the next line.
        serviceLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceLink.getPaint().setAntiAlias(true);//抗锯齿
        serviceLink.setOnClickListener(this);

        policyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyLink.getPaint().setAntiAlias(true);//抗锯齿
        policyLink.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String verTemplate = StringUtil.getResString(context, R.string.about_cur_version);
        String curVersion = AppInfoUtil.getVersionName(context);
        versionText.setText(String.format(verTemplate, curVersion));

        String copyrightTemplate = StringUtil.getResString(context, R.string.about_copyright);
        String coName = StringUtil.getResString(context, R.string.about_co);
        copyrightText.setText(String.format(copyrightTemplate, coName));
    }
}
