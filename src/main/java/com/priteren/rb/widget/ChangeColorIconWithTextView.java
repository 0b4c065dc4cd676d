/*
 * Draws an icon with a caption under it, and cross-fades both from their plain look to a tinted
 * look as a 0 to 1 alpha changes. onMeasure fixes a square icon rectangle, and both drawing and
 * text placement depend on it. Each onDraw paints the plain icon, then builds an offscreen bitmap
 * in which the icon's shape is filled with the tint at the current alpha. It draws the caption
 * twice with complementary alphas and lays the bitmap over the plain icon. Only the alpha is
 * carried through a save and restore of instance state.
 */
package com.priteren.rb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.priteren.rb.R;

public class ChangeColorIconWithTextView extends View {

    private static final String INSTANCE_STATE = "instance_state";
    private static final String STATE_ALPHA = "state_alpha";

    private int iconColor = 0XFF45C01A;
    private float iconAlpha = 0;
    private String text = "微信";
    /**
     * The default caption size is 10sp converted to pixels for this display, and an XML attribute
     * can override it.
     */
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            10, getResources().getDisplayMetrics());
    private Rect textBounds = new Rect();
    private Paint textPaint;

    private Bitmap icon;
    private Rect iconRect;
    private Canvas targetCanvas;
    private Bitmap targetBitmap;
    private Paint maskPaint;

    public ChangeColorIconWithTextView(Context context) {
        this(context, null);
    }

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Walking getIndexCount and getIndex visits only the attributes actually set, so the field
        // defaults remain for the rest.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconView);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // 属性索引：0 颜色，1 图标，2 文字，3 文字大小
            switch (attr) {
                case R.styleable.ChangeColorIconView_rb_icon_drawable:
                    // The drawable must be a BitmapDrawable because its bitmap is what draws and
                    // masks the icon later; any other drawable type fails this cast.
                    BitmapDrawable drawable = (BitmapDrawable) typedArray.getDrawable(attr);
                    icon = drawable.getBitmap();
                    break;
                case R.styleable.ChangeColorIconView_rb_icon_color:
                    iconColor = typedArray.getColor(attr, 0x45C01A);
                    break;
                case R.styleable.ChangeColorIconView_rb_icon_text:
                    text = typedArray.getString(attr);
                    break;
                case R.styleable.ChangeColorIconView_rb_icon_text_size:
                    textSize = (int) typedArray.getDimension(attr, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    break;
            }
        }
        typedArray.recycle();
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(0XFF555555);
        // The text bounds are measured once, with the text and size settled here, and onMeasure
        // and the text drawing reuse them.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public void setIcon(int resId) {
        icon = BitmapFactory.decodeResource(getResources(), resId);
        // Before the first measure there is no icon rectangle, so the bitmap is only stored and
        // appears on the first draw.
        if(iconRect == null) return;
        refresh();
    }

    public void setIcon(Bitmap bitmap) {
        icon = bitmap;
        if(iconRect == null) return;
        refresh();
    }

    public void setIconAlpha(float alpha) {
        this.iconAlpha = alpha;
        refresh();
    }

    public void setIconColor(int iconColor) {
        // No redraw is requested here; the new color is used by the mask and the highlight text on
        // the next draw.
        this.iconColor = iconColor;
    }

    private void drawDefaultText(Canvas canvas, int alpha) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(0XFF333333);
        // The default text fades out as the highlight fades in: at alpha 128 this copy is drawn at
        // 127.
        textPaint.setAlpha(255 - alpha);
        // x centres the text under the icon, and the baseline sits one text height below the
        // icon's bottom edge.
        canvas.drawText(text, iconRect.left + iconRect.width() / 2 - textBounds.width() / 2,
                iconRect.bottom + textBounds.height(), textPaint);
    }

    private void drawHighlightText(Canvas canvas, int alpha) {
        // The text size is already set on this shared paint by drawDefaultText, which onDraw calls
        // first.
        textPaint.setColor(iconColor);
        textPaint.setAlpha(alpha);
        canvas.drawText(text, iconRect.left + iconRect.width() / 2 - textBounds.width() / 2,
                iconRect.bottom + textBounds.height(), textPaint);
    }

    private void refresh() {
        //UI线程中直接 invalidate()，否则 postInvalidate()
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void setupTargetBitmap(int alpha) {
        // A new bitmap the size of the view is made on every draw and uses the view's coordinates,
        // so it is later drawn at 0, 0.
        targetBitmap = Bitmap.createBitmap(getMeasuredWidth(),
                getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        targetCanvas = new Canvas(targetBitmap);
        maskPaint = new Paint();
        maskPaint.setColor(iconColor);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setAlpha(alpha);

        // The first pass fills the whole icon rectangle with the tint at the current alpha.
        targetCanvas.drawRect(iconRect, maskPaint);

        // DST_IN keeps the tint only where the icon has alpha, scaled by that alpha, so the fill
        // takes the icon's shape; paint alpha goes back to 255 so that only the icon decides the
        // mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setAlpha(255);
        targetCanvas.drawBitmap(icon, null, iconRect, maskPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Maps iconAlpha from 0..1 to 0..255, rounding up, so 0.5 gives ceil(127.5) = 128. Needs
        // icon and iconRect to be set.
        int alpha = (int) Math.ceil(255 * iconAlpha);
        // The untinted icon goes underneath; the tinted bitmap drawn last covers it fully at alpha
        // 255.
        canvas.drawBitmap(icon, null, iconRect, null);
        setupTargetBitmap(alpha);
        drawDefaultText(canvas, alpha);
        drawHighlightText(canvas, alpha);
        canvas.drawBitmap(targetBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The icon side is the smaller of the content width and the content height left after the
        // text height is reserved, which keeps the icon square.
        int iconWidth = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - textBounds.height());
        int left = getMeasuredWidth() / 2 - iconWidth / 2;
        // For example, a 100x120 view with no padding and 20px text gives a side of min(100, 100)
        // = 100, left 0 and top (120 - 20) / 2 - 50 = 0, so the caption baseline lands at 120.
        int top = (getMeasuredHeight() - textBounds.height()) / 2 - iconWidth / 2;
        iconRect = new Rect(left, top, left + iconWidth, top + iconWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle built by onSaveInstanceState carries the alpha; the parent state wrapped
        // inside it is unwrapped and passed to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            iconAlpha = bundle.getFloat(STATE_ALPHA);
            super.onRestoreInstanceState(
                    bundle.getParcelable(INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested inside the bundle so it can be handed back unchanged on
        // restore.
        bundle.putParcelable(INSTANCE_STATE,
                super.onSaveInstanceState());
        bundle.putFloat(STATE_ALPHA, iconAlpha);
        return bundle;
    }
}
