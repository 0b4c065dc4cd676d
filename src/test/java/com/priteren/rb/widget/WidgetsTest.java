/*
 * Renders the app's custom widgets off-screen with Robolectric's native graphics and checks
 * pixels, paint text sizes, stored fields and listener calls. attrs turns id/value pairs into an
 * AttributeSet as an inflater would pass it, and draw measures a view at an exact size, lays it
 * out at the origin and paints it into an ARGB bitmap. The taps string records listener calls in
 * order, so one assertion also checks their order.
 */
package com.priteren.rb.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.priteren.rb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** No layout sets these widgets' attributes, so each gets them as its inflater would hand them in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * A set-up activity gives each widget a themed context; JUnit builds a new test object per
     * test, so every test gets its own activity and an empty taps string.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String taps = "";

    /**
     * Pairs alternate an attribute id and its string value, e.g. (R.attr.rb_cp_progress, "135");
     * an odd count fails with an index error.
     */
    private static AttributeSet attrs(Object... pairs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    /**
     * EXACTLY specs force the measured size to the one asked for, so the bitmap's size shows
     * whether the view kept it.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleProgressViewDrawsFromItsAttributes() {
        // With is_square false the 200x240 view keeps its height, and the samples check the lower,
        // left and top points of the ring against its colours for a 0 to 180 degree arc.
        Bitmap bitmap = draw(new CircleProgressView(activity, attrs(R.attr.rb_cp_circle_color, "#0000FF",
                R.attr.rb_cp_circle_progress_color, "#FF0000", R.attr.rb_cp_circle_width, "10",
                R.attr.rb_cp_start_angle, "0", R.attr.rb_cp_end_angle, "180", R.attr.rb_cp_progress, "135",
                R.attr.rb_cp_is_square, "false")), 200, 240);
        assertEquals(240, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(100, 210));
        assertEquals(Color.BLUE, bitmap.getPixel(30, 120));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 30));
    }

    @Test
    public void circularProgressViewTitleAndSubtitleTapsReachItsListener() {
        // Sizes are given in px so that they do not depend on density.
        CircularProgressView view = new CircularProgressView(activity, attrs(R.attr.rb_cp_title_text, "12.5",
                R.attr.rb_cp_title_size, "40px", R.attr.rb_cp_sub_title_text, "3.2bar", R.attr.rb_cp_sub_title_size, "30px"));
        view.setOnTitleClickListener(new CircularProgressView.TitleClickListener() {
            @Override
            public void onTitleClick(CircularProgressView view) {
                taps += "title ";
            }

            @Override
            public void onSubTitleClick(CircularProgressView view) {
                taps += "subtitle ";
            }
        });
        Bitmap bitmap = draw(view, 300, 300);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 150));
        // A view built with no attributes must also measure and draw without failing.
        draw(new CircularProgressView(activity), 100, 100);
        // Each tap is a down and an up at the same point; of y = 140, 238 and 20, only the first
        // two may reach the listener, giving "title subtitle ".
        for (int y : new int[]{140, 238, 20}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 145, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 145, y, 0));
        }
        assertEquals("title subtitle ", taps);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void progressViewsDrawTextAtItsPixelSizeAndTakeTitlesBeforeTheFirstDraw() {
        CircularProgressView circular = new CircularProgressView(activity, attrs(R.attr.rb_cp_title_size, "40px",
                R.attr.rb_cp_sub_title_size, "30px"));
        CircleProgressView circle = new CircleProgressView(activity, attrs(R.attr.rb_cp_title_size, "40px",
                R.attr.rb_cp_title_suffix_size, "30px"));
        assertEquals("40.0 30.0 40.0 30.0", textSize(circular, "titlePaint") + " " + textSize(circular, "subTitlePaint")
                + " " + textSize(circle, "titlePaint") + " " + textSize(circle, "suffixPaint"));

        // The setters run before any draw and must still store the text in the fields that drawing
        // reads.
        circular.setTitle("1.5");
        circular.setSubTitle("2bar");
        assertEquals("1.5 2bar", ReflectionHelpers.getField(circular, "title") + " " + ReflectionHelpers.getField(circular, "subTitle"));
    }

    private static float textSize(View view, String paint) {
        return ((Paint) ReflectionHelpers.getField(view, paint)).getTextSize();
    }

    @Test
    public void circularProgressBarKeepsItsProgressAndMaxRules() {
        // "grey-ish" does not parse as a colour; the DKGRAY pixel asserted below shows what the
        // bar draws in its place.
        CircularProgressBar bar = new CircularProgressBar(activity, attrs(R.attr.rb_cs_circle_color, "grey-ish",
                R.attr.rb_cs_circle_progress_color, "#FF0000", R.attr.rb_cs_circle_stroke_width, "10",
                R.attr.rb_cs_start_angle, "0", R.attr.rb_cs_end_angle, "180", R.attr.rb_cs_max, "50",
                R.attr.rb_cs_progress, "20", R.attr.rb_cs_maintain_equal_circle, "false"));
        Bitmap bitmap = draw(bar, 200, 240);
        assertEquals(240, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(180, 120));
        assertEquals(Color.DKGRAY, bitmap.getPixel(100, 220));
        assertEquals(20, bar.getProgress());

        // A max of 0 is refused and both values stay 50 and 20; a max of 20 not above progress 20
        // resets progress to 0; max 11 above progress 10 keeps it.
        bar.setMax(0);
        assertEquals("50 20", bar.getMax() + " " + bar.getProgress());
        bar.setMax(20);
        assertEquals(0, bar.getProgress());
        bar.setProgress(10);
        bar.setMax(11);
        assertEquals("11 10", bar.getMax() + " " + bar.getProgress());
    }

    @Test
    public void changeColorIconTintsItsIconWithItsColour() {
        ChangeColorIconWithTextView view = new ChangeColorIconWithTextView(activity, attrs(R.attr.rb_icon_color, "#FF0000",
                R.attr.rb_icon_drawable, "@drawable/ic_signal_03"));
        // Until setIconAlpha(1) the centre pixel is not pure red; at 1 the icon is drawn fully in
        // its colour.
        assertNotEquals(Color.RED, draw(view, 100, 120).getPixel(50, 50));
        view.setIconAlpha(1);
        assertEquals(Color.RED, draw(view, 100, 120).getPixel(50, 50));

        // Built without attributes the view tints with 0xFF45C01A.
        ChangeColorIconWithTextView inCode = new ChangeColorIconWithTextView(activity);
        inCode.setIcon(R.drawable.ic_signal_03);
        inCode.setIconAlpha(1);
        assertEquals(0xFF45C01A, draw(inCode, 100, 120).getPixel(50, 50));
    }

    @Test
    public void bottomButtonLabelFollowsCheckedAndClickReachesListener() {
        // The constructor inflates a layout that holds the R.id.bottom_btn button; checked shows
        // label_key_off and unchecked label_key_on.
        BottomButton bottom = new BottomButton(activity);
        bottom.setOnBBClickListener(() -> taps += "click");
        Button button = bottom.findViewById(R.id.bottom_btn);
        bottom.setChecked(true);
        assertEquals(activity.getString(R.string.label_key_off), button.getText().toString());
        bottom.setChecked(false);
        assertEquals(activity.getString(R.string.label_key_on), button.getText().toString());
        draw(bottom, 200, 60);
        button.performClick();
        assertEquals("click", taps);
    }
}
