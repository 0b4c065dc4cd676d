/*
 * Draws a ring gauge: a background track, a progress arc starting at the same angle, and a centred
 * title with a smaller suffix beside it. init reads and normalises the attributes once. onMeasure
 * then fixes the radii and calls updateLayout, which rebuilds the arc paths that onDraw strokes,
 * so the paths exist only after the first measure. Progress is held in degrees: setProgress takes
 * a fraction and converts it, while the XML progress attribute is used directly as degrees. The
 * setters that change a drawn value rebuild the layout and invalidate.
 */
package com.priteren.rb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.priteren.rb.R;
import base.app.core.util.DensityUtils;

public class CircleProgressView extends View {
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint titlePaint;
    private Paint suffixPaint;
    private Paint borderPaint;

    private RectF arcBounds = new RectF();
    private Rect titleBounds = new Rect();
    private Rect suffixBounds = new Rect();

    private Path backgroundPath;
    private Path progressPath;

    /**
     * These are the horizontal and vertical half-extents of the ring, taken from the measured
     * width and height; they differ when keepSquare is false, which gives an ellipse.
     */
    private float radius;
    private float radiusY;

    /**
     * 圆弧开始绘制的角度
     */
    private float startAngle;

    /**
     * 圆弧结束绘制的角度
     */
    private float endAngle;

    /**
     * 圆弧进度
     */
    private float progress;

    private int trackColor;
    private int progressColor;
    private float strokeWidth;

    private int titleColor;
    private int titleSize;
    private String title;

    private int suffixColor;
    private int suffixSize;
    private String titleSuffix;

    /**
     * The span of the background track in degrees, derived from startAngle and endAngle in
     * computeSweepAngle.
     */
    private float sweepAngle;

    /**
     * 如果为 true 表示将绘制一个正方形的进度
     */
    private boolean keepSquare;

    public CircleProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.CircularProgressView, defStyleAttr, 0);
        // Both start and end default to 270, which the equal-angle adjustment below turns into a
        // near-full ring.
        startAngle = typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_start_angle, 270);
        endAngle = typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_end_angle, 270);
        // This value is a sweep in degrees, unlike setProgress, which takes a 0..1 fraction.
        progress = typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_progress, 0);
        trackColor = typedArray.getColor(R.styleable.CircularProgressView_rb_cp_circle_color, 0x20FFFFFF);
        progressColor = typedArray.getColor(R.styleable.CircularProgressView_rb_cp_circle_progress_color, 0xFF3BBD79);
        // Read as a plain number: the stroke paints convert it from dp to pixels, while the radii
        // and arc bounds use it as stored.
        strokeWidth = typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_circle_width, 5);

        titleColor = typedArray.getColor(R.styleable.CircularProgressView_rb_cp_title_color, Color.WHITE);
        titleSize = typedArray.getDimensionPixelSize(R.styleable.CircularProgressView_rb_cp_title_size, DensityUtils.spToPx(context, 42));

        suffixColor = typedArray.getColor(R.styleable.CircularProgressView_rb_cp_title_suffix_color, 0xFF005BB6);
        suffixSize = typedArray.getDimensionPixelSize(R.styleable.CircularProgressView_rb_cp_title_suffix_size, DensityUtils.spToPx(context, 28));

        keepSquare = typedArray.getBoolean(R.styleable.CircularProgressView_rb_cp_is_square, true);
        title = typedArray.getString(R.styleable.CircularProgressView_rb_cp_title_text);
        if (TextUtils.isEmpty(title)) {
            title = "--.---";
        }

        titleSuffix = typedArray.getString(R.styleable.CircularProgressView_rb_cp_title_suffix_text);
        if (TextUtils.isEmpty(titleSuffix)) {
            titleSuffix = "Kg";
        }

        typedArray.recycle();

        /**
         * 修复 startAngle 和 endAngle 角度值范围外的问题
         */
        startAngle = (startAngle % 360 + 360) % 360;
        endAngle = (endAngle % 360 + 360) % 360;

        //设置两个角度时"重合"的话，必须设置一点误差
        if (startAngle == endAngle) {
            // With start and end both at 270, the end becomes 269.9 and the track sweeps 359.9
            // degrees.
            endAngle -= 0.1f;
        }

        initPaints(context);
    }

    private void initPaints(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(trackColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // The track uses round caps; the progress arc below uses butt caps, so its end sits
        // exactly at its angle.
        backgroundPaint.setStrokeWidth(DensityUtils.dipToPx(context, strokeWidth));
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtils.dipToPx(context, strokeWidth));
        progressPaint.setStrokeJoin(Paint.Join.BEVEL);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        titlePaint = new Paint();
        titlePaint.setColor(titleColor);
        titlePaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the middle of the text.
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(titleSize);

        suffixPaint = new Paint();
        suffixPaint.setColor(suffixColor);
        suffixPaint.setAntiAlias(true);
        suffixPaint.setTextAlign(Paint.Align.CENTER);
        suffixPaint.setTextSize(suffixSize);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth / 2);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void normalizeProgress() {
        // Only a negative value gets one turn added, so -90 becomes 270; values above 360 stay as
        // they are.
        progress = progress < 0.0f ? progress + 360.0f : progress;
    }

    /**
     * 计算圆弧扫过的角度
     */
    private void computeSweepAngle() {
        // This is the distance from start to end going forward: start 270 and end 90 give (360 -
        // 180) % 360 = 180, and start 90 and end 270 give 540 % 360 = 180.
        sweepAngle = (360f - (startAngle - endAngle)) % 360f;
        // A result of 0 is drawn as a full circle instead of nothing.
        sweepAngle = sweepAngle <= 0f ? 360.0F : sweepAngle;
    }

    private void updatePaths() {
        backgroundPath = new Path();
        backgroundPath.addArc(arcBounds, startAngle, sweepAngle);

        progressPath = new Path();
        // The progress arc shares the track's start angle and sweeps progress degrees, independent
        // of sweepAngle.
        progressPath.addArc(arcBounds, startAngle, progress);
    }

    private void updateBounds() {
        // The bounds are centred on the origin because onDraw moves the canvas origin to the view
        // centre. For example, width 200 and stroke 5 give radius 95 and an x range of -85 to 85.
        arcBounds.set(-radius + strokeWidth * 2, -radiusY + strokeWidth * 2,
                radius - strokeWidth * 2, radiusY - strokeWidth * 2);
    }

    private void updateRegion() {
        int left = (int) (radius - titleBounds.width() / 2);
        int top = (int) (radius - titleBounds.height() / 2);

        int right = (int) (2 * radius);
        int bottom = (int) (radius + titleBounds.height() / 2);
        new Region(left, top, right, bottom);
    }

    private void updateLayout() {
        // Sweep and progress must be final, and arcBounds set, before updatePaths builds the arcs
        // from them.
        computeSweepAngle();
        normalizeProgress();
        updateBounds();
        updatePaths();
        updateRegion();
    }

    /**
     * 辅助调试绘制轮廓
     */
    private void drawDebugGuides(Canvas canvas, boolean drawGuides) {
        if (!drawGuides) return;

        // 进度圆边界帮助线
        canvas.drawRect(arcBounds, borderPaint);
        // title 边界帮助线
        Rect txtRect = new Rect();
        txtRect.set(titleBounds);
        txtRect.left -= titlePaint.measureText(title) / 2;
        txtRect.right -= titlePaint.measureText(title) / 2;
        txtRect.top = -titleBounds.height() / 2;
        txtRect.bottom = +titleBounds.height() / 2;
        canvas.drawRect(txtRect, borderPaint);
        canvas.drawLine(-radius, 0, radius, 0, borderPaint);
        canvas.drawLine(0, -radius, 0, radiusY, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // From here on, (0, 0) is the view centre, matching arcBounds.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // Draw the complete arc
        canvas.drawPath(backgroundPath, backgroundPaint);

        // Draw the progress arc
        canvas.drawPath(progressPath, progressPaint);

        // Draw title
        if (TextUtils.isEmpty(title)) {
            // A null or empty title, such as one passed to setTitle, is shown as the placeholder.
            title = "--.---";
        }
        // The title bounds are measured again on every draw, so the suffix position follows the
        // current text.
        titlePaint.getTextBounds(title, 0, title.length(), titleBounds);
        // A baseline at half the text height puts the title roughly centred on the horizontal
        // axis, with its centre a quarter radius left of the middle.
        canvas.drawText(title, -radius / 4,
                titleBounds.height() / 2, titlePaint);

        // Draw title suffix
        if (TextUtils.isEmpty(titleSuffix)) {
            titleSuffix = "Kg";
        }
        suffixPaint.getTextBounds(titleSuffix, 0, titleSuffix.length(), suffixBounds);
        // The suffix is centred 10px to the right of half the title width and shares the title's
        // baseline.
        canvas.drawText(titleSuffix, titleBounds.width() / 2 + 10,
                titleBounds.height() / 2, suffixPaint);

        // Draw debug guides if required
        drawDebugGuides(canvas, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for both AT_MOST and EXACTLY, so wrap_content takes
        // all the available space.
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // With keepSquare, both sides shrink to the smaller one, so 300x200 becomes 200x200.
        int min = Math.min(width, height);
        if (keepSquare) {
            width = min;
            height = min;
        }
        setMeasuredDimension(width, height);

        // The radii come from the final measured size, and updateLayout then builds the bounds and
        // the paths that onDraw needs.
        radiusY = height / 2f - strokeWidth;
        radius = width / 2f - strokeWidth;

        updateLayout();
    }

    public void setProgress(float p) {
        // The stored degrees are compared with the unclamped request. Values outside 0..1 are then
        // clamped, and the int cast drops fractions of a degree, so 0.5 becomes 180.
        if (progress != (int) (p * 360.0)) {
            if (p <= 0) p = 0;
            else if (p >= 1) p = 1;
            progress = (int) (p * 360.0);
            updateLayout();
            invalidate();
        }
    }

    public void setTitle(String text) {
        // Updates only when the current title is non-empty and differs from text; init and onDraw
        // replace an empty title with the placeholder.
        if (!TextUtils.isEmpty(title)) {
            if (!title.equals(text)) {
                title = text;
                updateLayout();
                invalidate();
            }
        }
    }

    public void setTitleSuffix(String text) {
        // Null or empty text is ignored, so the current suffix stays.
        if (!TextUtils.isEmpty(text)) {
            if (!titleSuffix.equals(text)) {
                titleSuffix = text;
                updateLayout();
                invalidate();
            }
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener listener){

    }

    public interface OnTitleClickListener{

    }
}
