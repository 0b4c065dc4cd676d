/*
 * Draws a gauge view with a background arc, a progress arc and two centered text lines, and
 * reports taps on either text line. setProgress takes the progress arc's sweep directly in
 * degrees. onMeasure derives the radii and runs updateGeometry, which builds the sweep, bounds,
 * paths and hit regions. onDraw measures the title and subtitle on every draw and rebuilds the hit
 * regions from those sizes, so the regions always match the latest drawn text. On ACTION_UP,
 * onTouchEvent tests the regions and calls the registered TitleClickListener.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.priteren.rb.R;
import base.app.core.util.DensityUtils;

public class CircularProgressView extends View
{
    /**
     * startAngle and endAngle are normalized to [0, 360), sweepAngle is the background arc's
     * length, and progressAngle is the progress sweep in degrees as passed to setProgress.
     */
    private float startAngle;
    private float endAngle;
    private float sweepAngle;
    private float progressAngle;

    private int circleColor;
    private int progressColor;
    private int titleColor;
    private int titleTextSize;
    private int subTitleColor;
    private int subTitleTextSize;
    /**
     * circleWidth keeps its raw attribute value. Only the stroke widths are converted with
     * DensityUtils.dipToPx; the radius and bounds use the value unconverted.
     */
    private float circleWidth;
    private float radiusX;
    private float radiusY;

    private RectF arcBounds=new RectF();
    private Path progressArcPath,fullArcPath;
    private Rect titleBounds=new Rect();
    private Rect subTitleBounds=new Rect();

    private boolean isSquare;

    private Paint circlePaint,progressPaint,titlePaint,subTitlePaint,linePaint;
    /**
     * initFromAttributes overwrites both strings, and they become null when the attribute is
     * absent; onDraw then substitutes default text.
     */
    private String title="";
    private String subTitle="00.00kbar";

    public CircularProgressView(Context context)
    {
        super(context);
        initFromAttributes(context,null, 0);
    }

    public CircularProgressView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initFromAttributes(context,attrs,0);
    }

    public CircularProgressView(Context context,AttributeSet attrs,int defStyle)
   {
        super(context,attrs,defStyle);
        initFromAttributes(context,attrs,defStyle);
    }

    private void normalizeProgressAngle()
    {
        // Adds 360 once, so -90 becomes 270.
        progressAngle=progressAngle<0?360+progressAngle:progressAngle;
    }

    private void updateSweepAngle()
    {
        // Same clockwise distance as the seek bar: start 135 and end 45 give 270, and a result of
        // 0 or less becomes 360.
        sweepAngle=(360-(startAngle-endAngle))%360;
        sweepAngle=sweepAngle<=0?360:sweepAngle;
    }

    // Reads the CircularProgressView styleable attributes
    private void initFromAttributes(Context context,AttributeSet attrs,int defStyle)
    {
        // Clears the will-not-draw flag so that the View system calls onDraw.
        setWillNotDraw(false);

        final TypedArray typedArray= context.obtainStyledAttributes(attrs,R.styleable.CircularProgressView, defStyle, 0);

        startAngle=typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_start_angle,270);
        endAngle=typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_end_angle,270);
        // The progress attribute is read as a sweep in degrees, not as a fraction of a maximum.
        progressAngle=typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_progress,0);

        circleColor=typedArray.getColor(R.styleable.CircularProgressView_rb_cp_circle_color,0x20FFFFFF);
        progressColor=typedArray.getColor(R.styleable.CircularProgressView_rb_cp_circle_progress_color,0xFF00815E);
        circleWidth=typedArray.getFloat(R.styleable.CircularProgressView_rb_cp_circle_width,5);

        titleColor=typedArray.getColor(R.styleable.CircularProgressView_rb_cp_title_color,Color.WHITE);
        // Text sizes are pixel dimensions; the defaults are 48 sp and 20 sp converted through
        // DensityUtils.
        titleTextSize =typedArray.getDimensionPixelSize(R.styleable.CircularProgressView_rb_cp_title_size,DensityUtils.spToPx(context,48));

        subTitleColor=typedArray.getColor(R.styleable.CircularProgressView_rb_cp_sub_title_color,Color.WHITE);
        subTitleTextSize =typedArray.getDimensionPixelSize(R.styleable.CircularProgressView_rb_cp_sub_title_size,DensityUtils.spToPx(context,20));

        isSquare=typedArray.getBoolean(R.styleable.CircularProgressView_rb_cp_is_square,true);

        title=typedArray.getString(R.styleable.CircularProgressView_rb_cp_title_text);
        subTitle=typedArray.getString(R.styleable.CircularProgressView_rb_cp_sub_title_text);

        typedArray.recycle();

        // Wraps the angles into [0, 360); for example, -90 becomes 270.
        startAngle=(startAngle%360+360)%360;
        endAngle=(endAngle%360+360)%360;
        // Equal angles would describe an empty arc, so the end is moved back by 0.1 degree, which
        // gives a sweep of 359.9.
        if(startAngle==endAngle)
        {
            endAngle-=0.1f;
        }

        initPaints(context);
    }

    private void initPaints(Context context)
    {
        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(DensityUtils.dipToPx(context,circleWidth));
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint=new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtils.dipToPx(context, circleWidth));
        // Butt caps make the progress arc stop exactly at its angle, while the background's round
        // caps extend half a stroke width beyond its ends.
        progressPaint.setStrokeJoin(Paint.Join.BEVEL);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        titlePaint=new Paint();
        titlePaint.setColor(titleColor);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(titleTextSize);

        subTitlePaint=new Paint();
        subTitlePaint.setColor(subTitleColor);
        subTitlePaint.setAntiAlias(true);
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setTextSize(subTitleTextSize);

        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // Thin white outlines used by drawDebugBounds.
        linePaint.setStrokeWidth(circleWidth/2);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);



    }

    private void buildArcPaths()
    {
        fullArcPath=new Path();
        // Both arcs start at startAngle, and the progress arc's length is progressAngle degrees.
        fullArcPath.addArc(arcBounds,startAngle,sweepAngle);
        progressArcPath=new Path();
        progressArcPath.addArc(arcBounds,startAngle,progressAngle);
    }


    private void updateArcBounds()
    {
        // Insets the bounds by two circle widths on each side: width 400 with circleWidth 5 gives
        // radiusX 195 and bounds from -185 to 185.
        arcBounds.set(-radiusX+circleWidth*2,-radiusY+circleWidth*2,radiusX-circleWidth*2,radiusY-circleWidth*2);
    }

    private Region titleRegion;
    private Region subTitleRegion;
    /**
     * The hit regions are in view-local coordinates, offset by radiusX from the top-left, not in
     * the translated drawing origin. They use the text bounds measured in the latest onDraw, which
     * rebuilds them once it has measured the text.
     */
    private void buildRegions()
    {

        // With radiusX 195 and a title 200 wide and 60 tall, the region is 95, 135, 295, 225. The
        // vertical position also uses radiusX, and empty bounds before the first draw give an
        // empty region.
        int left= (int) (radiusX-titleBounds.width()/2);
        int top= (int) (radiusX-titleBounds.height());
        int right= (int) (radiusX+titleBounds.width()/2);
        int bottom= (int) (radiusX+titleBounds.height()/2);
        titleRegion=new Region(left,top,right,bottom);

        int subLeft= (int) (radiusX -subTitleBounds.width()/2);
        // The subtitle region is centered radiusX * 2 / 3 further down, so with radiusX 195 its
        // center lies at 325.
        int subTop= (int) (radiusX +radiusX*2/3-subTitleBounds.height());
        int subRight= (int) (radiusX +subTitleBounds.width()/2);
        int subBottom= (int) (radiusX +radiusX*2/3+subTitleBounds.height()/2);
        subTitleRegion=new Region(subLeft,subTop,subRight,subBottom);
    }

    private void updateGeometry()
    {
        // The sweep and normalized progress come first, then the bounds the paths depend on, then
        // the regions.
        updateSweepAngle();
        normalizeProgressAngle();
        updateArcBounds();
        buildArcPaths();
        buildRegions();
    }

    private void drawDebugBounds(Canvas canvas,boolean show)
    {
        // onDraw passes false, so the outlines are drawn only when the caller asks for them.
        if(!show)
        {
            return;
        }

        canvas.drawRect(arcBounds,linePaint);

        // Outlines the measured text boxes in the translated drawing coordinates, shifted left by
        // half the text width to match center alignment.
        Rect titleRect=new Rect();
        titleRect.set(titleBounds);
        titleRect.left-=titlePaint.measureText(title)/2;
        titleRect.right-=titlePaint.measureText(title)/2;
        titleRect.top=-titleBounds.height();
        canvas.drawRect(titleRect,linePaint);

        Rect subTitleRect=new Rect();
        subTitleRect.set(subTitleBounds);
        subTitleRect.left-=subTitlePaint.measureText(subTitle)/2;
        subTitleRect.right-=subTitlePaint.measureText(subTitle)/2;
        subTitleRect.top+=(int)radiusY*2/3-subTitleBounds.height()/2;
        subTitleRect.bottom+=(int)radiusY*2/3+subTitleBounds.height()/2;
        canvas.drawRect(subTitleRect,linePaint);

        canvas.drawLine(-radiusX,0,radiusX,0,linePaint);
        canvas.drawLine(0,-radiusX,0,radiusY,linePaint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The origin moves to the view center, and arcBounds is centered on it.
        canvas.translate(getWidth()/2,getHeight()/2);
        canvas.drawPath(fullArcPath,circlePaint);
        canvas.drawPath(progressArcPath,progressPaint);

        // An empty or null title is replaced, and the replacement is stored in the field, so
        // setTitle later compares against it.
        if(TextUtils.isEmpty(title))
        {
            title="00.000 Kg";
        }
        // The text must be measured before buildRegions runs, because the hit regions take their
        // size from these bounds.
        titlePaint.getTextBounds(title,0,title.length(),titleBounds);
        canvas.drawText(title,0,0,titlePaint);

        if(TextUtils.isEmpty(subTitle))
        {
            subTitle="00.00 KBar";
        }
        subTitlePaint.getTextBounds(subTitle,0,subTitle.length(),subTitleBounds);
        // radiusY is cast to int before the integer math: 195.5 becomes 195, and 195 * 2 / 3 = 130
        // below the center.
        canvas.drawText(subTitle,0,(int)radiusY*2/3,subTitlePaint);
        // Regions are rebuilt after both texts are measured, so taps follow the text as it is
        // currently drawn.
        buildRegions();

        drawDebugBounds(canvas,false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {

        int height=getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        int width=getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        // A square view uses the shorter side for both dimensions.
        final int minSize=Math.min(width,height);

        if(isSquare)
        {
            width=minSize;
            height=minSize;

        }

        setMeasuredDimension(width, height);

        // The radius is half the side minus circleWidth; updateArcBounds insets it further.
        radiusY=(height/2.0f)-circleWidth;
        radiusX=(width/2.0f)-circleWidth;

        // Builds the paths and regions that onDraw and onTouchEvent rely on.
        updateGeometry();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
       float x=event.getX();
        float y=event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:


                // Returning true on ACTION_DOWN lets the view receive the MOVE and UP events of
                // the same gesture.
                return true;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                Log.i("CircularProgressView","x="+x+",y="+y+",mCircleWidth="+radiusX
                +",mCircleHeight"+radiusY);
                // Coordinates are view-local, as the regions are. The title is tested first, so a
                // tap where both regions overlap counts as a title tap.
                if(titleRegion.contains((int)x,(int)y))
                {
                    Log.e("CircularProgressView","mTitleRegion touched !");
                    if(titleClickListener!=null)
                    {
                        titleClickListener.onTitleClick(this);
                    }
                }
                else if(subTitleRegion.contains((int)x,(int)y))
                {
                    Log.e("CircularProgressView","mSubTitleRegion touched !");
                    if(titleClickListener!=null)
                    {
                        titleClickListener.onSubTitleClick(this);
                    }
                }
                break;
        }


       // ACTION_MOVE and ACTION_UP fall through to the default View handling.
       return super.onTouchEvent(event);
    }

    public void setProgress(int progress)
    {
       // Compares the stored float sweep with the int argument; equal values skip the rebuild.
       if(this.progressAngle!=progress)
        {
            this.progressAngle=progress;
            updateGeometry();
            invalidate();
        }
    }



    public void setTitle(String title)
    {
        // A new title is only taken when it differs from the current one.
        if(!TextUtils.equals(this.title,title))
        {
            this.title=title;
            // The regions are rebuilt here from the old text bounds; onDraw corrects them after it
            // measures the new text.
            updateGeometry();
            invalidate();
        }
    }


    public void setSubTitle(String subTitle)
    {
        if(!TextUtils.equals(this.subTitle,subTitle))
        {
            // Same as setTitle: the change is ignored if the text is equal, and the regions are
            // corrected on the next draw.
            this.subTitle=subTitle;
            updateGeometry();
            invalidate();
        }
    }


    /**
     * Called from onTouchEvent on ACTION_UP inside the title or subtitle hit region.
     */
    public interface TitleClickListener
    {
        void onTitleClick(CircularProgressView view);
        void onSubTitleClick(CircularProgressView view);
    }

    private TitleClickListener titleClickListener;
    public void setOnTitleClickListener(TitleClickListener listener)
    {
        // Replaces any earlier listener; passing null stops the notifications.
        titleClickListener=listener;
    }
}
