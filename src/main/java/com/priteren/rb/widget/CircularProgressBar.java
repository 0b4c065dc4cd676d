/*
 * Draws a circular progress indicator as an Android view: a background arc from a start angle to
 * an end angle, a blurred and a sharp progress arc over it, a fill, and a text label. The
 * constructors read styleable attributes and then build paints. onMeasure sizes the radii and
 * calls recalculateGeometry, which turns progress and max into an end angle, then a sweep, then
 * arc bounds, Path objects and the end point of the progress arc. onDraw only paints those paths,
 * so they must be built before the first draw; measuring the view does this. Setters either change
 * one paint or rerun the geometry chain, then invalidate.
 */
package com.priteren.rb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priteren.rb.R;

public class CircularProgressBar extends View
{
    /**
     * The halo defaults share the pointer's RGB value but use a lower alpha (135 instead of 235).
     */
    private static final int DEFAULT_CIRCLE_PROGRESS_COLOR=Color.argb(235,74,138,255);
    private static final int DEFAULT_POINTER_COLOR=Color.argb(235,74,138,255);
    private static final int DEFAULT_POINTER_HALO_COLOR=Color.argb(135,74,138,255);
    private static final int DEFAULT_POINTER_HALO_COLOR_ON_TOUCH=Color.argb(135,74,138,255);


    /**
     * Pixels per dp, read by the field initialiser after super() has run; every size attribute in
     * readAttributes is multiplied by it.
     */
    private final float density=getResources().getDisplayMetrics().density;

    private boolean useRadiusAdjustment;
    /**
     * Arc radii in pixels, set in onMeasure; when they differ the arc is part of an ellipse.
     */
    private float radiusX;
    private float radiusY;
    private float customRadiusX,customRadiusY;
    /**
     * Degrees normalized to [0, 360) by readAttributes, with 0 on the positive x axis and
     * clockwise growth, as Canvas arcs use.
     */
    private float startAngle;
    private float endAngle;
    /**
     * fullSweep is the background arc's length in degrees, progressSweep is the covered part, and
     * angle is the absolute angle where progress ends.
     */
    private float fullSweep;
    private float progressSweep;
    private float angle;
    private float pointerRadius,pointerHaloWidth,strokeWidth;

    /**
     * Centered on the origin because onDraw translates the canvas to the view center.
     */
    private RectF arcBounds=new RectF();
    private Path progressArcPath,fullArcPath;

    private int max;
    private Rect textBounds=new Rect();
    private int progress;
    private int pointerColor=DEFAULT_POINTER_COLOR;
    private int pointerHaloColor=DEFAULT_POINTER_HALO_COLOR;
    private int pointerHaloColorOnTouch=DEFAULT_POINTER_HALO_COLOR_ON_TOUCH;
    private int circleColor=Color.DKGRAY;
    private int circleFillColor=Color.TRANSPARENT;
    private int circleProgressColor=DEFAULT_CIRCLE_PROGRESS_COLOR;
    private int pointerAlpha=135;
    private int pointerAlphaOnTouch=100;
    private boolean lockEnabled=true;
    private boolean isSquare;

    private Paint circlePaint,blurPaint,fillPaint,textPaint;
    private Paint progressPaint;


    /**
     * x and y of the progress arc's end point relative to the view center, written by
     * updatePointerPosition.
     */
    private float[] tangentPosition=new float[2];

    public CircularProgressBar(Context context)
    {
        super(context);
        initFromAttributes(null,0);
    }

    public CircularProgressBar(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initFromAttributes(attrs,0);
    }

    public CircularProgressBar(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
        initFromAttributes(attrs,defStyle);
    }

    private void notifyProgressChanged()
    {

    }

    private void updateProgressAngle()
    {
        // Maps progress linearly onto the background sweep, then wraps the result: progress 25,
        // max 100, fullSweep 360 and startAngle 270 give 90 + 270 = 360, which wraps to 0.
        angle=(((float)progress/max)*fullSweep)+startAngle;
        angle=angle%360;
    }

    private void updatePointerPosition()
    {
        // PathMeasure returns false when the progress arc has no length, for example at progress
        // 0. In that case the point at distance 0 on the full arc is used, which is the arc's
        // start.
        PathMeasure pathMeasure=new PathMeasure(progressArcPath,false);
        if(!pathMeasure.getPosTan(pathMeasure.getLength(),tangentPosition,null))
        {
            pathMeasure=new PathMeasure(fullArcPath,false);
            pathMeasure.getPosTan(0,tangentPosition,null);
        }
    }

    private void updateProgressSweep()
    {
        // Adds 360 to negative differences so the sweep runs clockwise from the start: angle 0
        // with start 270 gives -270, which becomes 90.
        progressSweep=angle-startAngle;
        progressSweep=progressSweep<0?360+progressSweep:progressSweep;
    }

    private void updateFullSweep()
    {
        // Clockwise distance from start to end: start 135 and end 45 give 270, while start 45 and
        // end 135 give 450 % 360 = 90. A result of 0 or less is replaced by a full 360.
        fullSweep=(360-(startAngle-endAngle))%360;
        fullSweep=fullSweep<=0?360:fullSweep;
    }

    private void initFromAttributes(AttributeSet attrs,int defStyle)
    {
        // Attributes are read before initPaints because the paints take their colors and stroke
        // width from the fields set here.
        final TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.CircularSeekBar,defStyle,0);
        readAttributes(typedArray);
        typedArray.recycle();
        initPaints();
    }

    // Reads the CircularSeekBar styleable attributes
    private void readAttributes(TypedArray typedArray)
    {
        // Sizes are plain float attributes in dp that are scaled to pixels here; for example, the
        // default stroke of 5 at density 2 becomes 10 px.
        customRadiusX=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_circle_x_radius,30)*density;
        customRadiusY=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_circle_y_radius,30)*density;
        pointerRadius=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_pointer_radius,7)*density;
        pointerHaloWidth=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_pointer_halo_width,2)*density;
        strokeWidth=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_circle_stroke_width,5)*density;

        //Read colors
        String color;
        // Each color is a string attribute. An absent attribute keeps the field's initial value,
        // and a string that Color.parseColor rejects falls back to the matching default.
        color=typedArray.getString(R.styleable.CircularSeekBar_rb_cs_pointer_color);
        if(color!=null)
        {
            try
            {
                pointerColor=Color.parseColor(color);
            }
            catch (IllegalArgumentException e)
            {
                pointerColor=DEFAULT_POINTER_COLOR;
            }
        }

        color=typedArray.getString(R.styleable.CircularSeekBar_rb_cs_pointer_halo_color);
        if(color!=null)
        {
            try
            {
                pointerHaloColor=Color.parseColor(color);
            }
            catch (IllegalArgumentException e)
            {
                pointerHaloColor=DEFAULT_POINTER_HALO_COLOR;
            }
        }

        color=typedArray.getString(R.styleable.CircularSeekBar_rb_cs_pointer_halo_color_ontouch);
        if(color!=null)
        {
            try
            {
                pointerHaloColorOnTouch=Color.parseColor(color);
            }
            catch (IllegalArgumentException e)
            {
                pointerHaloColorOnTouch=DEFAULT_POINTER_HALO_COLOR_ON_TOUCH;
            }
        }

        color=typedArray.getString(R.styleable.CircularSeekBar_rb_cs_circle_color);
        if(color!=null)
        {
            try
            {
                circleColor=Color.parseColor(color);
            }
            catch (IllegalArgumentException e)
            {
                circleColor=Color.DKGRAY;
            }
        }

        color=typedArray.getString(R.styleable.CircularSeekBar_rb_cs_circle_progress_color);
        if(color!=null)
        {
            try
            {
                circleProgressColor=Color.parseColor(color);
            }
            catch (IllegalArgumentException e)
            {
                circleProgressColor=DEFAULT_CIRCLE_PROGRESS_COLOR;
            }
        }

        color=typedArray.getString(R.styleable.CircularSeekBar_rb_cs_circle_fill);
        if(color!=null)
        {
            try
            {
                circleFillColor=Color.parseColor(color);
            }
            catch (IllegalArgumentException e)
            {
                circleFillColor=Color.TRANSPARENT;
            }
        }

        // pointerAlpha is not an attribute of its own; it is taken from the alpha of the halo
        // color.
        pointerAlpha=Color.alpha(pointerHaloColor);

        pointerAlphaOnTouch=typedArray.getInt(R.styleable.CircularSeekBar_rb_cs_pointer_alpha_ontouch,100);
        // Values outside the 0 to 255 alpha range are replaced by 100.
        if(pointerAlphaOnTouch>255||pointerAlphaOnTouch<0)
        {
            pointerAlphaOnTouch=100;
        }

        max=typedArray.getInt(R.styleable.CircularSeekBar_rb_cs_max,100);
        progress=typedArray.getInt(R.styleable.CircularSeekBar_rb_cs_progress,0);

        useRadiusAdjustment=typedArray.getBoolean(R.styleable.CircularSeekBar_rb_cs_use_custom_radii,false);
        isSquare=typedArray.getBoolean(R.styleable.CircularSeekBar_rb_cs_maintain_equal_circle,true);
        lockEnabled=typedArray.getBoolean(R.styleable.CircularSeekBar_rb_cs_lock_enabled,true);

        startAngle=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_start_angle,270);
        // Wraps any angle into [0, 360): -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 +
        // 360) % 360 = 90.
        startAngle=(startAngle%360+360)%360;
        endAngle=typedArray.getFloat(R.styleable.CircularSeekBar_rb_cs_end_angle,270);
        endAngle=(endAngle%360+360)%360;
        // With equal angles the end is moved back by 0.1 degree, so 270 and 270 give a background
        // sweep of 359.9 instead of the 360 fallback in updateFullSweep.
        if(startAngle==endAngle)
        {
            endAngle-=0.1f;
        }
    }

    private void initPaints()
    {
        // Both stroke paints share the width, round joins and round caps, so the progress arc lies
        // exactly over the background arc.
        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint=new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(circleFillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        progressPaint=new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(circleProgressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // blurPaint copies every setting of progressPaint and adds a 5 dp blur mask; it is drawn
        // under the sharp arc to give a glow.
        blurPaint=new Paint();
        blurPaint.set(progressPaint);
        blurPaint.setMaskFilter(new BlurMaskFilter(5*density,BlurMaskFilter.Blur.NORMAL));

        textPaint=new Paint();
        textPaint.setColor(circleColor);
        textPaint.setAntiAlias(true);
        // The text size is 80 raw pixels and is not scaled by density.
        textPaint.setTextSize(80);

    }

    private void buildArcPaths()
    {
        fullArcPath=new Path();
        // Both paths start at startAngle inside the same bounds, so the progress arc begins where
        // the background arc begins.
        fullArcPath.addArc(arcBounds,startAngle,fullSweep);
        progressArcPath=new Path();
        progressArcPath.addArc(arcBounds,startAngle,progressSweep);
    }

    private void updateArcBounds()
    {
        arcBounds.set(-radiusX,-radiusY,radiusX,radiusY);
    }

    private void recalculateGeometry()
    {
        // The order matters: the angle uses fullSweep, progressSweep uses the angle, the paths
        // need the bounds and both sweeps, and the end point is measured on the new progress path.
        updateFullSweep();
        updateProgressAngle();
        updateProgressSweep();
        updateArcBounds();
        buildArcPaths();
        updatePointerPosition();
        notifyProgressChanged();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Moves the origin to the view center so that the origin-centered arcBounds lands in the
        // middle of the view.
        canvas.translate(getWidth()/2,getHeight()/2);
        // Painting order: the background, the glow, the sharp progress arc, and then fillPaint
        // over fullArcPath. Filling the open arc closes it with a straight chord, and the default
        // fill is transparent.
        canvas.drawPath(fullArcPath,circlePaint);
        canvas.drawPath(progressArcPath,blurPaint);
        canvas.drawPath(progressArcPath,progressPaint);
        canvas.drawPath(fullArcPath,fillPaint);

        String weightText="30.000Kg";
        // The text is measured on every draw. x is shifted by half its width so it is centered on
        // pointerRadius, and the baseline sits pointerRadius below the center.
        textPaint.getTextBounds(weightText,0,weightText.length(),textBounds);
        canvas.drawText(weightText,pointerRadius-textBounds.width()/2,pointerRadius,textPaint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        int height=getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        int width=getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        if(isSquare)
        {
            // A square view takes the smaller side for both dimensions, but the radii below are
            // still computed from the unsquared width and height and are equalized afterwards.
            final int min=Math.min(width,height);
            setMeasuredDimension(min,min);
        }
        else
        {
            setMeasuredDimension(width,height);
        }

        // The insets leave room for the stroke, the pointer and 1.5 halo widths. For example,
        // width 300 at density 2 gives 150 - 10 - 14 - 6 = 120.
        radiusY=(height/2.0f)-strokeWidth-pointerRadius-(pointerHaloWidth*1.5f);
        radiusX=(width/2.0f)-strokeWidth-pointerRadius-(pointerHaloWidth*1.5f);

        if(useRadiusAdjustment)
        {
            // With adjustment on, customRadiusY caps the vertical radius and customRadiusX caps the
            // horizontal one.
            if((customRadiusY-strokeWidth-pointerRadius-pointerHaloWidth)<radiusY)
            {
                // customRadiusY defaults to 30 dp, so at density 2 the cap is 60 - 10 - 14 - 6 =
                // 30 px whenever the measured radius is larger.
                radiusY=(customRadiusY-strokeWidth-pointerRadius-(pointerHaloWidth*1.5f));
            }

            if((customRadiusX-strokeWidth-pointerRadius-pointerHaloWidth)<radiusX)
            {
                radiusX=(customRadiusX-strokeWidth-pointerRadius-(pointerHaloWidth*1.5f));
            }
        }

        if(isSquare)
        {
            // Uses the smaller radius for both axes, so radii of 120 and 90 both become 90 and the
            // arc stays circular.
            radiusY=radiusX=Math.min(radiusY,radiusX);
        }
        // Geometry is rebuilt on every measure, so a change in layout size reshapes the arcs.
        recalculateGeometry();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The state is expected to be the Bundle built by onSaveInstanceState, and the keys here
        // must match the keys written there.
        Bundle bundle=(Bundle)state;
        Parcelable superState=bundle.getParcelable("PARENT");
        super.onRestoreInstanceState(superState);
        max=bundle.getInt("MAX");
        progress=bundle.getInt("PROGRESS");

        circleColor=bundle.getInt("mCircleColor");
        circleProgressColor=bundle.getInt("mCircleProgressColor");
        pointerColor=bundle.getInt("mPointerColor");
        pointerHaloColor=bundle.getInt("mPointerHaloColor");
        pointerHaloColorOnTouch=bundle.getInt("mPointerHaloColorOnTouch");
        pointerAlpha=bundle.getInt("mPointerAlpha");
        pointerAlphaOnTouch=bundle.getInt("mPointerAlphaOnTouch");
        lockEnabled=bundle.getBoolean("lockEnabled");

        // Paints are rebuilt from the restored colors, and the geometry uses the radii from the
        // last measurement.
        initPaints();
        recalculateGeometry();
    }


    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState=super.onSaveInstanceState();
        Bundle state=new Bundle();
        // The parent's state is nested under "PARENT" so that onRestoreInstanceState can hand it
        // back to View.
        state.putParcelable("PARENT",superState);
        state.putInt("MAX",max);
        state.putInt("PROGRESS",progress);
        state.putInt("mCircleColor",circleColor);
        state.putInt("mCircleProgressColor",circleProgressColor);
        state.putInt("mPointerColor",pointerColor);
        state.putInt("mPointerHaloColor",pointerHaloColor);
        state.putInt("mPointerHaloColorOnTouch",pointerHaloColorOnTouch);
        state.putInt("mPointerAlpha",pointerAlpha);
        state.putInt("mPointerAlphaOnTouch",pointerAlphaOnTouch);
        state.putBoolean("lockEnabled",lockEnabled);
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches get only the default View handling; no field of this class changes on touch.
        return super.onTouchEvent(event);
    }
    /**
     * 设置进度条颜色
     */
    public void setCircleColor(int color)
    {
        this.circleColor=color;
        // Only the paint changes, so no geometry rebuild is needed; invalidate schedules the
        // redraw.
        circlePaint.setColor(color);
        invalidate();
    }
    /**
     * 设置进度条背景颜色
     */
    public void setCircleFillColor(int color)
    {
        this.circleFillColor=color;
        // The fill is painted last, over the full arc path.
        fillPaint.setColor(color);
        invalidate();
    }
    /**
     * 设置进度条走动颜色
     */

    public void setCircleProgressColor(int color)
    {
        this.circleProgressColor=color;
        // Changes the sharp progress stroke in place; redrawing is enough because the paths stay
        // the same.
        progressPaint.setColor(color);
        invalidate();
    }

    public int getCircleColor()
    {
        return circleColor;
    }

    public int getCircleFillColor()
    {
        return circleFillColor;
    }

    public int getCircleProgressColor()
    {
        return circleProgressColor;
    }


    public void setLockEnabled(boolean lockEnabled)
    {
        this.lockEnabled=lockEnabled;
    }

    public synchronized int getMax()
    {
        return max;
    }
    /**
     * 设置进度最大值
     */
    public void setMax(int max)
    {
        // Values of 0 or less are ignored. If the new max does not exceed the current progress,
        // progress restarts at 0; for example, progress 80 with setMax(50) becomes 0.
        if(max>0)
        {
            if(max<=this.progress)
            {
                this.progress=0;
            }
            this.max=max;
            recalculateGeometry();
            invalidate();
        }
    }

    public int getProgress()
    {
       // Derived from the drawn sweeps rather than the stored field: progressSweep 90, fullSweep
       // 360 and max 100 give round(25.0) = 25.
       return Math.round(max*progressSweep/fullSweep);
    }


    public void setProgress(int progress)
    {
       // Setting the same value does nothing; otherwise the whole geometry chain runs before the
       // redraw.
       if(this.progress!=progress)
        {
            this.progress=progress;
            recalculateGeometry();
            invalidate();
        }
    }

    private void setProgressBasedOnAngle(float angle)
    {
        // Works the other way from updateProgressAngle: angle 0 with start 270 gives a sweep of
        // 90, and with fullSweep 360 and max 100 progress becomes 25.
        this.angle=angle;
        updateProgressSweep();
        progress=Math.round(max*progressSweep/fullSweep);
    }
}
