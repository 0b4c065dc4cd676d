/*
 * Builds a three-page first-run guide on the AppIntro base. init creates the slides from three
 * layouts and adds them in display order. It then sets a fade transition with the skip button
 * hidden, the progress button disabled and a transparent separator.
 */
package com.priteren.rb.activity;

import android.os.Bundle;

import lib.common.base.utils.StringUtil;

import com.priteren.rb.R;
import com.priteren.rb.fragment.AppSlideInto;
import com.github.paolorotolo.appintro.AppIntro;

/**
 * APP向导
 */
public class AppGuideIntro extends AppIntro {
    private void configureAppearance() {
        setFadeAnimation();
        showSkipButton(false);
        setProgressButtonEnabled(false);
        setSeparatorColor(StringUtil.getResColor(this, android.R.color.transparent));
    }

    @Override
    public void init(Bundle savedInstanceState) {
        AppSlideInto introSlide1 = AppSlideInto.newInstance(R.layout.layout_app_intro1);
        AppSlideInto introSlide2 = AppSlideInto.newInstance(R.layout.layout_app_intro2);
        // Only the last slide is created with the listener flag set to true.
        AppSlideInto introSlide3 = AppSlideInto.newInstanceWithListener(R.layout.layout_app_intro3, true);

        addSlide(introSlide1);
        addSlide(introSlide2);
        addSlide(introSlide3);

        configureAppearance();
    }

    @Override
    public void onSkipPressed() {
    }

    @Override
    public void onDonePressed() {
    }
}
